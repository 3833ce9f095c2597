/*
 * Handles the boot-shortcut broadcast by copying its boolean extra into the menu context kept by
 * the application, creating that context on first use. Other actions are ignored. The flag is
 * stored as whether the address book may be used.
 */
package jp.co.velralio.advop.simpleauth.menu.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import jp.co.velralio.advop.simpleauth.framework.AuthApplication;
import jp.co.velralio.advop.simpleauth.framework.AuthContext;

/**
 * ブートショートカットの通知を受信するクラス。
 *
 */
public class LegacyAppInfoReceiver extends BroadcastReceiver {

    private static final String RECEIVE_ACTION = "jp.co.velralio.advop.legacyappmanager.action.BOOT_SHORTCUT";

    private static final String BOOT_ID = "27";

    /*
     * (非 Javadoc)
     *
     * @see
     * android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(Constant.TAG, "onReceive(" + intent.getAction() + ")");
        // レシーバーが登録されたAction以外の場合は処理しない
        if (!RECEIVE_ACTION.equals(intent.getAction())) {
            return;
        }

        // The extra is read under key "27", and a missing extra counts as false.
        boolean boot = intent.getBooleanExtra(BOOT_ID, false);
        Log.d(Constant.TAG, "boot_shortcut:" + boot);

        // MenuContextに保持する
        AuthApplication application = (AuthApplication) context
                .getApplicationContext();
        // The cast above needs the application object to be an AuthApplication. A context found
        // under the menu name is cast to MenuContext; otherwise a new MenuContext is created and
        // added to the application.
        AuthContext authContext = application.getAuthContext(Constant.CONTEXT_NAME_MENU);
        MenuContext menuContext = null;

        // 未登録の場合はMenuContextを作成して追加する
        if (authContext == null) {
            menuContext = new MenuContext();
            application.addAuthContext(menuContext);
        } else {
            menuContext = (MenuContext) authContext;
        }

        // アドレス帳の利用可否を設定する
        menuContext.setAddressBookEnabled(boot);
    }
}
