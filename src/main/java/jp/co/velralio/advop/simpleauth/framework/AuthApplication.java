/*
 * Serves as the hub that every receiver in this package calls. It owns three things: a list of
 * auth event receivers (display controller, auth service, device manager), a single logic
 * receiver, and a SystemStateController whose state it snapshots for the logic side. Intents
 * arrive through rcvAuthInfo, rcvLogicInfo, rcvExternalServiceInfo, rcvAppInfo and rcvAlarmInfo.
 * All of these except rcvExternalServiceInfo first run recoveryStart when preparate has not yet
 * run; recoveryStart sets a blocking flag that suppresses fan-out to the auth receivers. It also
 * keeps one-shot and forced-display flags, a ready-to-authenticate flag and a name-keyed map of
 * AuthContext objects.
 */
package jp.co.velralio.advop.simpleauth.framework;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.velralio.advop.simpleauth.addressbook.AddressBookServiceImpl;
import jp.co.velralio.advop.simpleauth.auth.AuthService;
import jp.co.velralio.advop.simpleauth.device.DeviceManager;
import jp.co.velralio.advop.simpleauth.logic.LogicController;
import jp.co.velralio.advop.simpleauth.ui.DispController;

/**
 * <p>タイトル: AuthApplication クラス</p>
 * <p>説明: イベントレシーバの振分け先クラス</p>
 */
public class AuthApplication extends Application {

	/**
	 * Created in onCreate and also added to mAuthEventReceivers, so it both receives auth events
	 * and is started by preparate or recoveryStart.
	 */
	private DeviceManager deviceManager;

	/** interface of AndroidService*/
	public interface IAlarmReceiver {
		/**
		 * <p>処理内容: イベントレシーバイベント受信処理</p>
		 * @param	action  String				：  アクション情報
		 * @param	extras	Bundle				：  エクストラ情報
		 */
		abstract void rcvAlarmEvent(String action, Bundle extras);

		/**
		 * <p>処理内容  APP情報受信処理</p>
		 * @param	action  String				：  アクション情報
		 * @param	extras	Bundle				：  エクストラ情報
		 */
		void rcvAppEvent(String action, Bundle extras);
	}

	/** interface for AuthService */
	public interface IAuthEventReceiver {
		/**
		 * <p>処理内容: 認証レシーバイベント受信処理</p>
		 * @param	action  String				：  アクション情報
		 * @param	extras	Bundle				：  エクストラ情報
		 */
		abstract void rcvAuthEvent(String action, Bundle extras);

		/**
		 * @param	action  String				：  アクション情報
		 * @param	extras	Bundle				：  エクストラ情報
		 */
		abstract void rcvAppEvent(String action, Bundle extras);

		/**
		 * @param	action String 	：  アクション情報
		 * @param	extras Bundle	：  エクストラ情報
		 */
		abstract void rcvExServiceStateEvent(String action, Bundle extras);

		/**
		 * リセット
		 */
		abstract void processReset();
	}

	/** Interface for LogicController */
	public interface ILogicEventReceiver {
		/**
		 * イベント受信
		 * @param action  : アクション情報
		 * @param extras  : エクストラ情報
		 */
		abstract void rcvLogicEvent(String action, Bundle extras);

		/**
		 * イベント受信
		 * @param action   : アクション情報
		 * @param extras   : エクストラ情報
		 * @param globalState : システム状態情報
		 */
		abstract void rcvAppEvent(String action, Bundle extras, SystemState globalState);

		/**
		 * リセット
		 */
		abstract void processReset();

		/**
		 * ロケール変更を検知する
		 * @param oldLocale 前回のロケール
		 * @param newLocale 今回のロケール
		 */
		abstract void localeChange(Locale oldLocale, Locale newLocale);
	}

	/** 前回のロケール */
	private Locale mLocale;

	/**
	 * Owns the mutable SystemState; rcvAuthInfo writes its offline field directly, and rcvAppInfo
	 * passes the logic receiver a snapshot of it.
	 */
	private SystemStateController			mSystemStateController;		/** システム状態制御		*/
	/**
	 * Set by preparate or recoveryStart; while false, any auth, logic, app or alarm event first
	 * runs recoveryStart, so setup happens once per process.
	 */
	private boolean mIsPreparated 	= false;
	/**
	 * Set only by recoveryStart; while true, auth receivers get no auth, app or external-service
	 * events, and each alarm tick calls processReset on every receiver.
	 */
	private boolean mIsUIEventBlocking   = false;
	private boolean readyToAuthenticate	  = false;							/** 認証準備完了 */

