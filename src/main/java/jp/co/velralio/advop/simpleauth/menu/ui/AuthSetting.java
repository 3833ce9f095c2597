/*
 * Reads and sets which application is selected as the custom authentication app by sending ordered
 * broadcasts and reading the package name in the reply. Each call uses a fresh
 * AuthServiceStateReceiver as the final receiver and blocks in its getResultExtras() for up to
 * five seconds. A null context or a missing reply gives false.
 */
package jp.co.velralio.advop.simpleauth.menu.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * カスタム認証アプリの設定クラス。
 */
public class AuthSetting {

    static final String ACTION_REQUEST_CUSTOM_AUTH_APP_SETTING = "jp.co.velralio.advop.auth.REQUEST_GET_CUSTOM_AUTH_APP_SETTING";

    static final String ACTION_UPDATE_CUSTOM_AUTH_APP_SETTING = "jp.co.velralio.advop.auth.UPDATE_CUSTOM_AUTH_APP_SETTING";

    static final String ACTION_NOTIFY_CUSTOM_AUTH_APP_SETTING = "jp.co.velralio.advop.auth.NOTIFY_CUSTOM_AUTH_APP_SETTING";

    static final String EXTRA_PACKAGE_NAME = "package_name";

    /**
     * カスタム認証アプリの設定を取得する。
     *
     */
    public boolean isEnabled(Context context) {
        if (context == null) {
            // 指定アプリが取れなかった場合は未選択として扱う
            return false;
        }

        AuthServiceStateReceiver authReceiver = new AuthServiceStateReceiver();
        Intent intent = new Intent(ACTION_REQUEST_CUSTOM_AUTH_APP_SETTING);
        // The receiver is passed as the result receiver with no scheduler, so its onReceive is
        // delivered on the context's main thread. The wait below can therefore end early only when
        // this method runs on another thread.
        context.sendOrderedBroadcast(intent, null, authReceiver, null, Activity.RESULT_OK, null, null);

        Bundle extra = authReceiver.getResultExtras();
        if (extra != null) {
            String packageName = extra.getString(EXTRA_PACKAGE_NAME);
            Log.d(Constant.TAG, "ACTION_REQUEST_CUSTOM_AUTH_APP_SETTING: " + packageName);

            return context.getPackageName().equals(packageName);
        } else {
            // 指定アプリが取れなかった場合は未選択として扱う
            return false;
        }
    }

    /**
     * カスタム認証アプリの設定をする。
     *
     */
    public boolean update(Context context, boolean enabled) {
        if (context == null) {
            return false;
        }

        Log.d(Constant.TAG, "update auth setting : " + enabled);
        AuthServiceStateReceiver authReceiver = new AuthServiceStateReceiver();
        Intent intent = new Intent(ACTION_UPDATE_CUSTOM_AUTH_APP_SETTING);
        if (enabled) {
            intent.putExtra(EXTRA_PACKAGE_NAME, context.getPackageName());
        } else {
            // Disabling sends an empty package name. The result below is still true only if the
            // reply names this package, so a disable that takes effect returns false.
            intent.putExtra(EXTRA_PACKAGE_NAME, "");
        }

        context.sendOrderedBroadcast(intent, null, authReceiver, null, Activity.RESULT_OK, null, null);

        Bundle extra = authReceiver.getResultExtras();
        if (extra != null) {
            String packageName = extra.getString(EXTRA_PACKAGE_NAME);
            Log.d(Constant.TAG, "ACTION_UPDATE_CUSTOM_AUTH_APP_SETTING: " + packageName);

            return context.getPackageName().equals(packageName);
        } else {
            return false;
        }
    }
}
