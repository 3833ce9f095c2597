package jp.co.velralio.advop.simpleauth.ui;

import android.os.Handler;
import android.util.Log;
import jp.co.velralio.advop.simpleauth.framework.AuthApplication;
import jp.co.velralio.advop.simpleauth.ui.screen.PreparationScreen;

/**
 * Receives auth events and drives the screen state machine; every state transition is decided by
 * DispState.getNext and carried out through setState.
 */
public class DispController implements AuthApplication.IAuthEventReceiver {

	/**
	 * The Handler is bound to the thread that creates this controller, so transition monitor
	 * runnables always run on that thread.
	 */
	private Handler mHandler = new Handler();
	DispStatus disp_status;
	LoginStatus login_status;
	ExternalServiceStatus ex_service_status;
	PreparationScreen mPreparationScreen;

	public enum AuthEvent{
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

	//Auth Screen Transition
	public enum DispState{
		;

		/**
		 * Each enum constant is a single shared instance, so this pending monitor and the flag
		 * below are per-state globals, not per-screen-instance.
		 */
		private Runnable runnable = null;



		/**
		 * While true, login, logout and reset events are ignored for this state, so a transition
		 * that is already requested is not overridden.
		 */
		volatile boolean isScreenTransition = false;
		//event処理
		public DispState getNext(DispController dispCntlr , AuthEvent event , Object prm){
			// A null return means "stay in the current state"; callers must not treat it as a
			// destination.
			switch (event){
				case AUTH_LOGIN_PRESSED:
					//Loginしていない ＆ 画面遷移要求がない → TopのStateを返す。
					if(!dispCntlr.login_status.isLogin && !isScreenTransition) {
						return dispCntlr.ex_service_status.getTopDispState();
					}
					break;
				case AUTH_LOGOUT_PRESSED:
					//Loginしている ＆ 画面遷移要求がない → Logoutする
					if(dispCntlr.login_status.isLogin && !isScreenTransition) {
						if(prm instanceof Boolean) {
							Boolean isApln = (Boolean)prm;
							//アプリの場合はログアウト確認へ遷移
							if(isApln.booleanValue()) {
								return LOGOUT_CONFIRM;
							}
							//認証画面の場合はそのままlogout処理
							else {
								// Logout is requested here and the state does not change; the
								// outcome arrives later as RES_LOGOUT.
								dispCntlr.requestLogout(this, prm);
							}
						}
					}
					break;
				case REGIST:
					if(null != prm) {
						if(prm instanceof RegistInfo) {
							return REGIST_ROOT;
						}
					}
					break;
				case REGIST_RESULT:
					if( prm instanceof RegistResult ){
						RegistResult ret = (RegistResult)prm;
						if(ret.result){
							return REGIST_SUCCESS;
						}else{
							return REGIST_FAILED;
						}
					}
					break;
				//リセット時の画面遷移制御
				case SYSTEM_RESET:
					//	認証成功していない ＆ 画面遷移要求がない → サービスの入口のアプリにする。
					if(!dispCntlr.login_status.isLogin && !isScreenTransition ) {
						//	現在表示している画面がTopの画面の場合は return = null
						if(dispCntlr.ex_service_status.getTopDispState() != this) {
							return dispCntlr.ex_service_status.getTopDispState();
						} else {
							return null;
						}
					}
					// falls through
				case RES_LOGOUT:
					// ログアウトが失敗の場合はisScreenTransitionをリセットする
					if((dispCntlr.login_status.isLogin) && (prm instanceof Boolean)) {
						Boolean isSuccess = (Boolean)prm;
						if (isSuccess == false) {
							isScreenTransition = false;
						}
					}
					// A failed logout clears the transition flag so that the logout button is
					// accepted again; on success the flag stays set until exit().
					return null;
				case EXTERNAL_SERVICE_STATE:
					//	認証成功していない場合一時停止画面の要求に従う。
					if(!dispCntlr.login_status.isLogin) {
						DispState topDispState = dispCntlr.ex_service_status.getTopDispState();
						//	既に準備画面を表示中の場合は遷移せず、準備画面を再初期化する
						if(topDispState == PREPARATION && this == PREPARATION) {
							dispCntlr.mPreparationScreen.init(dispCntlr.ex_service_status.isExServiceStopped());
							topDispState = null;
						}
						return topDispState;
					}
					break;
				default:
					Log.d("SCA","getNext:ignored event. [DispSt="+this
							+",Ev="+event
							+",isLogin="+dispCntlr.login_status.isLogin
							+",isRestrict="+dispCntlr.disp_status.isRestrict
							+",isStarted="+dispCntlr.ex_service_status.isAuthServiceStarted()
							+",isScreenTransition="+isScreenTransition
							+",loginRestrict="+dispCntlr.login_status.isServiceLogin
							+",oneshotMode="+dispCntlr.isOneshotMode()
							+",forceDisp="+dispCntlr.isForceDisp()
							+"]");
					break;
			}
			return null;
		}

