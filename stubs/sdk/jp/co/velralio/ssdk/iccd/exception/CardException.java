// Stand-in for the card reader SDK's CardException (jp.co.velralio.ssdk.iccd.exception).
// CisAccessor rebuilds it from the code and message the card reader service reports.
package jp.co.velralio.ssdk.iccd.exception;

public class CardException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int code;

    public CardException(int code, String message) {
        super(message);
        this.code = code;
    }

    public static CardException getException(int code, String message) {
        return new CardException(code, message);
    }

    public int getCode() {
        return code;
    }
}
