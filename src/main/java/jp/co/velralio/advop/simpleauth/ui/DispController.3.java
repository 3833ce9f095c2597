package jp.co.velralio.advop.simpleauth.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ViewSwitcher;
import jp.co.velralio.advop.simpleauth.framework.AuthApplication;
import jp.co.velralio.advop.simpleauth.framework.AuthServiceReceiver;
import jp.co.velralio.advop.simpleauth.ui.screen.AbstractAuthScreen;
import jp.co.velralio.advop.simpleauth.ui.screen.LoginCardScreen;
import jp.co.velralio.advop.simpleauth.ui.screen.LoginFailScreen;
import jp.co.velralio.advop.simpleauth.ui.screen.LoginManualScreen;
import jp.co.velralio.advop.simpleauth.ui.screen.LoginProcessingScreen;
import jp.co.velralio.advop.simpleauth.ui.screen.LogoutConfirmScreen;
import jp.co.velralio.advop.simpleauth.ui.screen.LogoutFailScreen;
import jp.co.velralio.advop.simpleauth.ui.screen.LogoutProcessingScreen;
import jp.co.velralio.advop.simpleauth.ui.screen.PreparationScreen;
import jp.co.velralio.advop.simpleauth.ui.screen.RegistConfirmScreen;
import jp.co.velralio.advop.simpleauth.ui.screen.RegistFailScreen;
import jp.co.velralio.advop.simpleauth.ui.screen.RegistProcessingScreen;
import jp.co.velralio.advop.simpleauth.ui.screen.RegistScreen;
import jp.co.velralio.advop.simpleauth.ui.screen.RegistSuccessScreen;
import jp.co.velralio.advop.simpleauth.ui.screen.WarningScreen;
import jp.co.velralio.isdk.sdkservice.panel.Buzzer;

public class DispController implements AuthApplication.IAuthEventReceiver {

    private static final String LOG_TAG = "SCA";

    View mRoot;
    private Context mContext;
    ViewSwitcher mScreen;
    private IAuthWinManager mAuthWinManager;

    private AbstractAuthScreen mAuthScreen = null;
    PreparationScreen mPreparationScreen;
    LoginCardScreen mLoginCardScreen;
    LoginManualScreen mLoginManualScreen;
    LoginProcessingScreen mLoginProcessingScreen;
    LoginFailScreen mLoginFailScreen;

    LogoutConfirmScreen mLogoutConfirmScreen;
    LogoutProcessingScreen mLogoutProcessingScreen;
    LogoutFailScreen mLogoutFailScreen;

    RegistScreen mRegistScreen;
    RegistProcessingScreen mRegistProcessingScreen;
    RegistSuccessScreen mRegistSuccessScreen;
    RegistFailScreen mRegistFailScreen;
    RegistConfirmScreen mRegistConfirmScreen;
    WarningScreen mWarningScreen;

    DispStatus disp_status;
    LoginStatus login_status;
    ExternalServiceStatus ex_service_status;
    Buzzer buzzer;

    public static enum AuthEvent {
        STATE_CHANGED, // 認証状態変化通知
        LOGIN_RESULT, // ログイン結果通知
        FORCE_DISP, // 強制認証画面表示要求
        AUTH_LOGIN_PRESSED, // 本体パネルの認証ボタン押
        AUTH_LOGOUT_PRESSED,// ログアウトボタン押下
        DIALOG_ACT_CLOSE, // <画面>[エラー]ダイアログ「close」押下
        DIALOG_ACT_CONTINUE, // <画面>「continue」押下
        DIALOG_ACT_CANCEL, // <画面>「cancel」押下
        DIALOG_ACT_LANG_CHANGE, // <画面>「change language」押下
        REGIST, // 認証訂正(カード登録)要求
        REGIST_RESULT, // カード登録結果通知
        REGIST_CONFIRM, // カード登録確認要求
        RESTRICT_AUTH_SCREEN, // 画面表示制限要求
        SYSTEM_RESET, // システムリセット
        EXTERNAL_SERVICE_STATE, // 外部サービスアプリ変化通知
        EXTERNAL_SERVICE_DEVICE_STATE, // 外部サービスアプリデバイス変化通知
        PROCESS_RESET, // プロセスリセット
        RES_LOGIN, // ログイン操作応答
        RES_LOGOUT, // ログアウト操作応答
        RES_LOGIN_CANCEL, // ログインキャンセル操作応答
        ONESHOT_STATE, // OneshotMode変化通知
        ONESHOT_REQ, // OneshotMode要求
        ONEHSOT_CANCEL, // OneshotMode停止要求
    }

    private enum AuthServiceState {
        STATE_INITIAL_WAIT("initial_wait"), // 初期化待ち
        STATE_LOGOUT("logout"), // ログアウト済み
        STATE_LOGIN_OPE("login_operating"), // ログイン動作中
        STATE_LOGIN("login"), // ログイン済み
        STATE_LOGOUT_OPE("logout_operating"), // ログアウト動作中
        STATE_LOGIN_RESTRICTED("login_restrict"), // ログイン制限中
        STATE_LOGOUT_CANCELING("logout_cancel"), // ログアウトキャンセル中
        STATE_LOGIN_CANCELING("login_cancel"); // ログインキャンセル中

        private final String val;

        private AuthServiceState(String val) {
            this.val = val;
        }

        /**
         * This is a linear search over all states. An unknown string, or null, gives null, and
         * every STATE_CHANGED handler treats a null prm as a case for the common handling.
         */
        public static AuthServiceState fromString(String val) {
            for (AuthServiceState state : AuthServiceState.values()) {
                if (state.val.equals(val)) {
                    return state;
                }
            }
            return null;
        }
    }

    public static enum DispState {

