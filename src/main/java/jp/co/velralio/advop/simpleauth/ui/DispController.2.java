package jp.co.velralio.advop.simpleauth.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ViewSwitcher;

import java.util.Arrays;
import java.util.Locale;
import jp.co.velralio.advop.simpleauth.framework.AuthApplication;
import jp.co.velralio.advop.simpleauth.framework.AuthServiceReceiver;
import jp.co.velralio.advop.simpleauth.ui.screen.AbstractAuthScreen;
import jp.co.velralio.advop.simpleauth.ui.screen.LoginCardScreen;
import jp.co.velralio.advop.simpleauth.ui.screen.RegistScreen;

public class DispController implements AuthApplication.IAuthEventReceiver{

	public enum AuthEvent {
		STATE_CHANGED,
		LOGIN_RESULT,
		FORCE_DISP,
		AUTH_LOGIN_PRESSED,
		AUTH_LOGOUT_PRESSED,
		DIALOG_ACT_CLOSE,
		DIALOG_ACT_CONTINUE,
		DIALOG_ACT_CANCEL,
		DIALOG_ACT_LANG_CHANGE,
		REGIST,
		REGIST_RESULT,
		REGIST_CONFIRM,
		RESTRICT_AUTH_SCREEN,
		SYSTEM_RESET,
		EXTERNAL_SERVICE_STATE,
		EXTERNAL_SERVICE_DEVICE_STATE,
		PROCESS_RESET,
		RES_LOGIN,
		RES_LOGOUT,
		RES_LOGIN_CANCEL,
		ONESHOT_STATE,
		ONESHOT_REQ,
		ONEHSOT_CANCEL,
	}

	private Context mContext;
	private Handler mHandler = new Handler();

	private enum AuthServiceState {
		/** 初期状態. */
		STATE_INITIAL_WAIT("initial_wait"),
		/** 未ログイン. */
		STATE_LOGOUT("logout"),
		/** ログイン動作中. */
		STATE_LOGIN_OPE("login_operating"),
		/** ログイン済み. */
		STATE_LOGIN("login"),
		/** ログアウト動作中. */
		STATE_LOGOUT_OPE("logout_operating"),
		/** ログイン禁止中. */
		STATE_LOGIN_RESTRICTED("login_restrict"),
		/** ログアウトキャンセル中. */
		STATE_LOGOUT_CANCELING("logout_cancel"),
		/** ログインキャンセル中. */
		STATE_LOGIN_CANCELING("login_cancel"),
		;

		private final String val;

		private AuthServiceState(String val) {
			this.val = val;
		}

		public static AuthServiceState fromString(String val)
		{
			for (AuthServiceState instance : values())
			{
				if (instance.val.equals(val))
				{
					return instance;
				}
			}
			return null;
		}
	}

/*
* Variable
*/
	DispState mDispState = DispState.NOT_DISPLAYED;

	ViewSwitcher mScreen;
	private AbstractAuthScreen mAuthScreen = null;

	LoginCardScreen mLoginCardScreen;


	RegistScreen mRegistScreen;

	DispStatus disp_status;

	LoginStatus login_status;

	ExternalServiceStatus ex_service_status;
/*
* Public func
*/

