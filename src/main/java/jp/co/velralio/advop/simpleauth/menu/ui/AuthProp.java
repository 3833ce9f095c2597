/*
 * Holds the two authentication property objects and a local on/off flag, and decides from them
 * whether this module's authentication counts as on. isAuthON() needs every setting to match: a
 * user method of "ldap", and admin auth and the extended custom-auth flag both true. Even then it
 * returns the stored flag. setAuthON() writes all of these settings and the flag together.
 */
package jp.co.velralio.advop.simpleauth.menu.ui;

import android.util.Log;

import jp.co.velralio.advop.simpleauth.wrapper.rws.property.Auth;
import jp.co.velralio.advop.simpleauth.wrapper.rws.property.AuthEx;

/**
 * 認証ON/OFF状況を保持するクラス。
 */
class AuthProp {

    private final Auth auth;

    private final AuthEx authEx;

    private boolean enabled;

    AuthProp(Auth auth, AuthEx authEx, boolean enabled) {
        this.auth = auth;
        this.authEx = authEx;
        this.enabled = enabled;
    }

    Auth getAuth() {
        return auth;
    }

    AuthEx getAuthEx() {
        return authEx;
    }

    boolean isEnabled() {
        return enabled;
    }

    /**
     * 取得したオブジェクトの内容を判断して認証ONなのか、認証OFFなのか判断します。
     *
     * @return 認証ONの場合は、{@code true}、認証OFFの場合は、{@code false}。
     */
    boolean isAuthON() {
        // 取得情報の妥当性チェック
        if (auth == null) {
            Log.i(Constant.TAG, "auth is null.");
            return false;
        }

        Auth.Settings authSettings = auth.getSettings();

        // # ユーザー認証方法
        if (!"ldap".equals(authSettings.getUserAuthSetting())) {
            Log.i(Constant.TAG,
                    "getUserAuthSetting() : " + authSettings.getUserAuthSetting());
            return false;
        }

        // # 管理者認証
        if (authSettings.getUserAdminAuthSetting() != Boolean.TRUE) {
            Log.i(Constant.TAG,
                    "getUserAdminAuthSetting() : " + authSettings.getUserAdminAuthSetting());
            return false;
        }

        // # 外部認証設定
        if (authEx == null) {
            Log.i(Constant.TAG, "authEx is null.");
            return false;
        }
        AuthEx.Settings authExSettings = authEx.getSettings();

        // # カスタム認証設定
        if (authExSettings.getCustomAuthSetting() != Boolean.TRUE) {
            Log.i(Constant.TAG,
                    "getCustomAuthSetting() : " + authExSettings.getCustomAuthSetting());
            return false;
        }

        // Reached only when every stored setting agrees with an enabled state, yet a false flag
        // still wins: settings all on but enabled false gives false.
        return enabled;
    }

    /**
     * 自モジュールの認証ON/OFF状態をセットする。
     */
    void setAuthON(boolean enabled) {
        // Requires auth and authEx to be non-null, since both are dereferenced. Enabling writes
        // "ldap" and true everywhere. Disabling writes "off" and false, so a later isAuthON()
        // returns false at its first settings check.
        Auth.Settings authSettings = auth.getSettings();
        // # ユーザー認証方法
        authSettings.setUserAuthSetting(enabled ? "ldap"
                : "off");

        // # 管理者認証
        authSettings
                .setUserAdminAuthSetting(enabled);
        // # カスタム認証設定
        authSettings.setCustomAuthSetting(enabled);

        // # カスタム認証設定
        AuthEx.Settings authExSettings = authEx.getSettings();
        authExSettings.setCustomAuthSetting(enabled);

        this.enabled = enabled;
    }
}