        // 表示抑止状態
        NOT_DISPLAYED {
            @Override
            public void entry(DispController ctl, Object prm) {
                // Leaving every screen clears the switcher and the window manager and drops
                // mAuthScreen. Code that runs later must null-check mAuthScreen, as LOGIN_MANUAL
                // does before closing the soft keyboard.
                ctl.mScreen.removeAllViews();
                ctl.mAuthWinManager.removeAll();
                ctl.mAuthScreen = null;
            }

            @Override
            public DispState getNext(DispController ctl, AuthEvent event,
                    Object prm) {
                // A null result throughout getNext means stay in the current state.
                DispState result = null;
                switch (event) {
                case STATE_CHANGED:
                    // A missing or non-AuthServiceState prm cannot be switched on, so it goes to
                    // the common handling.
                    if (null == prm || !(prm instanceof AuthServiceState)) {
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                        break;
                    }
                    AuthServiceState auth_state = (AuthServiceState) prm;
                    switch (auth_state) {
                    case STATE_INITIAL_WAIT:
                        // In initial wait the top screen is decided by the external service
                        // status, not by this state.
                        result = ctl.ex_service_status.getTopDispState();
                        break;
                    case STATE_LOGOUT:
                        Log.d(LOG_TAG, "getNext:ignored event. [DispSt=" + this
                                + ",Ev=" + event + ",St=" + auth_state.val + "]");
                        // A logout notice while nothing is shown is not a transition of its own.
                        // The top screen is still recomputed from the external service status.
                        result = ctl.ex_service_status.getTopDispState(); // 初期状態での処理外イベントは無視
                        break;
                    case STATE_LOGIN_OPE: // ログイン動作中
                        result = LOGIN_PROCESSING;
                        break;
                    case STATE_LOGIN:
                        Log.w(LOG_TAG, "getNext:unexpected event. [DispSt="
                                + this + ",Ev=" + event + ",St=" + auth_state.val + "]");
                        break;
                    case STATE_LOGOUT_OPE: // ログアウト動作中
                        result = LOGOUT_PROCESSING;
                        break;
                    case STATE_LOGIN_RESTRICTED:
                        break;
                    default:
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                        break;
                    }
                    break;
                case LOGIN_RESULT:
                    if (null == prm || !(prm instanceof Bundle)) {
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                        break;
                    }
                    boolean result_success = ((Bundle) prm)
                            .getBoolean("_RESULT");
                    // A failed login while hidden brings up the failure screen unless Oneshot
                    // restriction applies. A successful one leaves nothing to show.
                    if (!result_success && !ctl.isOneshotRestricted()) {
                        result = LOGIN_FAILED;
                    }
                    break;
                case REGIST:
                    // REGIST is handled even while hidden, so card registration can open without a
                    // login screen first.
                    result = REGIST_ROOT; // REGISTはNOT_DISPLAY状態でも処理する
                    break;
                case REGIST_RESULT:
                    Log.w(LOG_TAG, "getNext:unexpected event. [DispSt=" + this
                            + ",Ev=" + event + "]");
                    break;
                case RESTRICT_AUTH_SCREEN:
                    if (null == prm || !(prm instanceof Boolean)) {
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                        break;
                    }
                    boolean can_execute_job = (Boolean) prm;
                    if (!can_execute_job) {
                        // ジョブ禁止時：パネルOff通知済みで未ログイン、
                        // またはサービスログイン通知済みの場合のみ画面表示
                        if ((ctl.disp_status.isNotifiedPanelOff && !ctl.login_status.isLogin)
                                || ctl.disp_status.isNotifiedServiceLogin) {
                            result = ctl.ex_service_status.getTopDispState();
                        } else {
                            result = null;
                        }
                    } else {
                        result = null;
                    }
                    break;
                case EXTERNAL_SERVICE_STATE:
                    // External service changes do not bring up a screen while hidden. Other states
                    // decide on EXTERNAL_SERVICE_DEVICE_STATE instead.
                    result = null;
                    break;
                default:
                    result = super.getNext(ctl, event, prm); // 共通イベント処理
                    break;
                }
                return result;
            }

            @Override
            public void exit(DispController ctl, Object prm) {
                // 表示制限中・サービスログイン中は、OneshotModeまたは強制表示の場合のみ画面表示
                if (!ctl.disp_status.isRestrict
                        && !ctl.login_status.isServiceLogin) {
                    ctl.mAuthWinManager.show(ctl.mRoot); // 認証画面表示処理
                } else if (ctl.isOneshotMode() || ctl.isForceDisp()) {
                    ctl.mAuthWinManager.show(ctl.mRoot); // 認証画面表示処理
                }
                // The common exit runs whether or not the window was shown.
                super.exit(ctl, prm); // 共通終了処理
            }
        },
        PREPARATION {
            @Override
            public void entry(DispController ctl, Object prm) {
                // The preparation screen is told whether the external service has stopped, so it
                // can show that case.
                ctl.mPreparationScreen.init(ctl.ex_service_status
                        .isExServiceStopped());
                ctl.actFlipNextScreen(ctl.mScreen,
                        ctl.mPreparationScreen.createView());
                ctl.mAuthScreen = ctl.mPreparationScreen;
            }

            @Override
            public DispState getNext(DispController ctl, AuthEvent event,
                    Object prm) {
                DispState result = null;
                switch (event) {
                case STATE_CHANGED:
                    if (null == prm || !(prm instanceof AuthServiceState)) {
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                        break;
                    }
                    AuthServiceState auth_state = (AuthServiceState) prm;
                    switch (auth_state) {
                    case STATE_INITIAL_WAIT:
                    case STATE_LOGOUT:
                        // Initial wait and logout both resolve to whatever the external service
                        // status puts on top, which may be PREPARATION again.
                        result = ctl.ex_service_status.getTopDispState();
                        break;
                    case STATE_LOGIN_OPE:
                        // 発生しない想定
                        Log.w(LOG_TAG, "getNext:unexpected event. [DispSt="
                                + this + ",Ev=" + event + ",St=" + auth_state.val + "]");
                        result = LOGIN_PROCESSING;
                        break;
                    case STATE_LOGIN:
                        // 発生しない想定
                        Log.w(LOG_TAG, "getNext:unexpected event. [DispSt="
                                + this + ",Ev=" + event + ",St=" + auth_state.val + "]");
                        // A login reported during preparation hides the screen rather than staying
                        // on it.
                        result = NOT_DISPLAYED;
                        break;
                    case STATE_LOGOUT_OPE:
                        // 発生しない想定
                        Log.w(LOG_TAG, "getNext:unexpected event. [DispSt="
                                + this + ",Ev=" + event + ",St=" + auth_state.val + "]");
                        result = null;
                        break;
                    case STATE_LOGIN_RESTRICTED:
                        break;
                    default:
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                        break;
                    }
                    break;
                case DIALOG_ACT_CLOSE:
                    // A close press is acted on only once. Later presses during a transition go to
                    // the common handling.
                    if (!isScreenTransition) {
                        ctl.buzzer.play(0);
                        result = NOT_DISPLAYED;
                    } else {
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                    }
                    break;
                case RESTRICT_AUTH_SCREEN:
                    if (null == prm || !(prm instanceof Boolean)) {
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                        break;
                    }
                    boolean can_execute_job = (Boolean) prm;
                    if (can_execute_job) {
                        result = null;
                    } else {
                        DispState top_state = ctl.ex_service_status
                                .getTopDispState();
                        // This compares with PREPARATION so a restrict request never re-enters the
                        // same state.
                        if (top_state != PREPARATION) {
                            result = top_state;
                        } else {
                            result = null;
                        }
                    }
                    break;
                case SYSTEM_RESET:
                    Log.d(LOG_TAG, "getNext:ignored event. [DispSt=" + this
                            + ",Ev=" + event + "]");
                    result = null;
                    break;
                case DIALOG_ACT_LANG_CHANGE:
                    if (!isScreenTransition) {
                        ctl.buzzer.play(0);

                        // The language window is requested and the state is unchanged, because
                        // result stays null.
                        AuthServiceReceiver.sendAuthEvent(ctl.mContext,
                                "jp.co.velralio.isdk.sdkservice.panel.Language.OPEN_SELECT_WINDOW", null);
                    } else {
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                    }
                    break;
                case AUTH_LOGIN_PRESSED:
                    result = null;
                    break;
                case LOGIN_RESULT:
                case AUTH_LOGOUT_PRESSED:
                case REGIST:
                case REGIST_RESULT:
                    Log.w(LOG_TAG, "getNext:unexpected event. [DispSt=" + this
                            + ",Ev=" + event + "]");
                    result = null;
                    break;
                case EXTERNAL_SERVICE_DEVICE_STATE:
                    // 外部サービスの状態から表示する画面を再判定
                    DispState top_state = ctl.ex_service_status.getTopDispState();
                    // Recompute the screen from the device status and move only if it differs from
                    // the current one.
                    if(top_state != this){
                        result = top_state;
                    }else{
                        result = null;
                    }
                    break;
                default:
                    result = super.getNext(ctl, event, prm); // 共通イベント処理
                    break;
                }
                return result;
            }

        },
        LOGIN_PROCESSING {
            @Override
            public void entry(DispController ctl, Object prm) {
                // Clear this state's flag on every entry. Otherwise a cancel press from an earlier
                // pass through LOGIN_PROCESSING would leave it set, and later cancels would go to
                // the common handling instead of sending a request.
                isScreenTransition = false;
                ctl.actFlipNextScreen(ctl.mScreen,
                        ctl.mLoginProcessingScreen.createView());
                ctl.mAuthScreen = ctl.mLoginProcessingScreen;
                // The processing states LOGIN_PROCESSING, LOGOUT_PROCESSING and REGIST_PROCESSING
                // all start the transition monitor with the same value, 90000. Keep them equal
                // unless one flow really needs a different limit.
                this.startTransitionMonitor(ctl, 90000);
            }

            @Override
            public DispState getNext(DispController ctl, AuthEvent event,
                    Object prm) {
                DispState result = null;
                switch (event) {
                case STATE_CHANGED:
                    if (null == prm || !(prm instanceof AuthServiceState)) {
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                        break;
                    }
                    AuthServiceState auth_state = (AuthServiceState) prm;
                    switch (auth_state) {
                    case STATE_INITIAL_WAIT:
                        // 発生しない想定
                        Log.w(LOG_TAG, "getNext:unexpected event. [DispSt="
                                + this + ",Ev=" + event + ",St="
                                + auth_state.val + "]");
                        result = ctl.ex_service_status.getTopDispState();
                        break;
                    case STATE_LOGOUT:
                        // On STATE_LOGOUT the stored trigger decides the outcome. A cancelled
                        // login returns to the top screen, and a failed one shows the failure
                        // screen. Any other trigger logs a warning and stays.
                        if ("login_cancelled".equals(ctl.login_status.trigger)) {
                            result = ctl.ex_service_status.getTopDispState();
                        } else if ("login_failed".equals(ctl.login_status.trigger)) {
                            result = LOGIN_FAILED;
                        } else {
                            Log.w(LOG_TAG, "getNext:unexpected event. [DispSt="
                                    + this + ",Ev=" + event + ",St="
                                    + auth_state.val + "]");
                        }
                        break;
                    // LOGIN_OPE can arrive again after this state was entered on an earlier
                    // notice, so it is only logged.
                    case STATE_LOGIN_OPE: // ログイン動作中を受信後本状態に遷移前の場合、無視
                        Log.d(LOG_TAG, "getNext:ignored event. [DispSt="
                                + this + ",Ev=" + event + ",St="
                                + auth_state.val + "]");
                        break;
                    case STATE_LOGIN:
                        // Reaching login completes the flow and the screen closes.
                        result = NOT_DISPLAYED;
                        break;
                    case STATE_LOGOUT_OPE:
                        // 発生しない想定
                        Log.w(LOG_TAG, "getNext:unexpected event. [DispSt="
                                + this + ",Ev=" + event + ",St="
                                + auth_state.val + "]");
                        result = null;
                        break;
                    case STATE_LOGIN_RESTRICTED:
                        break;
                    default:
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                        break;
                    }
                    break;
                case LOGIN_RESULT:
                    if (null == prm || !(prm instanceof Bundle)) {
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                        break;
                    }
                    boolean result_success = ((Bundle) prm)
                            .getBoolean("_RESULT");
                    // A success closes the screen. A failure shows the failure screen unless
                    // Oneshot restriction applies, in which case the state stays.
                    if (result_success) {
                        result = NOT_DISPLAYED;
                    } else {
                        if (!ctl.isOneshotRestricted()) {
                            result = LOGIN_FAILED;
                        }
                    }
                    break;
                case AUTH_LOGIN_PRESSED:
                case SYSTEM_RESET:
                    Log.d(LOG_TAG, "getNext:ignored event. [DispSt=" + this
                            + ",Ev=" + event + "]");
                    result = null;
                    break;
                case DIALOG_ACT_CANCEL:
                    if (!isScreenTransition) {
                        // Set the flag before sending the cancel request. A second cancel press
                        // while the first is pending then goes to the common handling and does not
                        // send REQ_CANCEL_LOGIN twice. The flag is cleared only by entering this
                        // state again.
                        isScreenTransition = true;
                        ctl.buzzer.play(0);
                        AuthServiceReceiver.sendAuthEvent(ctl.mContext,
                                "jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_CANCEL_LOGIN", null);
                    } else {
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                    }
                    break;
                case AUTH_LOGOUT_PRESSED:
                case REGIST_RESULT:
                    Log.w(LOG_TAG, "getNext:unexpected event. [DispSt=" + this
                            + ",Ev=" + event + "]");
                    result = null;
                    break;
                // Restrict requests cannot interrupt a login in progress.
                case RESTRICT_AUTH_SCREEN:
                    result = null;
                    break;
                default:
                    result = super.getNext(ctl, event, prm); // 共通イベント処理
                    break;
                }
                return result;
            }

        },

