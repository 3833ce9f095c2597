/*
 * Drives a repeating tick. startAlarm cancels any prior alarm and schedules one that fires 1
 * second later and then about every 30 seconds. Each tick broadcasts to this receiver, which calls
 * AuthApplication.rcvAlarmInfo. startAlarm and stopAlarm build the same explicit intent with
 * request code 0, so the PendingIntents match and cancel removes the earlier schedule.
 */
package jp.co.velralio.advop.simpleauth.framework;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Log;

public class AuthAlarmReceiver extends BroadcastReceiver {

	/** the first interval to execute alarm handler(first time) */
	private static final long FIRST_INTERVAL = 1000;							// 1sec

	/** the interval to execute repeat alarm handler */
	private static final long INTERVAL = DateUtils.SECOND_IN_MILLIS * 30;		// 30sec

	/** {@inheritDoc} */
	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			AuthApplication app = (AuthApplication) context.getApplicationContext();
			app.rcvAlarmInfo(intent);

		} catch (Exception e) {
			Log.e(AuthConst.TAG, "AuthAlarmReceiver " + e.getClass().getSimpleName() + "#" + e.getMessage());

		}
	}

	static void startAlarm(Context context) {

		// stop timer
		stopAlarm(context);

		// start timer
		Intent intent = new Intent(context, AuthAlarmReceiver.class);
		PendingIntent pending_intent = PendingIntent.getBroadcast(context, 0, intent, 0);
		// Example: if elapsedRealtime is 50000 ms, the first tick is due at 51000 ms and later
		// ones near 81000 and 111000 ms.
		long firstTime = SystemClock.elapsedRealtime() + FIRST_INTERVAL;
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME counts from boot and does not wake the device, so a tick due while
		// asleep waits until wake-up.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, firstTime, INTERVAL, pending_intent);
	}

	static void stopAlarm(Context context) {

		Intent intent = new Intent(context, AuthAlarmReceiver.class);
		PendingIntent pending_intent = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pending_intent);
	}
}
