// Stand-in for the REST wrapper library's RequestQuery (jp.co.velralio.ssdk.sample.wrapper.common):
// the query parameters of a request, name to value.
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.LinkedHashMap;

public class RequestQuery extends LinkedHashMap<String, String> {
    private static final long serialVersionUID = 1L;
}