	// 各イベントレシーバ
	private List<IAuthEventReceiver> mAuthEventReceivers	= new ArrayList<IAuthEventReceiver>();
	private ILogicEventReceiver      mLogicEventReceiver;							/** ロジック制御レシーバ */

	/**
	 * isOneshot follows the last one-shot STATE extra; isForceDisp mirrors the DISP extra of the
	 * force-display action.
	 */
	private boolean isOneshot = false;
	private boolean isForceDisp = false;
	/**
	 * Keyed by context name; adding a second context with the same name replaces the first.
	 */
	private Map<String, AuthContext> authContexts = new HashMap<>();

	/**
	 * <p>処理概要: コンストラクタ</p>
	 */
	public AuthApplication() {
		super();
	}

	/**
	 * <p>処理概要: onCreate処理</p>
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		// Reading package info only feeds a log line, so any failure is logged and startup
		// continues.
		try {
			PackageInfo pkgInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			if (pkgInfo != null) {
				String m = "onCreate pid=" + android.os.Process.myPid()
						+ ",uid=" + getApplicationInfo().uid
						+ ",version=" + pkgInfo.versionName;
				Log.i(AuthConst.TAG, m);
			}
		} catch (Throwable e) {
			Log.e(AuthConst.TAG, "onCreate error=" + e.toString());
		}

		// Receivers are only constructed here; DeviceManager.start and broadcast registration wait
		// for preparate or recoveryStart.
		deviceManager = new DeviceManager(getApplicationContext());

		// 各イベントレシーバ生成
		mAuthEventReceivers.add(new DispController(getApplicationContext()));
		mAuthEventReceivers.add(new AuthService());
		mAuthEventReceivers.add(deviceManager);
		mLogicEventReceiver = new LogicController(getApplicationContext());
		// コントローラ生成
		mSystemStateController  = new SystemStateController();

		// ロケールの取得
		mLocale = Locale.getDefault();

		// バナー文字のクリア
		clearBanner();
	}

	/**
	 * <p>イベントレシーバイベント受信処理</p>
	 * <p>受信したイベントを各レシーバに振り分け</p>
	 * @param	intent	Intent				：  インテント
	 */
	public void rcvAuthInfo(Intent intent) {
		String action  = intent.getAction();
		Bundle extras  = intent.getExtras();

		// 準備処理が未完了であれば復帰処理を行う
		if (!mIsPreparated) {
			recoveryStart();
		}

		// 認証の準備完了
		if ("jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_NOTIFY_AUTH_SERVICE_STATE_CHANGED".equals(action) &&
				"system_started".equals(extras.getString("TRIGGER"))) {
			// The system-started branch reads extras directly, so this action must carry extras;
			// it marks the system online and re-requests HDD readiness while that is still
			// UNKNOWN.
			mSystemStateController.mState.offline = SystemState.ONLINE;

			if (mSystemStateController.mState.isHddReady == SystemState.UNKNOWN) {
				requestGET_CTL_HDD_AVAILABILITY();
			}
		}

		// The one-shot and force-display flags are updated before fan-out, so receivers reading
		// isOneshotMode or isForceDisp inside rcvAuthEvent see the new values.
		if (AuthConst.ACTION_ONESHOT_STATE.equals(action)) {
			handleOnshotAuthState(extras);
		}

		if (AuthConst.ACTION_FORCE_DISP.equals(action)) {
			handleForceDisp(extras);
		}

		// すべてのイベント受信モジュールに対してイベントを送信する
		if (!mIsUIEventBlocking) {
			for (IAuthEventReceiver eventReceiver : mAuthEventReceivers) {
				eventReceiver.rcvAuthEvent(action, extras);
			}
		}
	}

	/**
	 * Logicイベント受信
	 * @param intent Intent
	 */
	public void rcvLogicInfo(Intent intent) {
		String action = intent.getAction();
		Bundle extras = intent.getExtras();
		// 準備処理が未完了であれば復帰処理を行う
		if (!mIsPreparated) {
			recoveryStart();
		}

		// Logic events ignore the blocking flag and always reach the logic receiver.
		mLogicEventReceiver.rcvLogicEvent(action, extras);
	}

