// Stand-in for the REST wrapper library's GenericJsonDecoder (jp.co.velralio.ssdk.sample.wrapper.common):
// decodes a reply's JSON object, through org.json, into maps and lists of plain values.
package jp.co.velralio.ssdk.sample.wrapper.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GenericJsonDecoder {

    private GenericJsonDecoder() {
    }

    /**
     * The object's values as a map: JSON objects become maps, arrays lists and null null. Content
     * that is empty or not a JSON object gives an empty map.
     */
    public static Map<String, Object> decodeToMap(String json) {
        if (json == null || json.trim().isEmpty()) {
            return Utils.createElementMap();
        }
        try {
            return toMap(new JSONObject(json));
        } catch (JSONException e) {
            return Utils.createElementMap();
        }
    }

    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = Utils.createElementMap();
        for (Iterator<String> keys = object.keys(); keys.hasNext();) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        } else if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }
}
