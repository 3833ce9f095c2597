/*
 * Moves the display controller out of its current state after a system error. It chooses
 * NOT_DISPLAYED when a user or a service is logged in or apps are restricted, and the top screen
 * otherwise.
 */
package jp.co.velralio.advop.simpleauth.ui;

import android.util.Log;

import jp.co.velralio.advop.simpleauth.menu.ui.Constant;
import jp.co.velralio.advop.simpleauth.ui.DispController.DispState;

/**
 * SystemErrorの通知処理を行う、Runnableクラス。
 *
 */
class SystemErrorRunnable implements Runnable {

    private final DispController ctl;
    /** 表示状態 */
    final DispState dispState;

    /**
     * コンストラクタ
     */
    SystemErrorRunnable(DispState dispState, DispController ctl) {
        this.dispState = dispState;
        this.ctl = ctl;
    }

    @Override
    public void run() {
        DispState state;
        if (ctl.login_status.isLogin) {
            // ログイン済みの場合は、非表示へ遷移
            state = DispState.NOT_DISPLAYED;

        } else if (ctl.disp_status.isRestrict ||
                ctl.login_status.isServiceLogin) {
            // アプリ制限中、またはサービス認証ログイン中の場合は、非表示へ遷移
            state = DispState.NOT_DISPLAYED;

        } else {
            // それ以外の場合は、TOP画面の表示状態へ遷移
            state = ctl.ex_service_status.getTopDispState();

        }
        Log.e(Constant.TAG, "SYSTEM ERROR");

        // exit is called on the old state before the field is replaced, then entry is called on
        // the new one. Both calls get a null second argument.
        ctl.mDispState.exit(ctl, null);
        ctl.mDispState = state;
        ctl.mDispState.entry(ctl, null);
    }
}
