/*
 * Binds to the card reader service in the iccd package and, once bound, registers a
 * CisEventListener that feeds card and plugin events into the shared EventQueue. Registration
 * waits for onServiceConnected, so no events arrive before the bind completes; close unbinds the
 * same ServiceConnection.
 */
package jp.co.velralio.advop.simpleauth.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.ssdk.iccd.exception.InvalidArgumentException;
import jp.co.velralio.ssdk.iccd.exception.PluginException;
import jp.co.velralio.ssdk.iccd.service.CisAccessor;

/**
 * 
 * Cis接続クラス
 *
 */
public class CisConnection {
	/**
	 * Card types registered with the service; addCardType joins them with
	 * SUPPORT_TYPES_SMARTDEVICE into one list of five types.
	 */
	public static final String[] SUPPORT_TYPES_CARD = new String[] {
			"MifareClassic"
			, "MifareUltralight"
			, "NfcF"
			, "KSR"
	};
	public static final String[] SUPPORT_TYPES_SMARTDEVICE = new String[] {
			"BLE"
	};
	
	/** ServiceConnection */
	private ServiceConnection conn = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.i("SCA", "ServiceConnection#onServiceConnected(" + name + ")");
			try{
				// If the binder can't be wrapped, the method returns before addCardType, so no
				// listener is registered on this connection.
				accessor = new CisAccessor(service);
			} catch (InvalidArgumentException e) {
				Log.e("SCA", "Failed to craete CisAccessor. " + e.getMessage());
				return;
			}
			// Runs on each connection, so the listener is registered again whenever the service
			// comes back.
			addCardType();
		}

		public void onServiceDisconnected(ComponentName name) {
			Log.d("SCA", "onServiceDisconnected()");
			accessor = null;
		}
	};
	
	/** Application Context。 */
	private final Context context;
	
	/** Event Queue */
	private final EventQueue queue;
	
	private CisAccessor accessor = null;
	
	CisConnection(Context context, EventQueue queue) {
		Log.d("SCA", "Bind CisConnection...");
		this.context = context;
		this.queue = queue;

		Intent intent = new Intent("jp.co.velralio.ssdk.iccd.service.BIND_ICCD_SERVICE");
		intent.setPackage("jp.co.velralio.advop.iccd");
		// setPackage limits the intent to the iccd package, and BIND_AUTO_CREATE starts the
		// service if it is not running.
		context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}
	
	void close() {
		context.unbindService(conn);
	}
	
	private void addCardType() {
		// カードリストナーの作成
		CisEventListener listener = new CisEventListener(queue);
		List<String> supportTypes = new ArrayList<String>();
		for(String type: SUPPORT_TYPES_CARD) {
			supportTypes.add(type);
		}
		for(String type: SUPPORT_TYPES_SMARTDEVICE) {
			supportTypes.add(type);
		}
		try {
			// Registration is keyed by this app's package name; each failure is only logged,
			// leaving no listener registered.
			accessor.register(context.getPackageName(), supportTypes, listener);
		} catch (RemoteException e) {
			Log.e("SCA", "Failed to regist a CisEventListener. " + e.getMessage());
		} catch (InvalidArgumentException e) {
			Log.e("SCA", "Failed to regist a CisEventListener. " + e.getMessage());
		} catch (PluginException e) {
			Log.e("SCA", "Failed to regist a CisEventListener. " + e.getMessage());
		}
	}	
}
