/*
 * Forwards locale-change broadcasts to the application object. regist registers a new instance at
 * runtime for ACTION_LOCALE_CHANGED. onReceive hands each intent to AuthApplication.rcvAppInfo and
 * logs any exception instead of letting it escape.
 */
package jp.co.velralio.advop.simpleauth.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class AndroidEventReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			AuthApplication app = (AuthApplication) context.getApplicationContext();
			app.rcvAppInfo(intent);

		} catch (Exception e) {
			try {
				Log.e(AuthConst.TAG, "AndroidEventReceiver " + e.getClass().getSimpleName() + "#" + e.getMessage());

			} catch (Exception ee) {
				Log.e(AuthConst.TAG, "AndroidEventReceiver " + ee.getClass().getSimpleName() + "#" + ee.getMessage());

			}
		}
	}

	static void regist(Context context) {

		BroadcastReceiver receiver = new AndroidEventReceiver();
		IntentFilter filter = new IntentFilter();

		// Locale 情報の変更通知
		filter.addAction(Intent.ACTION_LOCALE_CHANGED);

		// No permission and no handler are given, so any sender of the locale action is delivered
		// and onReceive runs on the main thread.
		context.registerReceiver(receiver, filter, null, null);
	}
}
