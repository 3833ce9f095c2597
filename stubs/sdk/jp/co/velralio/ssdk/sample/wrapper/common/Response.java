// Stand-in for the REST wrapper library's Response (jp.co.velralio.ssdk.sample.wrapper.common): a
// successful reply with its decoded body.
package jp.co.velralio.ssdk.sample.wrapper.common;

import jp.co.velralio.ssdk.sample.wrapper.client.RestResponse;

public class Response<T extends ResponseBody> {

    private final T body;

    public Response(RestResponse restResponse, T body) {
        this.body = body;
    }

    public T getBody() {
        return body;
    }
}
