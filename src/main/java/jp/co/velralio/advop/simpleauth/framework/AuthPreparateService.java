package jp.co.velralio.advop.simpleauth.framework;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by AuthCustomAskReceiver once this app is the custom auth app: runs the application's
 * preparation and stops itself.
 */
public class AuthPreparateService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		((AuthApplication) getApplication()).preparate();
		// Stops only if startId is the latest start request, so a newer start is not cut short.
		stopSelf(startId);
		// Not restarted after a kill; preparation runs again only when the service is started
		// again.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
