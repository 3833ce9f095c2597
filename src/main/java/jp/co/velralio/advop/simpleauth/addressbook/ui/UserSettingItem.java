package jp.co.velralio.advop.simpleauth.addressbook.ui;

/**
 * The interface of destination setting.
 */
public interface UserSettingItem {
    /**
     * Gets the value of destination setting.
     * @return the value of destination setting.
     */
  Object getValue();
}