	/**
	 * <p>外部サービス受信処理</p>
	 * @param intent : インテント
	 */
	public void rcvExternalServiceInfo(Intent intent) {

		// Unlike the other entry points, this one does not run recoveryStart.
		String action     = intent.getAction();
		Bundle extras     = intent.getExtras();
		// 外部サービス状態配信
		Intent stickyIntent = new Intent(AuthConst.LOCAL_ACTION_EX_SERVICE_STATE);
		stickyIntent.putExtras(extras);
		// The sticky broadcast keeps the latest external service state available to local
		// receivers registered later.
		sendStickyBroadcast(stickyIntent);
		// すべてのイベント受信モジュールに対して外部サービス状態送信
		if (!mIsUIEventBlocking) {
			for (IAuthEventReceiver eventReceiver : mAuthEventReceivers) {
				eventReceiver.rcvExServiceStateEvent(action, extras);
			}
		}
	}

	/**
	 * アプリイベント受信
	 * @param intent Intent
	 */
	public void rcvAppInfo(Intent intent) {
		String action = intent.getAction();
		Bundle extras = intent.getExtras();

		// 準備処理が未完了であれば復帰処理を行う
		if (!mIsPreparated) {
			recoveryStart();
		}

		// 状態変更の有無
		boolean isStateChange = false;

		// A failing state update is logged and treated as no change, so nothing is dispatched.
		try {
			// SystemStateのUpdate
			isStateChange = mSystemStateController.rcvAppInfo(action, extras);
		} catch (Exception e) {
			Log.e(AuthConst.TAG, "rcvAppInfo error=" + e.toString());
		}

		// Only intents that changed the system state are forwarded; the logic receiver is notified
		// even while auth receivers are blocked.
		if (isStateChange) {
			SystemState sysState = mSystemStateController.mState.getClone();

			if (!mIsUIEventBlocking) {
				for (IAuthEventReceiver eventReceiver : mAuthEventReceivers) {
					eventReceiver.rcvAppEvent(action, extras);
				}
			}
			mLogicEventReceiver.rcvAppEvent(action, extras, sysState);
		}
	}

	/**
	 * アラームイベント受信
	 * @param intent Intent
	 */
	void rcvAlarmInfo(Intent intent) {
		// 準備処理が未完了であれば復帰処理を行う
		if (!mIsPreparated) {
			recoveryStart();
		}

		// While blocked, each tick calls processReset on every auth receiver and then on the logic
		// receiver.
		if (mIsUIEventBlocking) {
			for( IAuthEventReceiver eventReceiver : mAuthEventReceivers ){
				eventReceiver.processReset();
			}
			mLogicEventReceiver.processReset();
		}

		// ロケールの変更をチェックする。
		Locale locale = Locale.getDefault();
		// Example: the default changes from ja_JP to en_US; localeChange(ja_JP, en_US) is called
		// once, and mLocale becomes en_US so the next tick does not repeat it.
		if (locale != null && !locale.equals(mLocale)) {
			mLogicEventReceiver.localeChange(mLocale, locale);
			mLocale = locale;
		}

		// startService on a running service just delivers another start command, so every tick
		// reaches the polling service.
		Intent pollintIntent = new Intent(this, AlivePolllingService.class);
		startService(pollintIntent);
	}

	/**
	 * onCreate後、前回再開前の設定値等の情報復帰処理を行う
	 */
	void recoveryStart() {
		// Runs when an event arrives before preparate; compared with preparate it skips the state
		// preset, ready broadcast, alarm and address book setup, and blocks auth fan-out instead.
		Log.e(AuthConst.TAG, "recoveryStart is called, probably application restart!!, blocking start");

		// イベントをすべてブロックする
		mIsUIEventBlocking = true;

		// DeviceManager の開始処理
		deviceManager.start();

		// broadcastReceiverのregist
		registReciever();

		// HDD情報要求
		requestGET_CTL_HDD_AVAILABILITY();

		// ログアウトを一時的に要求するイベントを発行
		Intent i = new Intent("jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_LOGOUT");
		sendBroadcast(i);

		//復帰処理完了
		mIsPreparated = true;
	}

	/**
	 * バナー文字のクリア
	 */
	private void clearBanner() {
		Context ctx = getApplicationContext();
		Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.panel.Banner.BANNER_MESSAGE");
		intent.putExtra("PACKAGE_NAME", ctx.getPackageName());
		// An empty message list sent for this package clears its banner text.
		intent.putStringArrayListExtra("ERR_MESSAGE", new ArrayList<String>());
		sendBroadcast(intent);
	}