		//遷移先の表示開始
		public void entry(DispController dispCntlr , Object prm){
		}

		//遷移元の表示終了(次遷移先への切り替え)
		public void exit(DispController dispCntlr , Object prm){
			// The order matters: the flag is cleared before the monitor is cancelled, so a monitor
			// that fires late does nothing.
			isScreenTransition = false;
			endTransitionMonitor(dispCntlr);
		}

		//遷移監視
		public void startTransitionMonitor(final DispController dispCntlr,long wait){
			// Any earlier pending monitor for this state is cancelled first, so only one delayed
			// check is ever queued per state.
			endTransitionMonitor(dispCntlr);
			runnable = new Runnable() {
				@Override
				public void run() {
					// 画面表示要求がなくなった場合、停止画面表示要求に従って画面を遷移する。
					if(isScreenTransition) {
						if(dispCntlr.login_status.isLogin) {
							Log.i("SCA","[]DispState.startTransitionMonitor[LOGIN_COMPLETE]");
							dispCntlr.setState(DispState.LOGIN_COMPLETE, null);
						} else {
							//	ログインしていない場合は画面遷移許可がない場合の条件
							if(dispCntlr.disp_status.isRestrict) {
								if(null != dispCntlr.login_status.mLoginInfo) {
									Log.i("SCA","[]DispState.startTransitionMonitor[LOGIN_FORCE_DISPLAY]");
									dispCntlr.setState(DispState.LOGIN_FORCE_DISPLAY, null);
								} else {
									int mode = dispCntlr.ex_service_status.getSuspendMode();
									// Mode 3 is the full suspend, which uses the preparation
									// screen; any other mode uses the normal suspend state.
									if(mode == 3) {
										Log.i("SCA","[]DispState.startTransitionMonitor[mode=full]");
										dispCntlr.setState(DispState.PREPARATION, null);
									} else {
										Log.i("SCA","[]DispState.startTransitionMonitor[mode=normal]");
										dispCntlr.setState(dispCntlr.ex_service_status.getNormalSuspendState(), null);
									}
								}
							} else {
								if(!dispCntlr.ex_service_status.isAuthServiceSuspend()
										&& dispCntlr.ex_service_status.isAuthServiceStarted()) {
									if(!dispCntlr.isForceDisp()) {
										Log.i("SCA","[]DispState.startTransitionMonitor[OKI_F]");
										dispCntlr.setState(DispState.LOGIN_COMPLETE, null);
									} else if(dispCntlr.isOneshotMode()) {
										//	ONESHOTで、アカウント選択されていない場合、PreparationScreenを表示する
										Log.i("SCA","[]DispState.startTransitionMonitor[oneshotMode]");
										dispCntlr.setState(DispState.PREPARATION, null);
									}else {
										if(dispCntlr.login_status.isServiceLogin) {
											//	通常時、停止画面表示要求の場合は画面遷移させるようにする
											if(dispCntlr.ex_service_status.isExServiceSuspend()) {
												Log.i("SCA","[]DispState.startTransitionMonitor[call ExSuspendScreen]");
												DispState suspendDestination;
												suspendDestination = dispCntlr.ex_service_status.getTopDispState();
												dispCntlr.setState(suspendDestination, null);
											}
										} else if(dispCntlr.login_status.isAppLogin
												|| dispCntlr.login_status.isFailure){
											//	再認証が必要な場合は、PreparationScreenを表示する
											Log.i("SCA","[]DispState.startTransitionMonitor[requiredReAuth]");
											dispCntlr.setState(DispState.PREPARATION, null);
										} else {
											//	それ以外は、ログイン開始画面を表示する
											Log.i("SCA","[]DispState.startTransitionMonitor[requiredAuth]");
											dispCntlr.setState(DispState.LOGIN_START, null);
										}
									}
								} else {
									// When the service is suspended or not started, no screen is
									// chosen and runnable is still cleared; a later monitor start
									// is needed to retry.
									dispCntlr.notifyAuthServiceStart();
									Log.i("SCA","[]DispState.startTransitionMonitor[notifyAuthServiceStart]");
								}
							}
						}
						runnable = null;
					}
				}
			};
			dispCntlr.mHandler.postDelayed(runnable, wait);
		}

		//遷移監視終了
		public void endTransitionMonitor(final DispController dispCntlr){
			// This is idempotent, so exit() and startTransitionMonitor can call it without
			// checking whether a monitor is pending.
			if(null != runnable) {
				dispCntlr.mHandler.removeCallbacks(runnable);
				runnable = null;
			}
		}

	}

}