        LOGIN_CARD {
            @Override
            public void entry(DispController ctl, Object prm) {
                isScreenTransition = false;
                // The card screen is built from the current input and device readiness plus the
                // Oneshot mode, so re-entering it refreshes these values.
                ctl.mLoginCardScreen.init(
                        ctl.ex_service_status.isLoginInput(),
                        ctl.ex_service_status.isCardReady(),
                        ctl.ex_service_status.isSmartDeviceReady(),
                        ctl.isOneshotMode());
                ctl.actFlipNextScreen(ctl.mScreen,
                        ctl.mLoginCardScreen.createView());
                ctl.mAuthScreen = ctl.mLoginCardScreen;
                // AUTH_SCREEN_READY is not sent when the screen comes up in Oneshot mode.
                if (ctl.isOneshotMode()) { // Oneshotログイン中からのログイン入力画面遷移の場合
                    Log.d(LOG_TAG,
                            "skipping AUTH_SCREEN_READY because of Oneshot Login Mode");
                } else {
                    ctl.notifyAuthScreenReady();
                }
            }

            @Override
            public DispState getNext(DispController ctl, AuthEvent event,
                    Object prm) {
                DispState result = null;
                switch (event) {
                case STATE_CHANGED:
                    if (null == prm || !(prm instanceof AuthServiceState)) {
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                        break;
                    }
                    AuthServiceState auth_state = (AuthServiceState) prm;
                    switch (auth_state) {
                    case STATE_INITIAL_WAIT:
                        result = ctl.ex_service_status.getTopDispState();
                        break;
                    case STATE_LOGOUT:
                        Log.d(LOG_TAG, "getNext:ignored event. [DispSt=" + this
                                + ",Ev=" + event + ",St=" + auth_state.val + "]");
                        break;
                    case STATE_LOGIN_OPE:
                        result = LOGIN_PROCESSING;
                        break;
                    case STATE_LOGIN:
                        Log.w(LOG_TAG, "getNext:unexpected event. [DispSt="
                                + this + ",Ev=" + event + ",St=" + auth_state.val + "]");
                        result = NOT_DISPLAYED;
                        break;
                    case STATE_LOGOUT_OPE:
                        // A logout while the login screen is open is expected only in Oneshot
                        // mode, where the screen follows it to logout processing. Otherwise the
                        // state stays.
                        if (ctl.isOneshotMode()) { // OneshotLoginModeでのログイン画面だったらログアウト
                            result = LOGOUT_PROCESSING;
                        } else {
                            Log.w(LOG_TAG, "getNext:unexpected event. [DispSt="
                                    + this + ",Ev=" + event + ",St="
                                    + auth_state.val + "]");
                        }
                        break;
                    case STATE_LOGIN_RESTRICTED:
                        break;
                    default:
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                        break;
                    }
                    break;
                case DIALOG_ACT_CLOSE:
                    if (!isScreenTransition) {
                        ctl.buzzer.play(0);
                        // Oneshot and forced display are each cancelled with the service app
                        // before hiding, so it does not keep requesting the screen.
                        if (ctl.isOneshotMode()) { // OneshotLoginModeの時のみOneshotキャンセル要求
                            ctl.requestOneshotLoginCancel(); // サービスアプリに通知
                        }
                        if (ctl.isForceDisp()) {
                            ctl.requestForceDispCancel(); // サービスアプリに強制表示キャンセル通知
                        }
                        result = NOT_DISPLAYED;
                    } else {
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                    }
                    break;
                case DIALOG_ACT_CONTINUE:
                    if (!isScreenTransition) {
                        ctl.buzzer.play(0);
                        // Continue on the card screen switches to manual entry.
                        result = LOGIN_MANUAL;
                    } else {
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                    }
                    break;
                case REGIST:
                    result = REGIST_ROOT;
                    break;
                case DIALOG_ACT_LANG_CHANGE:
                    if (!isScreenTransition) {
                        ctl.buzzer.play(0);

                        AuthServiceReceiver.sendAuthEvent(ctl.mContext,
                                "jp.co.velralio.isdk.sdkservice.panel.Language.OPEN_SELECT_WINDOW", null);
                    } else {
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                    }
                    break;
                case AUTH_LOGIN_PRESSED:
                case SYSTEM_RESET:
                    Log.d(LOG_TAG, "getNext:ignored event. [DispSt=" + this
                            + ",Ev=" + event + "]");
                    result = null;
                    break;
                case REGIST_RESULT:
                    Log.w(LOG_TAG, "getNext:unexpected event. [DispSt=" + this
                            + ",Ev=" + event + "]");
                    result = null;
                    break;
                case RESTRICT_AUTH_SCREEN:
                    if (null == prm || !(prm instanceof Boolean)) {
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                        break;
                    }
                    boolean can_execute_job = (Boolean) prm;
                    if (can_execute_job) {
                        result = null;
                    } else {
                        DispState top_state = ctl.ex_service_status
                                .getTopDispState();
                        // When jobs are blocked, move only if the top screen differs from this
                        // one.
                        if (top_state != this) {
                            result = top_state;
                        } else {
                            result = null;
                        }
                    }
                    break;
                case EXTERNAL_SERVICE_DEVICE_STATE:
                    // 外部サービスの状態から表示する画面を再判定
                    DispState top_state = ctl.ex_service_status.getTopDispState();
                    result = top_state;
                    break;
                default:
                    result = super.getNext(ctl, event, prm); // 共通イベント処理
                    break;
                }
                return result;
            }
        },

