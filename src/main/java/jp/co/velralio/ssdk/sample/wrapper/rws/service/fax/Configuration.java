package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

public class Configuration {
    private final static String VALUE_ON = "on";
    private final static String VALUE_OFF = "off";

    /**
     * The boolean and int fields default to false and 0 until a setter runs, so a getter cannot
     * tell an unset value from "off" or zero.
     */
    private boolean mResetSecretJobSettings;
    private String mMenuProtect;
    private int mAutoResetTimer;
    private boolean mAuthenticationRequired;
    private boolean mFcncShiftModeClear;

    /**
     * setting to reset secret job settings
     */
    public void setResetSecretJobSettings(String resetSetting) {
        // Only the exact lowercase "on" gives true; "ON", "yes" or any other text counts as off,
        // and a null argument throws NullPointerException.
        if (resetSetting.equals(VALUE_ON)) {
            mResetSecretJobSettings = true;
        } else { // off
            mResetSecretJobSettings = false;
        }
    }

    /**
     * level of menu protect
     */
    public void setMenuProtect(String protect) {
        // Stored as given with no check, so the getter may return null.
        mMenuProtect = protect;
    }

    /**
     * time until the job is auto reset
     */
    public void setAutoResetTimer(String timer) {
        // Integer.valueOf throws NumberFormatException on null, an empty string or text outside
        // int range, and the field keeps its old value; a value such as "300" is stored as 300
        // through auto-unboxing.
        mAutoResetTimer = Integer.valueOf(timer);
    }

    /**
     * whether to enable authentication
     */
    public void setAuthenticationRequired(String authRequired) {
        if (authRequired.equals(VALUE_ON)) {
            mAuthenticationRequired = true;
        } else { // off
            mAuthenticationRequired = false;
        }
    }

    /**
     * whether FCNC shift mode clear is enabled
     */
    public void setFcncShiftModeClear(String modeClear) {
        if (modeClear.equals(VALUE_ON)) {
            mFcncShiftModeClear = true;
        } else { // off
            mFcncShiftModeClear = false;
        }
    }

    /**
     * This is the getter method for reset secret job settings.
     */
    public boolean getResetSecretJobSettings() {
        return mResetSecretJobSettings;
    }

    /**
     * This is the getter method for menu protect setting.
     */
    public String getMenuProtect() {
        return mMenuProtect;
    }

    /**
     * This is the getter method for auto reset timer setting.
     */
    public int getAutoResetTimer() {
        return mAutoResetTimer;
    }

    /**
     * This is the getter method to determine if authentication is required.
     */
    public boolean getAuthenticationRequired() {
        return mAuthenticationRequired;
    }

    /**
     * This is the getter method to determine if mode clear is enabled. 
     */
    public boolean getFcncShiftModeClear() {
        return mFcncShiftModeClear;
    }
}
