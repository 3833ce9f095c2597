/*
 * Receives system requests for external authentication and notices that an external auth result
 * was accepted. Each one goes to AuthApplication.rcvLogicInfo, which routes it to the logic
 * controller. regist registers a new instance at runtime that requires the custom logic event
 * permission. sendAuthLogicEvent broadcasts an intent and logs its action.
 */
package jp.co.velralio.advop.simpleauth.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class AuthLogicReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.d(AuthConst.TAG, "#onReceive() : " + intent.getAction());

		try {
			AuthApplication app = (AuthApplication) context.getApplicationContext();
			app.rcvLogicInfo(intent);

		} catch (Exception e) {
			// Failures are only logged, so the broadcast is dropped without propagating.
			Log.e(AuthConst.TAG, "AuthLogicReceiver " + e.getClass().getSimpleName() + "#" + e.getMessage());

		}
	}

	public static void sendAuthLogicEvent(Context context, Intent intent) {
		// No receiver permission is given, so every registered receiver of the action gets it.
		context.sendBroadcast(intent);
		Log.i(AuthConst.TAG, intent.getAction());
	}

	static void regist(Context context) {
		IntentFilter filter = new IntentFilter();
		// イベントを受信するインテントアクションを指定

		// --------- 外部認証要求
		filter.addAction("jp.co.velralio.isdk.sdkservice.auth.custom.logic.SYS_REQ_EXTERNAL_AUTH");

		// --------- 外部認証結果の受付通知
		filter.addAction("jp.co.velralio.isdk.sdkservice.auth.custom.logic.SYS_NOTIFY_ACCEPT_EXTERNAL_AUTH_RESULT");

		// 引数に、Permissionワードを指定
		String customLogicEventPermission = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_LOGIC_EVENT_PERMISSION";

		// Only senders holding customLogicEventPermission are delivered; the null handler runs
		// onReceive on the main thread.
		context.registerReceiver(new AuthLogicReceiver(), filter, customLogicEventPermission, null);
	}
}