        LOGIN_MANUAL {
            @Override
            public void entry(DispController ctl, Object prm) {
                isScreenTransition = false;
                // The manual screen needs the Oneshot mode to set up its layout.
                ctl.mLoginManualScreen.init(ctl.isOneshotMode());
                ctl.actFlipNextScreen(ctl.mScreen,
                        ctl.mLoginManualScreen.createView());
                ctl.mAuthScreen = ctl.mLoginManualScreen;
            }

            @Override
            public DispState getNext(DispController ctl, AuthEvent event,
                    Object prm) {
                DispState result = null;
                switch (event) {
                case STATE_CHANGED:
                    if (null == prm || !(prm instanceof AuthServiceState)) {
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                        break;
                    }
                    AuthServiceState auth_state = (AuthServiceState) prm;
                    switch (auth_state) {
                    case STATE_INITIAL_WAIT:
                        result = ctl.ex_service_status.getTopDispState();
                        break;
                    case STATE_LOGOUT:
                        Log.d(LOG_TAG, "getNext:ignored event. [DispSt=" + this
                                + ",Ev=" + event + ",St=" + auth_state.val + "]");
                        break;
                    case STATE_LOGIN_OPE:
                        result = LOGIN_PROCESSING;
                        break;
                    case STATE_LOGIN:
                        Log.w(LOG_TAG, "getNext:unexpected event. [DispSt="
                                + this + ",Ev=" + event + ",St=" + auth_state.val + "]");
                        result = NOT_DISPLAYED;
                        break;
                    case STATE_LOGOUT_OPE:
                        if (ctl.isOneshotMode()) { // OneshotLoginModeでのログイン画面だったらログアウト
                            result = LOGOUT_PROCESSING;
                        } else {
                            Log.w(LOG_TAG, "getNext:unexpected event. [DispSt="
                                    + this + ",Ev=" + event + ",St="
                                    + auth_state.val + "]");
                        }
                        break;
                    case STATE_LOGIN_RESTRICTED:
                        break;
                    default:
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                        break;
                    }
                    break;
                case DIALOG_ACT_CLOSE:
                    if (!isScreenTransition) {
                        ctl.buzzer.play(0);
                        if (ctl.isOneshotMode()) { // OneshotLoginModeの時のみOneshotキャンセル要求
                            ctl.requestOneshotLoginCancel(); // サービスアプリに通知
                        }
                        if (ctl.isForceDisp()) {
                            ctl.requestForceDispCancel(); // サービスアプリに強制表示キャンセル通知
                        }
                        result = NOT_DISPLAYED;
                    } else {
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                    }
                    break;
                case DIALOG_ACT_CONTINUE:
                    if (!isScreenTransition) {
                        ctl.buzzer.play(0);
                        // The state stays on the manual screen after a login request. The response
                        // arrives as RES_LOGIN, and a later STATE_CHANGED moves to processing.
                        ctl.requestLogin(this, prm);
                        result = null;
                    } else {
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                    }
                    break;
                case REGIST:
                    result = REGIST_ROOT;
                    break;
                case DIALOG_ACT_LANG_CHANGE:
                    if (!isScreenTransition) {
                        ctl.buzzer.play(0);

                        AuthServiceReceiver.sendAuthEvent(ctl.mContext,
                                "jp.co.velralio.isdk.sdkservice.panel.Language.OPEN_SELECT_WINDOW", null);
                    } else {
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                    }
                    break;
                case AUTH_LOGIN_PRESSED:
                    Log.d(LOG_TAG, "getNext:ignored event. [DispSt=" + this
                            + ",Ev=" + event + "]"); // 画面操作中はボタン操作無視
                    result = null;
                    break;
                case RES_LOGIN:
                    // A refused login response clears the flag so the user can press continue
                    // again. An accepted response leaves it as it is. A non-Boolean prm leaves the
                    // state unchanged without using the common handling.
                    if (prm instanceof Boolean) {
                        Boolean loginResponse = (Boolean) prm;
                        if (!loginResponse) {
                            isScreenTransition = false;
                        }
                        result = null;
                    }
                    break;
                case LOGIN_RESULT:
                case REGIST_RESULT:
                    Log.w(LOG_TAG, "getNext:unexpected event. [DispSt=" + this
                            + ",Ev=" + event + "]");
                    result = null;
                    break;
                case RESTRICT_AUTH_SCREEN:
                    if (null == prm || !(prm instanceof Boolean)) {
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                        break;
                    }
                    boolean can_execute_job = (Boolean) prm;
                    if (can_execute_job) {
                        // When jobs are allowed, only the soft keyboard is closed and the screen
                        // stays. Both references are checked because they can be null after
                        // NOT_DISPLAYED has been entered.
                        if(null!= ctl.mAuthScreen && null!= ctl.mScreen){
                            ctl.mAuthScreen.closeSkb(ctl.mScreen
                                    .getCurrentView());
                        }else{
                            Log.d(LOG_TAG, "getNext:ignored event. [DispSt=" + this
                                    + ",Ev=" + event + "]");
                        }
                        result = null;
                    } else {
                        DispState top_state = ctl.ex_service_status
                                .getTopDispState();
                        if (top_state != this) {
                            result = top_state;
                        } else {
                            result = null;
                        }
                    }
                    break;
                default:
                    result = super.getNext(ctl, event, prm); // 共通イベント処理
                    break;
                }
                return result;
            }

        },

