/*
 * Stops the app's alarm through AuthAlarmReceiver.stopAlarm when a package-removed broadcast
 * carries this app's own UID, and only logs removals of other packages. The receiver is registered
 * at runtime, so nothing is received until regist runs.
 */
package jp.co.velralio.advop.simpleauth.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

public class PackageReceiver extends BroadcastReceiver {
	private static final String SCHEME_PACKAGE_STATUS_CHANGED = "package";
	@Override
	public void onReceive(Context context, Intent intent) {
		// If the intent has no extras, getInt throws a NullPointerException, which the catch below
		// logs and drops.
		try {
			String action = intent.getAction();
			Bundle extra = intent.getExtras();
			if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
				// A missing EXTRA_UID yields -1, which is not a valid app UID, so the event is
				// ignored.
				int removeUid = extra.getInt(Intent.EXTRA_UID,-1);
				int uid = context.getApplicationInfo().uid;
				if ( removeUid == uid ) {
					// received ACTION_PACKAGE_REMOVED with my uid
					Log.e("SCAPackageReceiver","action="+action+",uid="+uid+",stop alarm "); 
					AuthAlarmReceiver.stopAlarm(context);
				} else {
					// received ACTION_PACKAGE_REMOVED, ignore
					Log.e("SCAPackageReceiver","action="+action+",uid="+uid+",removeUid="+removeUid+", ignore this event");
				}

			}
		} catch (Exception e) {
			Log.e("SCA", "PackageReceiver " + e.getClass().getSimpleName() + "#" + e.getMessage());
			// ignore exception
		}
	}

	static void regist(Context context) {
		BroadcastReceiver receiver = new PackageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: data URI, and a filter with no data scheme would not
		// match them.
		filter.addDataScheme(SCHEME_PACKAGE_STATUS_CHANGED);
		context.registerReceiver(receiver, filter,null, null);
	}

}
