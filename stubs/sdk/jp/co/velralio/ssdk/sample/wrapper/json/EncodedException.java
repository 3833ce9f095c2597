// Stand-in for the REST wrapper library's EncodedException (jp.co.velralio.ssdk.sample.wrapper.json):
// a value could not be encoded as JSON.
package jp.co.velralio.ssdk.sample.wrapper.json;

public class EncodedException extends Exception {
    private static final long serialVersionUID = 1L;

    public EncodedException(String message) {
        super(message);
    }

    public EncodedException(Throwable cause) {
        super(cause);
    }
}