        LOGIN_FAILED {
            @Override
            public void entry(DispController ctl, Object prm) {
                isScreenTransition = false;
                // In Oneshot mode the failure screen shows errorCodeOneshot instead of errorCode.
                if (ctl.isOneshotMode()) { // Oneshotに応じて表示するエラー変更
                    ctl.mLoginFailScreen.init(ctl.login_status.errorCodeOneshot);
                } else {
                    ctl.mLoginFailScreen.init(ctl.login_status.errorCode);
                }
                ctl.actFlipNextScreen(ctl.mScreen,
                        ctl.mLoginFailScreen.createView());
                ctl.mAuthScreen = ctl.mLoginFailScreen;
            }

            @Override
            public DispState getNext(DispController ctl, AuthEvent event,
                    Object prm) {
                DispState result = null;
                switch (event) {
                case STATE_CHANGED:
                    if (null == prm || !(prm instanceof AuthServiceState)) {
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                        break;
                    }
                    AuthServiceState auth_state = (AuthServiceState) prm;
                    switch (auth_state) {
                    case STATE_INITIAL_WAIT:
                        result = ctl.ex_service_status.getTopDispState();
                        break;
                    case STATE_LOGOUT:
                        Log.d(LOG_TAG, "getNext:ignored event. [DispSt=" + this
                                + ",Ev=" + event + ",St=" + auth_state.val + "]"); // 現在の状態は変化なし
                        break;
                    case STATE_LOGIN_OPE:
                        result = LOGIN_PROCESSING;
                        break;
                    case STATE_LOGIN:
                        // 発生しない想定
                        Log.w(LOG_TAG, "getNext:unexpected event. [DispSt="
                                + this + ",Ev=" + event + ",St=" + auth_state.val + "]");
                        result = NOT_DISPLAYED;
                        break;
                    case STATE_LOGOUT_OPE:
                        // 発生しない想定
                        Log.w(LOG_TAG, "getNext:unexpected event. [DispSt="
                                + this + ",Ev=" + event + ",St=" + auth_state.val + "]");
                        result = null;
                        break;
                    case STATE_LOGIN_RESTRICTED:
                        break;
                    default:
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                        break;
                    }
                    break;
                case LOGIN_RESULT:
                case REGIST:
                case AUTH_LOGOUT_PRESSED:
                case REGIST_RESULT:
                    Log.w(LOG_TAG, "getNext:unexpected event. [DispSt=" + this
                            + ",Ev=" + event + "]");
                    result = null;
                    break;
                case AUTH_LOGIN_PRESSED:
                    Log.d(LOG_TAG, "getNext:ignored event. [DispSt=" + this
                            + ",Ev=" + event + "]");
                    result = null;
                    break;
                case DIALOG_ACT_CONTINUE:
                    if (!isScreenTransition) {
                        ctl.buzzer.play(0);
                        // Continue after a failure returns to whatever the external service status
                        // puts on top.
                        DispState top_state = ctl.ex_service_status
                                .getTopDispState();
                        result = top_state;
                        break;
                    }
                    // 画面遷移中は次のcaseの判定に続く
                case RESTRICT_AUTH_SCREEN:
                    if (null == prm || !(prm instanceof Boolean)) {
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                        break;
                    }
                    boolean can_execute_job = (Boolean) prm;
                    if (can_execute_job) {
                        result = null;
                    } else {
                        result = ctl.ex_service_status.getTopDispState();
                    }
                    break;
                default:
                    result = super.getNext(ctl, event, prm); // 共通イベント処理
                    break;
                }
                return result;
            }

        },

        LOGOUT_CONFIRM {
            @Override
            public void entry(DispController ctl, Object prm) {
                // The logout screens use the variant that also reads out the new view, unlike the
                // login and registration screens.
                ctl.actFlipNextScreenAndRead(ctl.mScreen, ctl.mLogoutConfirmScreen.createView());
                ctl.mAuthScreen = ctl.mLogoutConfirmScreen;
            }

            @Override
            public DispState getNext(DispController ctl, AuthEvent event,
                    Object prm) {
                DispState result = null;
                switch (event) {
                case STATE_CHANGED:
                    if (null == prm || !(prm instanceof AuthServiceState)) {
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                        break;
                    }
                    AuthServiceState auth_state = (AuthServiceState) prm;
                    switch (auth_state) {
                    case STATE_INITIAL_WAIT:
                        result = ctl.ex_service_status.getTopDispState();
                        break;
                    case STATE_LOGOUT:
                        // 発生しない想定
                        Log.w(LOG_TAG, "getNext:unexpected event. [DispSt=" + this + ",Ev=" + event + ",St=" + auth_state.val + "]");
                        // A logout notice on the confirm screen is not expected, but it is
                        // recovered by returning to the top screen.
                        result = ctl.ex_service_status.getTopDispState();
                        break;
                    case STATE_LOGIN_OPE:
                        // 発生しない想定
                        Log.w(LOG_TAG, "getNext:unexpected event. [DispSt=" + this + ",Ev=" + event + ",St=" + auth_state.val + "]");
                        result = null;
                        break;
                    case STATE_LOGIN:
                        Log.d(LOG_TAG, "getNext:ignored event. [DispSt=" + this + ",Ev=" + event + ",St=" + auth_state.val + "]");
                        result = null;
                        break;
                    case STATE_LOGOUT_OPE:
                        result = LOGOUT_PROCESSING;
                        break;
                    case STATE_LOGIN_RESTRICTED:
                        result = null;
                        break;
                    default:
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                        break;
                    }
                    break;
                case LOGIN_RESULT:
                case REGIST:
                case AUTH_LOGIN_PRESSED:
                case REGIST_RESULT:
                    Log.w(LOG_TAG, "getNext:unexpected event. [DispSt=" + this + ",Ev=" + event + "]");
                    result = null;
                    break;
                case AUTH_LOGOUT_PRESSED:
                case SYSTEM_RESET:
                case EXTERNAL_SERVICE_STATE:
                    Log.d(LOG_TAG, "getNext:ignored event. [DispSt=" + this + ",Ev=" + event + "]");
                    result = null;
                    break;
                case RESTRICT_AUTH_SCREEN:
                    result = null;
                    break;
                case DIALOG_ACT_CONTINUE:
                    if (!isScreenTransition) {
                        ctl.buzzer.play(0);
                        // The state stays after a logout request. RES_LOGOUT reports whether the
                        // request was taken, and STATE_LOGOUT_OPE moves to processing.
                        ctl.requestLogout(this, prm);
                        result = null;
                    } else {
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                    }
                    break;
                case DIALOG_ACT_CANCEL:
                    if (!isScreenTransition) {
                        ctl.buzzer.play(0);
                        // In Oneshot mode cancelling goes back to the default login screen, and
                        // otherwise the screen is hidden.
                        result = ctl.isOneshotMode() ? ctl.getDefaultLoginScreen() : NOT_DISPLAYED;
                    } else {
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                    }
                    break;
                case RES_LOGOUT:
                    // A refused logout clears the flag so continue can be pressed again. A
                    // non-Boolean prm leaves the state unchanged.
                    if (prm instanceof Boolean) {
                        Boolean logoutResponse = (Boolean) prm;
                        if (!logoutResponse) {
                            isScreenTransition = false;
                        }
                        result = null;
                    }
                    break;
                default:
                    result = super.getNext(ctl, event, prm); // 共通イベント処理
                    break;
                }
                return result;
            }

        },

