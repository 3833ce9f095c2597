/*
 * Gives read access to a decoded fax configuration response map, and each getter returns one
 * setting as a string through Element's string lookup.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

public class GetConfigurationResponseBody extends Element implements ResponseBody  {
    
    /**
     * Although the constant's name mentions secret job settings, it holds the plain
     * resetJobSettings key, which is what getResetSecretJobSettings reads.
     */
    private static final String KEY_RESET_SECRET_JOB_SETTINGS = "resetJobSettings";
    private static final String KEY_MENU_PROTECT = "menuProtect";
    private static final String KEY_AUTO_RESET_TIMER = "autoResetTimer";
    private static final String KEY_AUTHENTICATION_REQUIRED = "authenticationRequired";
    /**
     * The key is spelled functionShiftmodeClear, with a lowercase m, and that exact string is what
     * getFcncShiftModeClear passes to getStringValue.
     */
    private static final String KEY_FCNC_SHIFT_MODE_CLEAR = "functionShiftmodeClear";

    public GetConfigurationResponseBody(Map<String, Object> values) {
        super(values);
    }
    
    public String getResetSecretJobSettings() {
        return getStringValue(KEY_RESET_SECRET_JOB_SETTINGS);
    }
    
    public String getMenuProtect() {
        return getStringValue(KEY_MENU_PROTECT);
    }
    
    public String getAutoResetTimer() {
        return getStringValue(KEY_AUTO_RESET_TIMER);
    }
    
    public String getAuthenticationRequired() {
        return getStringValue(KEY_AUTHENTICATION_REQUIRED);
    }
    
    public String getFcncShiftModeClear() {
    	return getStringValue(KEY_FCNC_SHIFT_MODE_CLEAR);
    }
}
