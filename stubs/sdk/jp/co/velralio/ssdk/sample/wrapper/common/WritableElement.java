// Stand-in for the REST wrapper library's WritableElement (jp.co.velralio.ssdk.sample.wrapper.common):
// an Element whose values can be set and removed, for request bodies.
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.Map;

public class WritableElement extends Element {

    public WritableElement(Map<String, Object> values) {
        super(values);
    }

    protected void setStringValue(String key, String value) {
        values.put(key, value);
    }

    protected void setBooleanValue(String key, Boolean value) {
        values.put(key, value);
    }

    protected void setObjectValue(String key, Map<String, Object> value) {
        values.put(key, value);
    }

    protected Boolean removeBooleanValue(String key) {
        Boolean value = getBooleanValue(key);
        values.remove(key);
        return value;
    }

    protected Map<String, Object> removeObjectValue(String key) {
        Map<String, Object> value = getObjectValue(key);
        values.remove(key);
        return value;
    }
}