		@Override
		public void rcvAppEvent(final String action, final Bundle extras) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Panel state 1 only records that the panel went off, for use when a
					// restriction ends. State 2 saves the default login screen as the screen to
					// restore and hides the UI.
					if ("jp.co.velralio.isdk.sdkservice.panel.PANEL_STATE_RESULT".equals(action))
					{
						final int state = extras.getInt("PANEL_STATE");

						disp_status.panelMode = state;
						switch(state)
						{
							case 1:
							{
								disp_status.isNotifiedPanelOff = true;
								Log.d("SCA", "Ev="+"PanelState"+",state="+state);
								break;
							}
							case 2:
							{
								// PanelSleep

								Log.i("SCA","PanelState=SLEEP, AFT=LOGIN_CARD/LOGIN_MANUAL");
								// The previously saved screen is exited before being replaced, so
								// its exit logic still runs once.
								if( disp_status.restrictAfterDisp != null ) {
									// exec exit
									disp_status.restrictAfterDisp.exit(DispController.this, null);
								}
								//DispState.LOGIN_CARD or DispState.LOGIN_MANUAL
								disp_status.restrictAfterDisp = getDefaultLoginScreen();

								// Exit current state
								mDispState.exit(DispController.this, null);
	
								// transition NOT_DISPLAYED
								mDispState = DispState.NOT_DISPLAYED;
								mDispState.entry(DispController.this, null);
								break;
							}
							case 0:
							default:
							{
								break;
							}
						}
					}
					else if ("jp.co.velralio.isdk.sdkservice.system.SystemManager.SYSTEM_RESET_INFO".equals(action))
					{
						execEvent(AuthEvent.SYSTEM_RESET, null);
					}
					else if ("jp.co.velralio.isdk.sdkservice.system.OfflineManager.OFFLINE_RESULT".equals(action))
					{
						int offmode = extras.getInt("OFFLINE_MODE", 0);

						// Only offline mode 3 resets all status and the auth mode; other values
						// are ignored.
						if(offmode == 3)
						{
							// state initialize
							Log.d("SCA","Ev=Offline,clear params.");
							ex_service_status.clear();
							login_status.clear();
							disp_status.clear();

							((AuthApplication) mContext.getApplicationContext()).resetAuthMode();
						}
					}
					else if (Intent.ACTION_LOCALE_CHANGED.equals(action))
					{
						//ロケール変更
						if (!disp_status.isRestrict && mAuthScreen != null) {
							Log.d("F", "ACTION_LOCALE_CHANGED: " + Locale.getDefault());
							actFlipNextScreen(mScreen, mAuthScreen.createView());
						}
						else if ((isOneshotMode() || isForceDisp()) && mAuthScreen != null) {
							Log.d("F", "ACTION_LOCALE_CHANGED: " + Locale.getDefault());
							actFlipNextScreen(mScreen, mAuthScreen.createView());
						}
					}
					else
					{
						Log.i("SCA","AppEv: unexpected ACT="+action);
					}
				}
			});
		}
/*
* external
*/
		@Override
		public void rcvExServiceStateEvent(final String action, final Bundle extras) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if ("ADDRESS_BOOK_INIT".equals(action))
					{
						ex_service_status.setAddressBookInitialState(extras.getBoolean("RESULT", false));

						execEvent(DispController.AuthEvent.EXTERNAL_SERVICE_STATE, null);

					}
					else if ("jp.co.velralio.advop.simpleauth.frame.EX_SERVICE_DEVICE_STATE".equals(action))
					{
						execEvent(AuthEvent.EXTERNAL_SERVICE_DEVICE_STATE, extras);
					}

				}
			});
		}

		public void rcvDialogEvent(final AuthEvent event, final Object prm, final DispState target) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// A null target accepts the event in any state; otherwise dialog events
					// arriving after the state has changed are dropped.
					if(target == null || DispController.this.mDispState == target){
						execEvent(event,prm);
					}
					else{
						Log.d("SCA","Ev="+String.valueOf(event)+",target="+String.valueOf(target)+",current="+String.valueOf(DispController.this.mDispState));
					}
				}
			});
		}

		@Override
		public void processReset() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					execEvent(AuthEvent.PROCESS_RESET, null);
				}
			});
		}

