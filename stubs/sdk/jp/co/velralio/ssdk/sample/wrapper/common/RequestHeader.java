// Stand-in for the REST wrapper library's RequestHeader (jp.co.velralio.ssdk.sample.wrapper.common):
// the HTTP header fields of a request, name to value.
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.LinkedHashMap;

public class RequestHeader extends LinkedHashMap<String, String> {
    private static final long serialVersionUID = 1L;
}