	/**
	 * <p>準備処理</p>
	 * <p>DeviceManagerのstart呼び出し</p>
	 * */
	void preparate() {
		// A duplicate call is only logged and skips setup, but the polling service below is still
		// started.
		if (!mIsPreparated) {
			mSystemStateController.preparateSet();

			// DeviceManager の開始処理
			deviceManager.start();

			// broadcastReceiverのregist
			registReciever();

			// Tells the system this package is ready as the custom auth app.
			Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.auth.custom.NOTIFY_CUSTOM_AUTH_READY");
			intent.putExtra("PACKAGE_NAME", getPackageName());
			sendBroadcast(intent);

			Log.i(AuthConst.TAG, intent.getAction());

			// Alarm開始
			AuthAlarmReceiver.startAlarm(getApplicationContext());

			// アドレス帳サービス初期化
			AddressBookServiceImpl addressBookService = new AddressBookServiceImpl(getApplicationContext());
			addressBookService.initialize();

			//復帰処理完了
			mIsPreparated = true;
		} else {
			Log.e(AuthConst.TAG, "preparate() duplicate called!!");
		}

		Intent pollintIntent = new Intent(this, AlivePolllingService.class);
		startService(pollintIntent);
	}

	/**
	 * <p>イベントレシーバー登録</p>
	 */
	private void registReciever() {

		// 各コントローラクラスのブロードキャストレシーバーをregistする
		AppEventReciever.regist(getApplicationContext());

		// Each regist call registers new receiver instances; the mIsPreparated checks keep
		// preparate and recoveryStart from reaching this twice.
		AuthLogicReceiver.regist(getApplicationContext());

		AuthServiceReceiver.regist(getApplicationContext());

		AndroidEventReceiver.regist(getApplicationContext());

		PackageReceiver.regist(getApplicationContext());
	}

	/**
	 * <p>HDD情報要求</p>
	 */
	private void requestGET_CTL_HDD_AVAILABILITY() {
		// HDD情報要求
		Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.system.Hdd.GET_CTL_HDD_AVAILABILITY");
		Log.i(AuthConst.TAG, intent.getAction());
		sendBroadcast(intent);
	}

	private void handleOnshotAuthState(Bundle extras) {
		// Example: STATE login_operating sets isOneshot true; oneshot_auth_end, any other value or
		// a missing key sets it false.
		String state = extras.getString(AuthConst.EXTRA_ONESHOT_STATE_STATE);
		Log.i(AuthConst.TAG, "Ev=" + DispController.AuthEvent.ONESHOT_STATE + ",STATE=" + state);
		if (AuthConst.EXTRA_ONESHOT_STATE_AUTH_START.equals(state)) {
			isOneshot = true;
		} else if (AuthConst.EXTRA_ONESHOT_STATE_AUTH_PROCESSING.equals(state)) {
			isOneshot = true;
		} else if (AuthConst.EXTRA_ONESHOT_STATE_AUTH_FAILED.equals(state)) {
			isOneshot = true;
		} else {
			isOneshot = false;
		}
	}

	private void handleForceDisp(Bundle extras) {
		// A missing DISP key reads as false.
		boolean disp = extras.getBoolean(AuthConst.EXTRA_FORCE_DISP_DISP);
		isForceDisp = disp;
	}

	public void addAuthContext(AuthContext authContext) {
		// Null contexts and contexts with a null name are ignored without error.
		if (authContext == null) {
			return;
		}

		if (authContext.getContextName() == null) {
			return;
		}

		authContexts.put(authContext.getContextName(), authContext);
	}

	public AuthContext getAuthContext(String authContextName) {
		// Unlike addAuthContext, a null name throws here; an unknown name returns null.
		if (authContextName == null) {
			throw new NullPointerException("authContextName is null.");
		}

		return authContexts.get(authContextName);
	}

	public void readyToAuthenticate() {
		// Only this method writes the flag, and it only ever sets it to true.
		readyToAuthenticate = true;
		Log.i(AuthConst.TAG, "### NOW READY TO AUTHENTICATE");
	}

	public boolean isReadyToAuthenticate() {
		return readyToAuthenticate;
	}

	public boolean isOneshotMode() {
		return isOneshot;
	}

	public boolean isForceDisp() {
		return isForceDisp;
	}

	public void resetOneshotMode() {
		isOneshot = false;
		Log.d(AuthConst.TAG, "#resetOneshotMode()");
	}

	public void resetForceDisp() {
		isForceDisp = false;
		Log.d(AuthConst.TAG, "#resetForceDisp()");
	}

	public void resetAuthMode() {
		// Clears both flags together, as resetOneshotMode and resetForceDisp do separately.
		isOneshot = false;
		isForceDisp = false;
		Log.d(AuthConst.TAG, "#resetAuthMode()");
	}
}
