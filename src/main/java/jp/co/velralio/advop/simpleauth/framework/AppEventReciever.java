/*
 * Receives system-service notices about panel state, power mode, system reset, shutdown readiness,
 * HDD availability, offline state and network connection. Each one goes to
 * AuthApplication.rcvAppInfo, which updates the shared system state and fans the event out only
 * when the state changed. Nothing arrives until regist is called. The receiver is registered at
 * runtime with a broadcast permission, so only senders holding that permission are delivered.
 */
package jp.co.velralio.advop.simpleauth.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class AppEventReciever extends BroadcastReceiver {

    /**
     * Public so other classes can match incoming intents against the panel state action and its
     * PANEL_STATE extra key.
     */
    public static final String ACTION_PANEL_STATE_RESULT =
            "jp.co.velralio.isdk.sdkservice.panel.PANEL_STATE_RESULT";

    public static final String EXTRA_PANEL_STATE =
            "PANEL_STATE";

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            // The cast fails with ClassCastException if the application is not an AuthApplication;
            // the catch below only logs it.
            AuthApplication app = (AuthApplication) context.getApplicationContext();
            app.rcvAppInfo(intent);

        } catch (Exception e) {
            // Failures are logged and the broadcast is dropped, so an error in dispatch never
            // propagates out of onReceive.
            Log.e(AuthConst.TAG, "AppEventReciever " + e.getClass().getSimpleName() + "#" + e.getMessage());

        }
    }

    static void regist(Context context) {

        BroadcastReceiver receiver = new AppEventReciever();
        IntentFilter filter = new IntentFilter();

        // パネル状態通知
        filter.addAction(ACTION_PANEL_STATE_RESULT);

        // 電源モード(PowerMode)状態通知
        filter.addAction("jp.co.velralio.isdk.sdkservice.system.PowerMode.POWER_MODE_RESULT");

        // SystemReset状態通知
        filter.addAction("jp.co.velralio.isdk.sdkservice.system.SystemManager.SYSTEM_RESET_INFO");

        // Shutdown 準備通知
        filter.addAction("jp.co.velralio.isdk.sdkservice.system.SystemManager.SHUTDOWN_READY");

        // Hdd通知
        filter.addAction("jp.co.velralio.isdk.sdkservice.system.Hdd.CTL_HDD_AVAILABILITY");

        // offline状態
        filter.addAction("jp.co.velralio.isdk.sdkservice.system.OfflineManager.OFFLINE_RESULT");

        // ネットワーク接続通知
        filter.addAction("jp.co.velralio.isdk.sdkservice.system.SystemManager.NETWORK_CONNECTED");

        // The third argument means only senders holding this permission are delivered; the null
        // handler runs onReceive on the main thread.
        context.registerReceiver(receiver, filter,
                "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION", null);
    }
}
