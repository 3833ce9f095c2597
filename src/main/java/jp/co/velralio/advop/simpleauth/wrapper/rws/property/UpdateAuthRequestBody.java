/*
 * Builds a JSON body for updating authentication settings from a fixed subset of keys, not from
 * the whole Auth map. toEntityString calls createParams and encodes the result, falling back to an
 * empty object if encoding fails.
 */
package jp.co.velralio.advop.simpleauth.wrapper.rws.property;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.RequestBody;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

/**
 * UpdateAuthRequestBody class.
 *
 */
public class UpdateAuthRequestBody extends Auth implements RequestBody {

    private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";

    private static final String KEY_SETTING = "settings";

    /**
     * Only these keys under settings are sent; machineAdministratorAuthenticationSetting and any
     * other key are dropped.
     */
    private static final String[] KEYS_NEEDED = {
            "userAuthenticationMethod",
            "userAdministratorAuthenticationSetting",
            "customAuthenticationSetting"
        };

    /**
     * Constructor.
     *
     * @param values
     *            The values of the request
     */
    public UpdateAuthRequestBody(Map<String, Object> values) {
        super(values);
    }

    @Override
    public String getContentType() {
        return CONTENT_TYPE_JSON;
    }

    @Override
    public String toEntityString() {
        String result;
        try {
            Map<String, Object> createParams = createParams();
            result = JsonUtils.getEncoder().encode(createParams);
        } catch (EncodedException e) {
            Log.e("SCA",
                    new StringBuilder(getClass().getSimpleName()).append("#")
                            .append(e.getClass().getSimpleName()).append(": ")
                            .append(e.getMessage()).toString());

            // An encoding failure is logged, and the body becomes an empty object instead of
            // throwing.
            result = "{}";
        }

        return result;
    }

    /**
     * Returns a new map and leaves the backing map untouched; when there is no settings entry, the
     * result is an empty map.
     */
    private Map<String, Object> createParams() {

        Map<String, Object> map = new LinkedHashMap<String, Object>();
        // The settings value is assumed to be a map, and any other type throws ClassCastException
        // here.
        @SuppressWarnings("unchecked")
        Map<String, Object> curSetting = (Map<String, Object>) values.get(KEY_SETTING);
        if (curSetting != null) {

            Map<String, Object> settings = new LinkedHashMap<String, Object>();
            for (String key : KEYS_NEEDED) {
                // A key missing from the source still gets an entry with a null value: settings
                // holding only userAuthenticationMethod yields three entries, two of them null.
                settings.put(key, curSetting.get(key));
            }

            map.put(KEY_SETTING, settings);
        }
        return map;
    }
}
