package jp.co.velralio.advop.simpleauth.device;

import android.content.Context;
import android.os.Bundle;

import jp.co.velralio.advop.simpleauth.auth.AuthService.AuthServiceState;
import jp.co.velralio.advop.simpleauth.framework.AuthApplication;

/**
 * クライアントクラス
 * 
 */
public class DeviceManager implements AuthApplication.IAuthEventReceiver {

	/* Context */
	private final Context context;

	/* True if DeviceManager is valid in onChanged */
	private boolean enable = false;

	/* スレッド間のデータ受け渡し用キュー */
	private EventQueue queue = null;

	/* 処理スレッド */
	private EventProcessor thread;

	/* コンストラクタ */
	public DeviceManager(Context context) {
		// The context is needed later to build the processing thread and send intents.
		if (context == null) {
			throw new NullPointerException("context must not be null.");
		}

		this.context = context;
	}

	/* スレッドの開始・停止 */
	public void start() {
		enable = true;
	}

	/**
	 * The thread is created lazily, so it is still null when no event came after start.
	 */
	public void stop() {
		if (thread != null) {
			thread.halt();
		}
		thread = null;
		queue = null;

		enable = false;
	}

	/* IAuthEventReceiver */

	@Override
	public void rcvAuthEvent(String action, Bundle bundle) {
		if (bundle == null) {
			return;
		}

		// The processing thread and queue are created on the first non-null event after start, not
		// in start itself.
		if (thread == null && enable) {
			queue = new EventQueue();
			thread = new EventProcessor(context, queue);
			thread.start();
		}
		// Before start or after stop there is no thread to take the event.
		if (thread == null) {
			return;
		}

        if ("jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_NOTIFY_AUTH_SERVICE_STATE_CHANGED".equals(action)) {
            // Authentication State Change
            String key = bundle.getString("STATE");
            AuthServiceState state = AuthServiceState.convert(key);
            // Unknown state strings are dropped rather than queued.
            if (state == null) {
                return;
            }

            queue.add(new AuthServiceStateChangeEvent(state));
        }
        if ("jp.co.velralio.advop.simpleauth.device.AUTH_SCREEN_READY".equals(action)) {
            // Wakes a processing thread waiting after logout so the pending login can resume.
            thread.process();
        }
		if ("jp.co.velralio.advop.simpleauth.logic.LOGOUT_FAILED".equals(action)) {
			// A failed logout cancels the pending login.
			thread.clearCardEvent();
		}
	}

	@Override
	public void rcvAppEvent(String action, Bundle bundle) {
	}

	@Override
	public void rcvExServiceStateEvent(String action, Bundle bundle) {
	}

	@Override
	public void processReset() {
	}
}
