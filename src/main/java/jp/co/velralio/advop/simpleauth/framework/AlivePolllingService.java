package jp.co.velralio.advop.simpleauth.framework;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by preparation and on every alarm tick; it stays running so that the system keeps this
 * app's process alive.
 */
public class AlivePolllingService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY has the system recreate this service after its process is killed, keeping
		// the process alive.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