        LOGOUT_PROCESSING {
            @Override
            public void entry(DispController ctl, Object prm) {
                ctl.actFlipNextScreenAndRead(ctl.mScreen, ctl.mLogoutProcessingScreen.createView());
                ctl.mAuthScreen = ctl.mLogoutProcessingScreen;
                this.startTransitionMonitor(ctl, 90000);
            }

            @Override
            public DispState getNext(DispController ctl, AuthEvent event,
                    Object prm) {
                DispState result = null;
                switch (event) {
                case STATE_CHANGED:
                    if (null == prm || !(prm instanceof AuthServiceState)) {
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                        break;
                    }
                    AuthServiceState auth_state = (AuthServiceState) prm;
                    switch (auth_state) {
                    case STATE_INITIAL_WAIT:
                        // 発生しない想定
                        Log.w(LOG_TAG, "getNext:unexpected event. [DispSt=" + this + ",Ev=" + event + ",St=" + auth_state.val + "]");
                        result = ctl.ex_service_status.getTopDispState();
                        break;
                    case STATE_LOGOUT:
                        result = ctl.ex_service_status.getTopDispState();
                        break;
                    case STATE_LOGIN_OPE:
                        // 発生しない想定
                        Log.w(LOG_TAG, "getNext:unexpected event. [DispSt=" + this + ",Ev=" + event + ",St=" + auth_state.val + "]");
                        result = null;
                        break;
                    case STATE_LOGIN:
                        // Returning to login while logging out means failure only when the trigger
                        // says logout_failed. Any other trigger is logged and the state stays.
                        if ("logout_failed".equals(ctl.login_status.trigger)) {
                            result = LOGOUT_FAILED;
                        } else {
                            Log.w(LOG_TAG, "getNext:unexpected event. [DispSt=" + this + ",Ev=" + event + ",St=" + auth_state.val + "]");
                            result = null;
                        }
                        break;
                    case STATE_LOGOUT_OPE:
                        Log.d(LOG_TAG, "getNext:ignored event. [DispSt=" + this + ",Ev=" + event + ",St=" + auth_state.val + "]");
                        result = null;
                        break;
                    case STATE_LOGIN_RESTRICTED:
                        result = null;
                        break;
                    default:
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                        break;
                    }
                    break;
                case LOGIN_RESULT:
                case AUTH_LOGIN_PRESSED:
                case REGIST:
                case REGIST_RESULT:
                    Log.w(LOG_TAG, "getNext:unexpected event. [DispSt=" + this
                            + ",Ev=" + event + "]");
                    result = null;
                    break;
                case AUTH_LOGOUT_PRESSED:
                case SYSTEM_RESET:
                case EXTERNAL_SERVICE_STATE:
                    Log.d(LOG_TAG, "getNext:ignored event. [DispSt=" + this
                            + ",Ev=" + event + "]"); // ログアウト処理中状態にそぐわない処理無視
                    result = null;
                    break;
                case RESTRICT_AUTH_SCREEN:
                    result = null;
                    break;
                default:
                    result = super.getNext(ctl, event, prm); // 共通イベント処理
                    break;
                }
                return result;
            }

        },

        LOGOUT_FAILED {
            @Override
            public void entry(DispController ctl, Object prm) {
                ctl.actFlipNextScreenAndRead(ctl.mScreen, ctl.mLogoutFailScreen.createView());
                ctl.mAuthScreen = ctl.mLogoutFailScreen;
            }

            @Override
            public DispState getNext(DispController ctl, AuthEvent event,
                    Object prm) {
                DispState result = null;
                switch (event) {
                case STATE_CHANGED:
                    if (null == prm || !(prm instanceof AuthServiceState)) {
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                        break;
                    }
                    AuthServiceState auth_state = (AuthServiceState) prm;
                    switch (auth_state) {
                    case STATE_INITIAL_WAIT:
                        result = ctl.ex_service_status.getTopDispState();
                        break;
                    case STATE_LOGOUT:
                        Log.w(LOG_TAG, "getNext:unexpected event. [DispSt=" + this + ",Ev=" + event + ",St=" + auth_state.val + "]");
                        result = ctl.ex_service_status.getTopDispState();
                        break;
                    case STATE_LOGIN_OPE:
                        Log.w(LOG_TAG, "getNext:unexpected event. [DispSt=" + this + ",Ev=" + event + ",St=" + auth_state.val + "]"); // 発生しない
                        result = null;
                        break;
                    case STATE_LOGIN:
                        Log.d(LOG_TAG, "getNext:ignored event. [DispSt=" + this + ",Ev=" + event + ",St=" + auth_state.val + "]");
                        result = null;
                        break;
                    case STATE_LOGOUT_OPE:
                        result = LOGOUT_PROCESSING;
                        break;
                    case STATE_LOGIN_RESTRICTED:
                        result = null;
                        break;
                    default:
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                        break;
                    }
                    break;
                case LOGIN_RESULT:
                case AUTH_LOGIN_PRESSED:
                case REGIST:
                case REGIST_RESULT:
                    Log.w(LOG_TAG, "getNext:unexpected event. [DispSt=" + this + ",Ev=" + event + "]");
                    result = null;
                    break;
                case DIALOG_ACT_CONTINUE:
                    if (!isScreenTransition) {
                        ctl.buzzer.play(0);
                        // In Oneshot mode the user goes back to the default login screen, and
                        // otherwise the screen is hidden.
                        result = ctl.isOneshotMode() ? ctl.getDefaultLoginScreen() : NOT_DISPLAYED;
                    } else {
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                    }
                    break;
                case RESTRICT_AUTH_SCREEN:
                    result = null;
                    break;
                case SYSTEM_RESET:
                case EXTERNAL_SERVICE_STATE:
                    Log.d(LOG_TAG, "getNext:ignored event. [DispSt=" + this + ",Ev=" + event + "]"); // 画面にエラー表示のみを行う
                    result = null;
                    break;
                default:
                    result = super.getNext(ctl, event, prm); // 共通イベント処理
                    break;
                }
                return result;
            }

        },

        REGIST_ROOT {
            @Override
            public void entry(DispController ctl, Object prm) {
                // init runs only with a RegistInfo, so entering without one shows the registration
                // screen with whatever it last held.
                if (null != prm && prm instanceof RegistInfo) {
                    ctl.mRegistScreen.init((RegistInfo) prm);
                }
                ctl.actFlipNextScreen(ctl.mScreen, ctl.mRegistScreen.createView());
                ctl.mAuthScreen = ctl.mRegistScreen;
            }

            @Override
            public DispState getNext(DispController ctl, AuthEvent event,
                    Object prm) {
                DispState result = null;
                switch (event) {
                case STATE_CHANGED:
                    if (null == prm || !(prm instanceof AuthServiceState)) {
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                        break;
                    }
                    AuthServiceState auth_state = (AuthServiceState) prm;
                    switch (auth_state) {
                    case STATE_INITIAL_WAIT:
                        result = ctl.ex_service_status.getTopDispState();
                        break;
                    case STATE_LOGOUT:
                        Log.d(LOG_TAG, "getNext:ignored event. [DispSt=" + this + ",Ev=" + event + ",St=" + auth_state.val + "]");
                        break;
                    case STATE_LOGIN_OPE:
                        result = LOGIN_PROCESSING;
                        break;
                    case STATE_LOGIN:
                        // 発生しない想定
                        Log.w(LOG_TAG, "getNext:unexpected event. [DispSt=" + this + ",Ev=" + event + ",St=" + auth_state.val + "]");
                        result = NOT_DISPLAYED;
                        break;
                    case STATE_LOGOUT_OPE:
                        Log.w(LOG_TAG, "getNext:unexpected event. [DispSt=" + this + ",Ev=" + event + ",St=" + auth_state.val + "]");
                        break;
                    case STATE_LOGIN_RESTRICTED:
                        break;
                    default:
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                        break;
                    }
                    break;
                case DIALOG_ACT_CANCEL:
                    if (!isScreenTransition) {
                        ctl.buzzer.play(0);
                        result = ctl.ex_service_status.getTopDispState();
                        break;
                    }
                    // 画面遷移中は次のcaseの判定に続く
                case DIALOG_ACT_CONTINUE:
                    if (!isScreenTransition) {
                        ctl.buzzer.play(0);
                        // Precondition: prm must be a non-null RegistInfo when continue is pressed
                        // on this screen. Its fields are read without checks, so any other value
                        // fails here before the intent is sent.
                        RegistInfo input_prm = (RegistInfo) prm;
                        // The user id and password go into the intent extras in plain form for the
                        // logic side to consume.
                        Intent intent = new Intent("jp.co.velralio.advop.simpleauth.logic.REQ_AUTO_REGIST");
                        intent.putExtra("_SUPPORT_TYPE", input_prm.supportType);
                        intent.putExtra("_CARD_ID", input_prm.cardId);
                        intent.putExtra("_USER_ID", input_prm.userId);
                        intent.putExtra("_PASSWORD", input_prm.password);
                        ctl.sendLogicEvent(intent);
                        result = REGIST_PROCESSING;
                        break;
                    }
                    // 画面遷移中は次のcaseの判定に続く
                case REGIST:
                case RESTRICT_AUTH_SCREEN:
                    if (null == prm || !(prm instanceof Boolean)) {
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                        break;
                    }
                    boolean can_execute_job = (Boolean) prm;
                    if (can_execute_job) {
                        result = null;
                    } else {
                        result = ctl.ex_service_status.getTopDispState();
                    }
                    break;
                case LOGIN_RESULT:
                case AUTH_LOGOUT_PRESSED:
                case REGIST_RESULT:
                    Log.w(LOG_TAG, "getNext:unexpected event. [DispSt=" + this + ",Ev=" + event + "]");
                    break;
                case AUTH_LOGIN_PRESSED:
                    Log.d(LOG_TAG, "getNext:ignored event. [DispSt=" + this + ",Ev=" + event + "]");
                    break;
                default:
                    result = super.getNext(ctl, event, prm); // 共通イベント処理
                    break;
                }
                return result;
            }

        },