/*
* Private func
*/

		private void execEvent(AuthEvent event, Object prm) {
			if (AuthEvent.EXTERNAL_SERVICE_DEVICE_STATE.equals(event)) {
				processPluginReady((Bundle) prm);
			}
			if(AuthEvent.RES_LOGOUT.equals(event)){
				// Only an explicit Boolean FALSE counts as a failed logout; null or other types do
				// not.
				if(prm != null && prm instanceof Boolean && Boolean.FALSE.equals(prm)){
					notifyLogoutFailed();
				}
			}

			// reset for oneshot and warning
			if (AuthEvent.PROCESS_RESET.equals(event))
			{
				if (mDispState!=DispState.WARNING)
				{
					Log.i("SCA", "Ev="+event+",switch="+mDispState+" > WARNING");
					// Exit前の状態に応じた処理
					mDispState.exit(this, prm);
	
					// 警告状態
					mDispState = DispState.WARNING;
	
					// 警告状態 entry
					mDispState.entry(this, prm);
				}
			}
			else
			{
				// WARNING中は警告状態からの遷移先のみを処理
				if (mDispState==DispState.WARNING)
				{
					// 遷移先取得
					DispState newState = mDispState.getNext(this, event, prm);
					if ((newState!=null) && (newState!=mDispState))
					{
						Log.i("SCA", "Ev="+event+",switch="+mDispState+" > WARNING");
						// Exit前の状態に応じた処理
						mDispState.exit(this, prm);
		
						// 遷移
						mDispState = newState;
		
						// 遷移先の状態に応じた処理
						mDispState.entry(this, prm);
					}
				}
				else
				{
					// ONESHOT_AUTH開始を受信したらLOGON_CARDへ
					if (AuthEvent.ONESHOT_STATE.equals(event)) {
						String state = (String) prm;
						if (!handleOneshotAuthState(state)) {
							return;
						}
					}

					// FORCE_DISP_AUTH_SCREENを受信したらLOGON_CARDへ
					if (AuthEvent.FORCE_DISP.equals(event)) {
						if (prm != null && (prm instanceof Boolean)) {
							Boolean disp = (Boolean) prm;
							if (!handleForceDisp(disp)) {
								return;
							}
						}
					}

					// RESTRICT中Ev
					if ((disp_status.isRestrict || login_status.isServiceLogin) && !isOneshotMode()) {
						// ログイン中にSLM起動後のログイン、SAログアウト押下を無視
						if (AuthEvent.AUTH_LOGIN_PRESSED.equals(event) || AuthEvent.AUTH_LOGOUT_PRESSED.equals(event)) {
							return;
						}

						// AFTER save
						if( disp_status.restrictAfterDisp == null ) {
							Log.i("SCA","Ev="+event+",RST AFT save=" + mDispState);
							disp_status.restrictAfterDisp = mDispState;
						}

						//遷移先取得
						DispState newState = disp_status.restrictAfterDisp.getNext(this, event, prm);
						if (newState!=null && newState!=disp_status.restrictAfterDisp) {
							Log.i("SCA", "Ev="+event+",RST AFT"+",switch="+disp_status.restrictAfterDisp+" > "+newState);

							// Exit前の状態に応じた処理
							disp_status.restrictAfterDisp.exit(this, prm);

							// 遷移
							disp_status.restrictAfterDisp = newState;
						}

						// newState may be null here; the comparison then is false and no init is
						// done.
						if (DispState.REGIST_ROOT == newState) {
							if (prm != null && prm instanceof RegistInfo) {
								mRegistScreen.init((RegistInfo) prm);
							}
						}
						if (mDispState!=DispState.NOT_DISPLAYED) {
							Log.i("SCA", "Ev="+event+",switch="+mDispState+" > NOT_DISPLAYED");
							mDispState = DispState.NOT_DISPLAYED;
							mDispState.entry(this, prm);
						}
					}
					else if (disp_status.restrictAfterDisp == null || isOneshotMode()) {
							//遷移先取得
							DispState newState = mDispState.getNext(this, event, prm);
							if (newState!=null) {
								if (newState!=mDispState) {
									Log.i("SCA", "Ev="+event+",switch="+mDispState+" > "+newState);
	
									// Exit前の状態に応じた処理
									mDispState.exit(this, prm);
	
									// 遷移
									mDispState = newState;
	
									// 遷移先の状態に応じた処理
									mDispState.entry(this, prm);
								}else if(DispState.LOGIN_CARD.equals(mDispState)
											&& AuthEvent.EXTERNAL_SERVICE_DEVICE_STATE.equals(event) ){
									// 画面が変わっていなくても、有効になるタイミングになったらカードリーダーを起動させる
									Log.i("SCA", "Ev="+event+",switch="+mDispState+" > "+newState);

									// Exit前の状態に応じた処理
									mDispState.exit(this, prm);

									// 遷移
									mDispState = newState;

									// 遷移先の状態に応じた処理
									mDispState.entry(this, prm);
								}
							}

					} else {
							// restore the screen saved during the restriction
							boolean isNotifiedPanelOff = disp_status.isNotifiedPanelOff;
							DispState state = disp_status.restrictAfterDisp.getNext(this, AuthEvent.RESTRICT_AUTH_SCREEN, Boolean.FALSE);
							// If the panel was turned off during the restriction, the saved screen
							// is restored as is instead of its RESTRICT_AUTH_SCREEN successor.
							if (state == null || isNotifiedPanelOff) {
								state = disp_status.restrictAfterDisp;
							}
							disp_status.restrictAfterDisp = null;
							disp_status.isNotifiedPanelOff = false;
							disp_status.isNotifiedServiceLogin = false;

							if (state != DispState.NOT_DISPLAYED && isNotifiedPanelOff) {
								Intent intent = new Intent("jp.co.velralio.advop.simpleauth.logic.REQ_ERROR_DETECT");
								sendLogicEvent(intent);
							}

							// Re-entry also happens when the state is unchanged for REGIST_ROOT,
							// or when the card screen still shows oneshot layout after oneshot
							// mode ended.
							if (mDispState != state || state == DispState.REGIST_ROOT || needsToUpddateLoginCard()) {
								Log.i("SCA", "Ev="+event+",switch="+mDispState+" > "+state);

								// Exit前の状態に応じた処理
								mDispState.exit(this, prm);

								// 遷移
								mDispState = state;

								// 遷移先の状態に応じた処理
								mDispState.entry(this, prm);
							}

					}
			}
		}
	}

	/**
	 * Handles oneshot sub-states pushed by the service. Returns true only for "oneshot_auth_end"
	 * while a screen is saved, so the caller continues into the restore branch. Every other case,
	 * including unknown strings and null, returns false and stops event processing.
	 */
	private boolean handleOneshotAuthState(String state) {
		boolean result = false;

		Log.w("SCA", "Ev=" + AuthEvent.ONESHOT_STATE + "[" + state + "]");

		if ("oneshot_auth_start".equals(state)) {
			if (!disp_status.isRestrictOneshot) {
				Log.i("SCA", "switch=" + mDispState + " > LOGON_CARD (ONESHOT)");

				// Exit前の状態に応じた処理
				mDispState.exit(this, null);

				// 遷移
				mDispState = getDefaultLoginScreen();

				// 遷移先の状態に応じた処理
				mDispState.entry(this, null);
			}
		} else if ("login_operating".equals(state)) {
			if (!disp_status.isRestrictOneshot) {
				Log.i("SCA", "switch=" + mDispState + " > LOGON_PROCESSING (ONESHOT)");

				// Exit前の状態に応じた処理
				mDispState.exit(this, null);

				// 遷移
				mDispState = DispState.LOGIN_PROCESSING;

				// 遷移先の状態に応じた処理
				mDispState.entry(this, null);
			}
		} else if ("login_failed".equals(state)) {
			if (!disp_status.isRestrictOneshot) {
				// ログイン失敗画面へ遷移
				Log.i("SCA", "switch=" + mDispState + " > LOGIN_FAILED (ONESHOT)");

				// Exit前の状態に応じた処理
				mDispState.exit(this, null);

				// 遷移
				mDispState = DispState.LOGIN_FAILED;

				// 遷移先の状態に応じた処理
				mDispState.entry(this, null);
			}
		} else if ("oneshot_auth_end".equals(state)) {
			// With no saved screen, the end of oneshot shows the login screen when logged out, or
			// nothing when logged in.
			if (disp_status.restrictAfterDisp == null) {
				DispState nextState = DispState.NOT_DISPLAYED;

				if (!login_status.isLogin){
					nextState = getDefaultLoginScreen();
				}

				Log.i("SCA", "switch=" + mDispState + "(ONESHOT) > " + nextState );

				// Exit前の状態に応じた処理
				mDispState.exit(this, null);

				// 遷移
				mDispState = nextState;

				// 遷移先の状態に応じた処理
				mDispState.entry(this, null);
			} else {
				mDispState.isScreenTransition = false;
				result = true;
			}
		}

		return result;
	}

	/**
	 * Returns false when it already switched to the login screen, so the caller stops. A false or
	 * null value lets normal processing continue.
	 */
	private boolean handleForceDisp(Boolean disp) {
		boolean result = true;

		if (null == disp) {
			return result;
		}

		if (Boolean.TRUE.equals(disp)) {
			// ログイン画面へ遷移
			Log.i("SCA", "Ev=" + AuthEvent.FORCE_DISP + ",switch=" + mDispState + " > LOGON_CARD(FORCE_DISP)");

			// Exit前の状態に応じた処理
			mDispState.exit(this, null);

			// 遷移
			mDispState = getDefaultLoginScreen();

			// 遷移先の状態に応じた処理
			mDispState.entry(this, null);

			result = false;
		} else {
			mDispState.isScreenTransition = false;
		}

		return result;
	}

	/**
	 * The card screen is used if either a card reader or a smart device is ready; otherwise manual
	 * login.
	 */
	private DispState getDefaultLoginScreen() {
		DispState state = DispState.LOGIN_CARD;

		if(!ex_service_status.isCardReady() && !ex_service_status.isSmartDeviceReady()){
			state = DispState.LOGIN_MANUAL;
		}

		return state;
	}

	private void sendLogicEvent(final Intent intent) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				((AuthApplication) mContext.getApplicationContext()).rcvLogicInfo(intent);
			}
		});
	}

	/**
	 * Login要求をする。
	 * @param state ログイン時の状態.
	 * @param prm ログインのパラメータ.
	 */
	private void requestLogin(DispState state, Object prm) {

		// In oneshot mode a login is requested even when already logged in.
		if (!login_status.isLogin || isOneshotMode()) {
			AuthServiceReceiver.sendAuthEvent(mContext, "jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_LOGIN", prm);

			// Marks the state so it knows a transition is pending on the service reply.
			state.isScreenTransition = true;

		}
	}

	/**
	 * Logout要求をする。
	 * @param state ログイン時の状態.
	 * @param prm ログアウトのパラメータ.
	 */
	private void requestLogout(DispState state, Object prm) {
		if (login_status.isLogin) {
			AuthServiceReceiver.sendAuthEvent(mContext, "jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_LOGOUT", null);

			state.isScreenTransition = true;

		}
	}

	private void requestOneshotLoginCancel() {

		if (isOneshotMode()) {
			Log.i("SCA", "oneshot_cancel");
			AuthServiceReceiver.sendAuthEvent(mContext, "jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_CANCEL_ONESHOT_AUTH",
					null);

		}
	}

	private void requestForceDispCancel() {
		if (isForceDisp()) {
			Log.i("SCA", "forcedisp_cancel");
			AuthServiceReceiver.sendAuthEvent(mContext, "jp.co.velralio.isdk.sdkservice.auth.custom.ui.NOTIFY_CANCEL_FORCE_DISP_AUTH_SCREEN",
					null);
		}
	}

	private void notifyAuthScreenReady() {
		if (!login_status.isLogin) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent("jp.co.velralio.advop.simpleauth.device.AUTH_SCREEN_READY");
					Bundle bundle = new Bundle();
					intent.putExtras(bundle);

					((AuthApplication) mContext.getApplicationContext()).rcvAuthInfo(intent);
				}
			});
		}
	}

	private void notifyLogoutFailed() {
		if (login_status.isLogin) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent("jp.co.velralio.advop.simpleauth.logic.LOGOUT_FAILED");
					Bundle bundle = new Bundle();
					intent.putExtras(bundle);

					((AuthApplication) mContext.getApplicationContext()).rcvAuthInfo(intent);
				}
			});
		}
	}

	/**
	 * OneShotモードかどうかをApplicationに確認に行く。
	 * @return OneShotモードの場合True
	 */
	private boolean isOneshotMode() {
		return ((AuthApplication) mContext.getApplicationContext()).isOneshotMode();
	}

	/**
	 * 強制ログイン表示モードかどうかをApplicationに確認に行く。
	 * @return 強制ログイン表示モードの場合true
	 */
	private boolean isForceDisp() {
		return ((AuthApplication) mContext.getApplicationContext()).isForceDisp();
	}

	/**
	 * ONESHOT中に制限されているかどうかを返す。
	 * @return OneShotモードかつ制限中の場合true
	 */
	private boolean isOneshotRestricted() {
		if (!isOneshotMode())
		{
			return false;
		}
		return disp_status.isRestrictOneshot;
	}

	/**
	 * True only when LOGIN_CARD is current, oneshot mode is off and the card screen still reports
	 * oneshot mode, so it must be rebuilt.
	 */
	private boolean needsToUpddateLoginCard() {
		boolean result = false;
		if (mDispState == DispState.LOGIN_CARD) {
			if (!isOneshotMode()) {
				if (mLoginCardScreen.isOneshotMode()) {
					Log.i("SCA", "needs to update LOGIN_CARD");
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * A null bundle or missing support-type array is ignored. Readiness is reported to the
	 * application each time all support types are ready.
	 */
	private void processPluginReady(Bundle intent) {
		if (intent == null) {
			return;
		}
		String[] supportTypes = intent.getStringArray("_SUPPORT_TYPE");
		boolean availability = intent.getBoolean("_AVAILABILITY");
		if (supportTypes == null) {
			return;
		}
		ex_service_status.setAvailability(Arrays.asList(supportTypes), availability);

		if (ex_service_status.isSupportTypeStatusReady()) {
			((AuthApplication) mContext.getApplicationContext()).readyToAuthenticate();
		}
	}
}
