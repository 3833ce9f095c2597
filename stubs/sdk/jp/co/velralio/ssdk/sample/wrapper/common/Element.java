// Stand-in for the REST wrapper library's Element (jp.co.velralio.ssdk.sample.wrapper.common): a
// read view over one decoded JSON object, kept as a map of String, Boolean, Number, List and Map.
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Element {

    protected final Map<String, Object> values;

    public Element(Map<String, Object> values) {
        this.values = values;
    }

    /** The raw value under the key, or null. */
    public Object getValue(String key) {
        return values.get(key);
    }

    /** A deep copy of the values, which can be changed without touching this element. */
    public Map<String, Object> cloneValues() {
        return copyMap(values);
    }

    protected String getStringValue(String key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }

    protected Boolean getBooleanValue(String key) {
        Object value = values.get(key);
        return value instanceof Boolean ? Boolean.valueOf((Boolean) value) : null;
    }

    protected Integer getIntegerValue(String key) {
        Object value = values.get(key);
        return value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : null;
    }

    @SuppressWarnings("unchecked")
    protected Map<String, Object> getObjectValue(String key) {
        return (Map<String, Object>) values.get(key);
    }

    @SuppressWarnings("unchecked")
    protected <T> List<T> getArrayValue(String key) {
        return (List<T>) values.get(key);
    }

    @SuppressWarnings("unchecked")
    private static Object copy(Object value) {
        if (value instanceof Map) {
            return copyMap((Map<String, Object>) value);
        } else if (value instanceof List) {
            List<Object> list = new ArrayList<Object>();
            for (Object item : (List<Object>) value) {
                list.add(copy(item));
            }
            return list;
        }
        return value;
    }

    private static Map<String, Object> copyMap(Map<String, Object> map) {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            result.put(e.getKey(), copy(e.getValue()));
        }
        return result;
    }

    @Override
    public String toString() {
        return String.valueOf(values);
    }
}