        REGIST_PROCESSING {
            @Override
            public void entry(DispController ctl, Object prm) {
                // prm is cast without a type check. A null prm is passed to init as null, but any
                // non-RegistInfo object throws ClassCastException, so callers must pass a
                // RegistInfo or null.
                ctl.mRegistProcessingScreen.init((RegistInfo) prm);
                ctl.actFlipNextScreen(ctl.mScreen, ctl.mRegistProcessingScreen.createView());
                // The monitor starts before mAuthScreen is assigned. Here the order differs from
                // the other processing states, where the screen is assigned first.
                this.startTransitionMonitor(ctl, 90000);
                ctl.mAuthScreen = ctl.mRegistProcessingScreen;
            }

            @Override
            public DispState getNext(DispController ctl, AuthEvent event,
                    Object prm) {
                DispState result = null;
                switch (event) {
                case STATE_CHANGED:
                    if (null == prm || !(prm instanceof AuthServiceState)) {
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                        break;
                    }
                    AuthServiceState auth_state = (AuthServiceState) prm;
                    switch (auth_state) {
                    case STATE_INITIAL_WAIT:
                        result = ctl.ex_service_status.getTopDispState();
                        break;
                    case STATE_LOGOUT:
                        Log.d(LOG_TAG, "getNext:ignored event. [DispSt=" + this + ",Ev=" + event + ",St=" + auth_state.val + "]");
                        break;
                    case STATE_LOGIN_OPE:
                        result = LOGIN_PROCESSING;
                        break;
                    case STATE_LOGIN:
                        // 発生しない想定
                        Log.w(LOG_TAG, "getNext:unexpected event. [DispSt=" + this + ",Ev=" + event + ",St=" + auth_state.val + "]");
                        result = NOT_DISPLAYED;
                        break;
                    case STATE_LOGOUT_OPE:
                        Log.w(LOG_TAG, "getNext:unexpected event. [DispSt=" + this + ",Ev=" + event + ",St=" + auth_state.val + "]"); // 発生しない
                        break;
                    case STATE_LOGIN_RESTRICTED:
                        break;
                    default:
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                        break;
                    }
                    break;
                case REGIST:
                case RESTRICT_AUTH_SCREEN:
                    if (null == prm || !(prm instanceof Boolean)) {
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                        break;
                    }
                    boolean can_execute_job = (Boolean) prm;
                    if (can_execute_job) {
                        result = null;
                    } else {
                        result = ctl.ex_service_status.getTopDispState();
                    }
                    break;
                // A confirmation request from the logic side moves to the confirm screen. It
                // carries prm, which REGIST_CONFIRM.entry uses only if it is a RegistInfo.
                case REGIST_CONFIRM:
                    result = REGIST_CONFIRM;
                    break;
                case AUTH_LOGIN_PRESSED:
                    Log.d(LOG_TAG, "getNext:ignored event. [DispSt=" + this + ",Ev=" + event + "]");
                    break;
                case LOGIN_RESULT:
                case AUTH_LOGOUT_PRESSED:
                    Log.w(LOG_TAG, "getNext:unexpected event. [DispSt=" + this + ",Ev=" + event + "]");
                    break;
                default:
                    result = super.getNext(ctl, event, prm); // 共通イベント処理
                    break;
                }
                return result;
            }

        },

        REGIST_SUCCESS {
            @Override
            public void entry(DispController ctl, Object prm) {
                // init runs only with a RegistResult, otherwise the screen keeps its previous
                // content.
                if (null != prm && prm instanceof RegistResult) {
                    ctl.mRegistSuccessScreen.init((RegistResult) prm);
                }
                ctl.actFlipNextScreen(ctl.mScreen, ctl.mRegistSuccessScreen.createView());
                ctl.mAuthScreen = ctl.mRegistSuccessScreen;
            }

            @Override
            public DispState getNext(DispController ctl, AuthEvent event,
                    Object prm) {
                DispState result = null;
                switch (event) {
                case STATE_CHANGED:
                    if (null == prm || !(prm instanceof AuthServiceState)) {
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                        break;
                    }
                    AuthServiceState auth_state = (AuthServiceState) prm;
                    switch (auth_state) {
                    case STATE_INITIAL_WAIT:
                        result = ctl.ex_service_status.getTopDispState();
                        break;
                    case STATE_LOGOUT:
                        Log.d(LOG_TAG, "getNext:ignored event. [DispSt=" + this + ",Ev=" + event + ",St=" + auth_state.val + "]");
                        break;
                    case STATE_LOGIN_OPE:
                        // ログインに進む
                        result = LOGIN_PROCESSING;
                        break;
                    case STATE_LOGIN:
                        // 発生しない想定
                        Log.w(LOG_TAG, "getNext:unexpected event. [DispSt=" + this + ",Ev=" + event + ",St=" + auth_state.val + "]");
                        result = NOT_DISPLAYED;
                        break;
                    case STATE_LOGOUT_OPE:
                        Log.w(LOG_TAG, "getNext:unexpected event. [DispSt=" + this + ",Ev=" + event + ",St=" + auth_state.val + "]");
                        result = null;
                        break;
                    case STATE_LOGIN_RESTRICTED:
                        break;
                    default:
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                        break;
                    }
                    break;
                case LOGIN_RESULT:
                case AUTH_LOGOUT_PRESSED:
                case REGIST_RESULT:
                    Log.w(LOG_TAG, "getNext:unexpected event. [DispSt=" + this + ",Ev=" + event + "]");
                    break;
                case AUTH_LOGIN_PRESSED:
                    Log.d(LOG_TAG, "getNext:ignored event. [DispSt=" + this + ",Ev=" + event + "]");
                    break;
                case DIALOG_ACT_CONTINUE:
                    if (!isScreenTransition) {
                        ctl.buzzer.play(0);
                        result = ctl.ex_service_status.getTopDispState(); // 上位に戻る
                        break;
                    }
                    // 画面遷移中は次のcaseの判定に続く
                case REGIST:
                case RESTRICT_AUTH_SCREEN:
                    if (null == prm || !(prm instanceof Boolean)) {
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                        break;
                    }
                    boolean can_execute_job = (Boolean) prm;
                    if (can_execute_job) {
                        result = null;
                    } else {
                        result = ctl.ex_service_status.getTopDispState();
                    }
                    break;
                default:
                    result = super.getNext(ctl, event, prm); // 共通イベント処理
                    break;
                }
                return result;
            }

        },

