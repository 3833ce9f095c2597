package jp.co.velralio.advop.simpleauth.wrapper.rws.property;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Utils;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;

/**
 * AuthEx class.
 *
 */
public class AuthEx extends WritableElement {

    private static final String KEY_SETTINGS = "settings";

    /**
     * The constructor.
     *
     * @param values
     *            the map object
     */
    public AuthEx(Map<String, Object> values) {
        super(values);
    }

    /**
     * Gets the Settings object.
     *
     * @return the Settings object
     */
    public Settings getSettings() {
        // A missing "settings" object is created and stored here, so setters on the returned
        // Settings change this AuthEx's own values.
        Map<String, Object> value = getObjectValue(KEY_SETTINGS);
        if (value == null) {
            value = Utils.createElementMap();
            setObjectValue(KEY_SETTINGS, value);
        }
        return new Settings(value);
    }

    /**
     * Settings class.
     *
     */
    public class Settings extends WritableElement {

        private static final String KEY_EXT_AUTH_SETTING = "extendedAuthDeviceSetting";

        private static final String KEY_CUSTOM_AUTH_SETTING = "customAuthenticationSetting";

        public Settings(Map<String, Object> values) {
            super(values);
        }

        /**
         * Gets the customAuthenticationSetting property.
         *
         * @return the customAuthenticationSetting Boolean
         */
        public Boolean getCustomAuthSetting() {
            return getBooleanValue(KEY_CUSTOM_AUTH_SETTING);
        }

        /**
         * Sets the customAuthenticationSetting property.
         *
         * @param setting the custom authentication setting
         */
        public void setCustomAuthSetting(Boolean setting) {
            setBooleanValue(KEY_CUSTOM_AUTH_SETTING, setting);
        }

        /**
         * Gets the extendedAuthDeviceSetting property.
         *
         * @return the extendedAuthDeviceSetting Boolean
         */
        public Boolean getExtAuthSetting() {
            // The result is null when "extendedAuthDeviceSetting" is absent, so callers must not
            // unbox it without checking.
            return getBooleanValue(KEY_EXT_AUTH_SETTING);
        }

        /**
         * Sets the extendedAuthDeviceSetting property.
         *
         * @param setting the extended authentication device setting
         */
        public void setExtAuthSetting(Boolean setting) {
            setBooleanValue(KEY_EXT_AUTH_SETTING, setting);
        }
    }
}
