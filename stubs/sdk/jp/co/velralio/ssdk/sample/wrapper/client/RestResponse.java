// Stand-in for the REST wrapper library's RestResponse (jp.co.velralio.ssdk.sample.wrapper.client):
// the status and content of one HTTP reply.
package jp.co.velralio.ssdk.sample.wrapper.client;

import java.io.UnsupportedEncodingException;

public class RestResponse {

    private final int statusCode;
    private final byte[] content;

    public RestResponse(int statusCode, byte[] content) {
        this.statusCode = statusCode;
        this.content = content;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String makeContentString(String charsetName) throws UnsupportedEncodingException {
        return new String(content, charsetName);
    }
}
