// Stand-in for the card reader SDK's DeviceException (jp.co.velralio.ssdk.iccd.exception).
// CisAccessor rebuilds it from the code and message the card reader service reports.
package jp.co.velralio.ssdk.iccd.exception;

public class DeviceException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int code;

    public DeviceException(int code, String message) {
        super(message);
        this.code = code;
    }

    public static DeviceException getException(int code, String message) {
        return new DeviceException(code, message);
    }

    public int getCode() {
        return code;
    }
}
