// Stand-in for the card reader SDK's UnsupportedException (jp.co.velralio.ssdk.iccd.exception).
// CisAccessor rebuilds it from the code and message the card reader service reports.
package jp.co.velralio.ssdk.iccd.exception;

public class UnsupportedException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int code;

    public UnsupportedException(int code, String message) {
        super(message);
        this.code = code;
    }

    public static UnsupportedException getException(int code, String message) {
        return new UnsupportedException(code, message);
    }

    public int getCode() {
        return code;
    }
}
