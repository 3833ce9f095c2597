// Stand-in for the card reader SDK's InvalidArgumentException (jp.co.velralio.ssdk.iccd.exception).
// CisAccessor rebuilds it from the code and message the card reader service reports.
package jp.co.velralio.ssdk.iccd.exception;

public class InvalidArgumentException extends Exception {
    private static final long serialVersionUID = 1L;

    /** Code of the error a missing (null) argument raises. */
    public static final int CODE_NULL = 1;

    private final int code;

    public InvalidArgumentException(int code, String message) {
        super(message);
        this.code = code;
    }

    public static InvalidArgumentException getNullException(String message) {
        return new InvalidArgumentException(CODE_NULL, message);
    }

    public static InvalidArgumentException getException(int code, String message) {
        return new InvalidArgumentException(code, message);
    }

    public int getCode() {
        return code;
    }
}
