// Stand-in for the REST wrapper library's JsonUtils (jp.co.velralio.ssdk.sample.wrapper.json): the
// JSON encoder for request bodies, through org.json. Maps become objects and lists arrays; a null
// value is written as JSON null, not left out.
package jp.co.velralio.ssdk.sample.wrapper.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

public class JsonUtils {

    private static final Encoder ENCODER = new Encoder();

    private JsonUtils() {
    }

    public static Encoder getEncoder() {
        return ENCODER;
    }

    public static class Encoder {

        public String encode(Map<String, Object> values) throws EncodedException {
            return toJson(values).toString();
        }

        private Object toJson(Object value) throws EncodedException {
            try {
                if (value == null) {
                    return JSONObject.NULL;
                } else if (value instanceof Map) {
                    JSONObject object = new JSONObject();
                    for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                        object.put(String.valueOf(e.getKey()), toJson(e.getValue()));
                    }
                    return object;
                } else if (value instanceof List) {
                    JSONArray array = new JSONArray();
                    for (Object item : (List<?>) value) {
                        array.put(toJson(item));
                    }
                    return array;
                } else if (value instanceof String || value instanceof Boolean) {
                    return value;
                } else if (value instanceof Number) {
                    // Throws for NaN and infinities, which JSON cannot carry.
                    JSONObject.numberToString((Number) value);
                    return value;
                }
            } catch (JSONException e) {
                throw new EncodedException(e);
            }
            throw new EncodedException("cannot encode " + value.getClass().getName());
        }
    }
}
