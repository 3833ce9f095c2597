/*
 * Keeps menu-screen state for the application's context registry: whether the address book may be
 * used. It is identified by the menu context name.
 */
package jp.co.velralio.advop.simpleauth.menu.ui;

import jp.co.velralio.advop.simpleauth.framework.AuthContext;

/**
 * メニュー画面のコンテキストを保持するクラス。
 *
 */
public class MenuContext implements AuthContext {

    /**
     * Stays false until setAddressBookEnabled is called.
     */
    private boolean isAddressBookEnabled = false;

    /**
     * Package-private, so only classes in this package create instances.
     */
    MenuContext() {

    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.velralio.advop.simpleauth.framework.AuthContext#getContextName()
     */
    @Override
    public String getContextName() {
        return Constant.CONTEXT_NAME_MENU;
    }

    /**
     * アドレス帳が利用可能かを設定する。
     *
     * @param isAddressBookEnabled
     *            アドレス帳が利用可能か
     */
    void setAddressBookEnabled(boolean isAddressBookEnabled) {
        this.isAddressBookEnabled = isAddressBookEnabled;
    }

    /**
     * アドレス帳が利用可能かを返す。
     *
     * @return アドレス帳が利用可能か
     */
    boolean isAddressBookEnabled() {
        return this.isAddressBookEnabled;
    }
}
