/*
 * Serializes the entire backing map of an Auth-based element to JSON for use as a request body,
 * and declares the content as UTF-8 JSON.
 */
package jp.co.velralio.advop.simpleauth.wrapper.rws.property;

import android.util.Log;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.RequestBody;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

/**
 * UpdateAuthExRequestBody class.
 *
 */
public class UpdateAuthExRequestBody extends Auth implements RequestBody {

    private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";

    /**
     * Constructor.
     *
     * @param values
     *            The values of the request
     */
    public UpdateAuthExRequestBody(Map<String, Object> values) {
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
            // Every entry in the backing map is encoded as is, with no filtering, so any key the
            // caller put into the map is sent.
            result = JsonUtils.getEncoder().encode(values);
        } catch (EncodedException e) {
            Log.e("SCA",
                    new StringBuilder(getClass().getSimpleName()).append("#")
                            .append(e.getClass().getSimpleName()).append(": ")
                            .append(e.getMessage()).toString());

            // If encoding fails, the error is logged and the body falls back to an empty JSON
            // object, so the caller never sees the exception.
            result = "{}";
        }

        return result;
    }
}