        REGIST_FAILED {
            @Override
            public void entry(DispController ctl, Object prm) {
                // A different buzzer pattern from the button presses is played on entering the
                // failure screen.
                ctl.buzzer.play(1);
                if (null != prm && prm instanceof RegistResult) {
                    ctl.mRegistFailScreen.init((RegistResult) prm);
                }
                ctl.actFlipNextScreen(ctl.mScreen, ctl.mRegistFailScreen.createView());
                ctl.mAuthScreen = ctl.mRegistFailScreen;
            }

            @Override
            public DispState getNext(DispController ctl, AuthEvent event,
                    Object prm) {
                DispState result = null;
                switch (event) {
                case STATE_CHANGED:
                    if (null == prm || !(prm instanceof AuthServiceState)) {
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                        break;
                    }
                    AuthServiceState auth_state = (AuthServiceState) prm;
                    switch (auth_state) {
                    case STATE_INITIAL_WAIT:
                        result = ctl.ex_service_status.getTopDispState();
                        break;
                    case STATE_LOGOUT:
                        Log.d(LOG_TAG, "getNext:ignored event. [DispSt=" + this + ",Ev=" + event + ",St=" + auth_state.val + "]");
                        break;
                    case STATE_LOGIN_OPE:
                        // ログインに進む
                        result = LOGIN_PROCESSING;
                        break;
                    case STATE_LOGIN:
                        // 発生しない想定
                        Log.w(LOG_TAG, "getNext:unexpected event. [DispSt=" + this + ",Ev=" + event + ",St=" + auth_state.val + "]");
                        result = NOT_DISPLAYED;
                        break;
                    case STATE_LOGOUT_OPE:
                        Log.w(LOG_TAG, "getNext:unexpected event. [DispSt=" + this + ",Ev=" + event + ",St=" + auth_state.val + "]");
                        break;
                    case STATE_LOGIN_RESTRICTED:
                        break;
                    default:
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                        break;
                    }
                    break;
                case LOGIN_RESULT:
                case AUTH_LOGOUT_PRESSED:
                case REGIST_RESULT:
                    Log.w(LOG_TAG, "getNext:unexpected event. [DispSt=" + this + ",Ev=" + event + "]");
                    break;
                case AUTH_LOGIN_PRESSED:
                    Log.d(LOG_TAG, "getNext:ignored event. [DispSt=" + this + ",Ev=" + event + "]");
                    break;
                case DIALOG_ACT_CONTINUE:
                    if (!isScreenTransition) {
                        ctl.buzzer.play(0);
                        // Continue after a failed registration returns to the registration input
                        // screen to try again.
                        result = REGIST_ROOT;
                        break;
                    }
                    // 画面遷移中は次のcaseの判定に続く
                case REGIST:
                case RESTRICT_AUTH_SCREEN:
                    if (null == prm || !(prm instanceof Boolean)) {
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                        break;
                    }
                    boolean can_execute_job = (Boolean) prm;
                    if (can_execute_job) {
                        result = null;
                    } else {
                        result = ctl.ex_service_status.getTopDispState();
                    }
                    break;
                default:
                    result = super.getNext(ctl, event, prm); // 共通イベント処理
                    break;
                }
                return result;
            }

        },

        REGIST_CONFIRM {
            @Override
            public void entry(DispController ctl, Object prm) {
                // init runs only with a RegistInfo.
                if (null != prm && prm instanceof RegistInfo) {
                    ctl.mRegistConfirmScreen.init((RegistInfo) prm);
                }
                ctl.actFlipNextScreen(ctl.mScreen, ctl.mRegistConfirmScreen.createView());
                ctl.mAuthScreen = ctl.mRegistConfirmScreen;
            }

            @Override
            public DispState getNext(DispController ctl, AuthEvent event,
                    Object prm) {
                DispState result = null;
                switch (event) {
                case STATE_CHANGED:
                    if (null == prm || !(prm instanceof AuthServiceState)) {
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                        break;
                    }
                    AuthServiceState auth_state = (AuthServiceState) prm;
                    switch (auth_state) {
                    case STATE_INITIAL_WAIT:
                        result = ctl.ex_service_status.getTopDispState();
                        break;
                    case STATE_LOGOUT:
                        Log.d(LOG_TAG, "getNext:ignored event. [DispSt=" + this + ",Ev=" + event + ",St=" + auth_state.val + "]");
                        break;
                    case STATE_LOGIN_OPE:
                        result = LOGIN_PROCESSING;
                        break;
                    case STATE_LOGIN:
                        // 発生しない想定
                        Log.w(LOG_TAG, "getNext:unexpected event. [DispSt=" + this + ",Ev=" + event + ",St=" + auth_state.val + "]");
                        result = NOT_DISPLAYED;
                        break;
                    case STATE_LOGOUT_OPE:
                        Log.w(LOG_TAG, "getNext:unexpected event. [DispSt=" + this + ",Ev=" + event + ",St=" + auth_state.val + "]");
                        break;
                    case STATE_LOGIN_RESTRICTED:
                        break;
                    default:
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                        break;
                    }
                    break;
                case LOGIN_RESULT:
                case AUTH_LOGOUT_PRESSED:
                case REGIST_RESULT:
                    Log.w(LOG_TAG, "getNext:unexpected event. [DispSt=" + this + ",Ev=" + event + "]");
                    break;
                case AUTH_LOGIN_PRESSED:
                    Log.d(LOG_TAG, "getNext:ignored event. [DispSt=" + this + ",Ev=" + event + "]");
                    break;
                case DIALOG_ACT_CANCEL:
                    if (!isScreenTransition) {
                        ctl.buzzer.play(0);
                        result = ctl.ex_service_status.getTopDispState();
                        break;
                    }
                    // 画面遷移中は次のcaseの判定に続く
                case DIALOG_ACT_CONTINUE:
                    if (!isScreenTransition) {
                        ctl.buzzer.play(0);
                        // Same precondition as the REGIST_ROOT continue path: prm must be a
                        // non-null RegistInfo.
                        RegistInfo registInfo = (RegistInfo) prm;
                        Intent intent = new Intent(
                                "jp.co.velralio.advop.simpleauth.logic.REQ_AUTO_REGIST");
                        intent.putExtra("_SUPPORT_TYPE",
                                registInfo.supportType);
                        intent.putExtra("_CARD_ID", registInfo.cardId);
                        intent.putExtra("_USER_ID", registInfo.userId);
                        intent.putExtra("_PASSWORD", registInfo.password);
                        // This extra is the only difference from the request REGIST_ROOT sends.
                        // Confirming on this screen asks for the registration to go ahead anyway.
                        intent.putExtra("_FORCE_REGIST", true);
                        ctl.sendLogicEvent(intent);
                        result = REGIST_PROCESSING;
                        break;
                    }
                    // 画面遷移中は次のcaseの判定に続く
                case REGIST:
                case RESTRICT_AUTH_SCREEN:
                    if (null == prm || !(prm instanceof Boolean)) {
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                        break;
                    }
                    boolean can_execute_job = (Boolean) prm;
                    if (can_execute_job) {
                        result = null;
                    } else {
                        result = ctl.ex_service_status.getTopDispState();
                    }
                    break;
                default:
                    result = super.getNext(ctl, event, prm); // 共通イベント処理
                    break;
                }
                return result;
            }

        },

        WARNING {
            @Override
            public void entry(DispController ctl, Object prm) {
                ctl.actFlipNextScreen(ctl.mScreen, ctl.mWarningScreen.createView());
                ctl.mAuthScreen = ctl.mWarningScreen;
            }

            @Override
            public DispState getNext(DispController ctl, AuthEvent event,
                    Object prm) {
                // A null result means stay in the current state.
                DispState result = null;
                switch (event) {
                // The warning screen reacts only to continue, which hides it. Every other event
                // keeps it, and no event reaches the common handling.
                case DIALOG_ACT_CONTINUE:
                    result = DispState.NOT_DISPLAYED;
                    break;
                default:
                    break;
                }
                return result;
            }

        };


        /**
         * This flag belongs to each enum constant, so every state has its own copy rather than
         * sharing one per controller. It is volatile so that a write made on one thread is seen by
         * the thread that handles the next event. Each dialog handler checks it before acting, so
         * one press is acted on only once until the flag is cleared again.
         */
        volatile boolean isScreenTransition = false;


    }

}
