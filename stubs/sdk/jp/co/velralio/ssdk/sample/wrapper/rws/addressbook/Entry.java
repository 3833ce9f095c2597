// Stand-in for the REST wrapper library's Entry (jp.co.velralio.ssdk.sample.wrapper.rws.addressbook):
// one address book entry as the REST API sends it:
// {"entryId": "1", "registrationNumber": 1, "name": "...", "keyDisplay": "...",
//  "entryKind": ["user"], "userCodeData": {"loginUserName": "..."}}; a group also has "entryList".
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;

public class Entry extends Element {

    private static final String KEY_ENTRY_ID = "entryId";
    private static final String KEY_REGISTRATION_NUMBER = "registrationNumber";
    private static final String KEY_NAME = "name";
    private static final String KEY_KEY_DISPLAY = "keyDisplay";
    private static final String KEY_ENTRY_KIND = "entryKind";
    private static final String KEY_USER_CODE_DATA = "userCodeData";

    public enum EntryKind {
        GROUP("group");

        private final String value;

        EntryKind(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public Entry(Map<String, Object> values) {
        super(values);
    }

    public String getEntryId() {
        return getStringValue(KEY_ENTRY_ID);
    }

    public Integer getRegistrationNumber() {
        return getIntegerValue(KEY_REGISTRATION_NUMBER);
    }

    public String getName() {
        return getStringValue(KEY_NAME);
    }

    public String getKeyDisplay() {
        return getStringValue(KEY_KEY_DISPLAY);
    }

    public List<String> getEntryKind() {
        return getArrayValue(KEY_ENTRY_KIND);
    }

    public UserCodeData getUserCodeData() {
        Map<String, Object> value = getObjectValue(KEY_USER_CODE_DATA);
        return value == null ? null : new UserCodeData(value);
    }

    /** The entry's login user data. */
    public static class UserCodeData extends Element {

        private static final String KEY_LOGIN_USER_NAME = "loginUserName";

        public UserCodeData(Map<String, Object> values) {
            super(values);
        }

        public String getLoginUserName() {
            return getStringValue(KEY_LOGIN_USER_NAME);
        }
    }
}
