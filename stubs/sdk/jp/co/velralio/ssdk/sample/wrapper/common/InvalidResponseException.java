// Stand-in for the REST wrapper library's InvalidResponseException (jp.co.velralio.ssdk.sample.wrapper.common):
// the device answered with a status the caller does not accept; carries the error body if any.
package jp.co.velralio.ssdk.sample.wrapper.common;

public class InvalidResponseException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int statusCode;
    private final transient ErrorResponseBody body;

    public InvalidResponseException(int statusCode, ErrorResponseBody body) {
        super("Invalid response: status " + statusCode);
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean hasBody() {
        return body != null;
    }

    public ErrorResponseBody getBody() {
        return body;
    }
}
