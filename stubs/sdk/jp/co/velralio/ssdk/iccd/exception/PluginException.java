// Stand-in for the card reader SDK's PluginException (jp.co.velralio.ssdk.iccd.exception).
// CisAccessor rebuilds it from the code and message the card reader service reports.
package jp.co.velralio.ssdk.iccd.exception;

public class PluginException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int code;

    public PluginException(int code, String message) {
        super(message);
        this.code = code;
    }

    public static PluginException getException(int code, String message) {
        return new PluginException(code, message);
    }

    public int getCode() {
        return code;
    }
}
