// Stand-in for the REST wrapper library's Utils (jp.co.velralio.ssdk.sample.wrapper.common).
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.client.RestResponse;

public class Utils {

    private Utils() {
    }

    /** An empty map for an element's values. */
    public static Map<String, Object> createElementMap() {
        return new LinkedHashMap<String, Object>();
    }

    /** The exception for a refused reply; the decoded content becomes its body if it has "errors". */
    public static InvalidResponseException createInvalidResponseException(RestResponse response,
            Map<String, Object> values) {
        ErrorResponseBody body = null;
        if (values != null && values.containsKey("errors")) {
            body = new ErrorResponseBody(values);
        }
        return new InvalidResponseException(response.getStatusCode(), body);
    }
}
