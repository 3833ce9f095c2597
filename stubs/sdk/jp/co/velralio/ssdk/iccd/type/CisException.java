// Stand-in for the card reader SDK's CisException (jp.co.velralio.ssdk.iccd.type): the holder in
// which the card reader service reports an error back (an out parameter of ICisAccess);
// CisAccessor reads it and throws the matching exception.
package jp.co.velralio.ssdk.iccd.type;

public class CisException {

    private String exceptionClass = null;
    private int code = 0;
    private String message = null;

    public CisException() {
    }

    /**
     * Records an error: the exception's fully qualified class name (one of
     * jp.co.velralio.ssdk.iccd.exception), its code and message.
     */
    public void setException(String exceptionClass, int code, String message) {
        this.exceptionClass = exceptionClass;
        this.code = code;
        this.message = message;
    }

    public boolean hasException() {
        return exceptionClass != null;
    }

    public String getExceptionClass() {
        return exceptionClass;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
