/*
 * Connects this app and an authentication service through broadcasts. onReceive passes each intent
 * that matches the filter set up in regist to the application object's rcvAuthInfo. sendAuthEvent
 * turns a UI request action into an outgoing broadcast. Both halves share the one-shot and
 * forced-display state kept on AuthApplication: login reads the one-shot mode, and the two cancel
 * requests reset that state after sending. Nothing arrives until regist has run, and only senders
 * holding the custom UI event permission are accepted.
 */
package jp.co.velralio.advop.simpleauth.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import jp.co.velralio.advop.simpleauth.addressbook.User;
import jp.co.velralio.advop.simpleauth.ui.LoginRequestPrm;

public class AuthServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any exception from rcvAuthInfo, including a ClassCastException if the application object
		// is not an AuthApplication, is logged and dropped so that delivery does not crash the
		// process.
		try {
			((AuthApplication) context.getApplicationContext()).rcvAuthInfo(intent);
		} catch (Exception e) {
			Log.e("SCA", "AuthServiceReceiver " + e.getClass().getSimpleName() + "#" + e.getMessage());
			// ignore exception
		}
	}

	public static void sendAuthEvent(Context context, String action, Object prm) {
		// A null action sends nothing; an action matching none of the branches below also sends
		// nothing.
		if (action == null) {
			return;
		}

		// login request
		if ("jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_LOGIN".equals(action)) {
			// userId/password convert from prm
			String userId = null;
			String password = null;

			// One-shot mode is read before the credentials are taken, and it picks the outgoing
			// action further down.
			boolean isOneshot = ((AuthApplication) context.getApplicationContext()).isOneshotMode();

			// Credentials come from a LoginRequestPrm's fields or a User's getters; null or any
			// other type is logged and no login broadcast is sent.
			if (prm instanceof LoginRequestPrm) {
				userId = ((LoginRequestPrm) prm).userId;
				password = ((LoginRequestPrm) prm).password;
			} else if (prm instanceof User) {
				userId = ((User) prm).getId();
				password = ((User) prm).getPassword();
			} else {
				String errorMsg = null;
				if (prm == null) {
					errorMsg = "prm is null.";
				} else {
					errorMsg = "Unsupported instance type (prm : " + prm.getClass().getSimpleName() + ").";
				}
				Log.e("SCA", "AuthServiceReceiver : " + errorMsg);
				return;
			}

			// send login request
			Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_LOGIN");
			// The action from the constructor is replaced, so with isOneshot true the service
			// receives REQ_ONESHOT_AUTH_LOGIN instead of REQ_LOGIN.
			if (isOneshot) {
				intent.setAction("jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_ONESHOT_AUTH_LOGIN");
			}
			intent.putExtra("USER_ID", userId);
			intent.putExtra("PASSWORD", password);
			// The password is masked here; this line logs the requested action, while the line
			// after sending logs the possibly replaced one.
			Log.d("SCA", "sendBroadcast:" + action + " id:" + userId + " pass:****");
			// Only receivers holding the custom UI event permission get the credential broadcast;
			// the other requests below are sent with no permission.
			context.sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_UI_EVENT_PERMISSION");
			Log.i("SCA", intent.getAction());

		} else if ("jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_LOGOUT".equals(action)) {
			// send logout
			Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_LOGOUT");
			context.sendBroadcast(intent);
			Log.i("SCA", intent.getAction());
		} else if ("jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_CANCEL_LOGIN".equals(action)) {
			Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_CANCEL_LOGIN");
			context.sendBroadcast(intent);
			Log.i("SCA", intent.getAction());
		} else if ("jp.co.velralio.isdk.sdkservice.panel.Language.OPEN_SELECT_WINDOW".equals(action)) {
			Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.panel.Language.OPEN_SELECT_WINDOW");
			context.sendBroadcast(intent);
			Log.i("SCA", intent.getAction());

		} else if ("jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_CANCEL_ONESHOT_AUTH".equals(action)) {
			Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_CANCEL_ONESHOT_AUTH");
			context.sendBroadcast(intent);
			// The local one-shot state is reset only after the cancel broadcast has gone out.
			Log.i("SCA", intent.getAction());

			((AuthApplication) context.getApplicationContext()).resetOneshotMode();
		} else if ("jp.co.velralio.isdk.sdkservice.auth.custom.ui.NOTIFY_CANCEL_FORCE_DISP_AUTH_SCREEN".equals(action)) {
			Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.auth.custom.ui.NOTIFY_CANCEL_FORCE_DISP_AUTH_SCREEN");
			context.sendBroadcast(intent);
			// The forced-display state is cleared after the notification is sent, as with the
			// one-shot cancel above.
			Log.i("SCA", intent.getAction());

			((AuthApplication) context.getApplicationContext()).resetForceDisp();
		}
	}

	/**
	 * Each call registers a new receiver instance, so calling twice delivers every matching
	 * broadcast twice; the null handler runs onReceive on the main thread.
	 */
	static void regist(Context context) {
		AuthServiceReceiver receiver = new AuthServiceReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_NOTIFY_AUTH_BUTTON_PRESSED");
		filter.addAction("jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_NOTIFY_AUTH_SERVICE_STATE_CHANGED");
		filter.addAction("jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_NOTIFY_RESTRICT_DISP_AUTH_SCREEN");
		filter.addAction("jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_RES_LOGOUT");
		filter.addAction("jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_RES_LOGIN");
		filter.addAction("jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_RES_CANCEL_LOGIN");
		filter.addAction("jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_NOTIFY_ONESHOT_AUTH_STATE_CHANGED");
		filter.addAction("jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_NOTIFY_FORCE_DISP_AUTH_SCREEN");
		String permission = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_UI_EVENT_PERMISSION";
		context.registerReceiver(receiver, filter, permission, null);
	}

}
