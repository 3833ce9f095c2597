package jp.co.velralio.advop.simpleauth.wrapper.rws.property;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Utils;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;

/**
 * Auth class.
 *
 */
public class Auth extends WritableElement {

    private static final String KEY_SETTINGS = "settings";

    /**
     * The constructor.
     *
     * @param values
     *            the map object
     */
    public Auth(Map<String, Object> values) {
        super(values);
    }

    /**
     * Gets the Settings object.
     *
     * @return the Settings object
     */
    public Settings getSettings() {
        // A missing "settings" object is created and stored in this element's map before
        // returning, so later setters on the returned Settings write into this Auth's values
        // rather than into a detached map.
        Map<String, Object> value = getObjectValue(KEY_SETTINGS);

        if (value == null) {
            value = Utils.createElementMap();
            setObjectValue(KEY_SETTINGS, value);
        }
        // Each call wraps the same stored map in a new Settings, so several Settings objects from
        // one Auth all see the same values.
        return new Settings(value);
    }

    /**
     * Settings class.
     *
     */
    public class Settings extends WritableElement {

        private static final String KEY_USER_AUTH_SETTING = "userAuthenticationMethod";

        private static final String KEY_USER_ADMIN_AUTH_SETTING = "userAdministratorAuthenticationSetting";

        private static final String KEY_MACHINE_ADMIN_AUTH_SETTING = "machineAdministratorAuthenticationSetting";

        private static final String KEY_CUSTOM_AUTH_SETTING = "customAuthenticationSetting";

        /**
         * These are string values that setUserAuthSetting can store under
         * "userAuthenticationMethod"; the shown code does not restrict the setting to them.
         */
        public static final String VAL_USER_AUTH_SETTING_OFF = "off";

        public static final String VAL_USER_AUTH_SETTING_CUSTOM = "ldap";

        public Settings(Map<String, Object> values) {
            super(values);
        }

        /**
         * Gets the userAuthenticationMethod property.
         *
         * @return the userAuthenticationMethod string
         */
        public String getUserAuthSetting() {
            // The result comes from the map as stored, so it is null when the key was never set or
            // the device did not send it.
            return getStringValue(KEY_USER_AUTH_SETTING);
        }

        /**
         * Sets the userAuthenticationMethod property.
         *
         * @param setting the authentication setting
         */
        public void setUserAuthSetting(String setting) {
            setStringValue(KEY_USER_AUTH_SETTING, setting);
        }

        /**
         * Gets the userAdministratorAuthenticationSetting property.
         *
         * @return the userAdministratorAuthenticationSetting Boolean
         */
        public Boolean getUserAdminAuthSetting() {
            // The Boolean wrapper lets a missing key come back as null rather than false.
            return getBooleanValue(KEY_USER_ADMIN_AUTH_SETTING);
        }

        /**
         * Sets the userAdministratorAuthenticationSetting property.
         *
         * @param setting the administrator authentication setting
         */
        public void setUserAdminAuthSetting(Boolean setting) {
            setBooleanValue(KEY_USER_ADMIN_AUTH_SETTING, setting);
        }

        /**
         * Gets the machineAdministratorAuthenticationSetting property.
         *
         * @return the machineAdministratorAuthenticationSetting Boolean
         */
        public Boolean getMachineAdminAuthSetting() {
            return getBooleanValue(KEY_MACHINE_ADMIN_AUTH_SETTING);
        }

        /**
         * Sets the machineAdministratorAuthenticationSetting property.
         *
         * @param setting the administrator authentication setting
         */
        public void setMachineAdminAuthSetting(Boolean setting) {
            setBooleanValue(KEY_MACHINE_ADMIN_AUTH_SETTING, setting);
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
    }
}
