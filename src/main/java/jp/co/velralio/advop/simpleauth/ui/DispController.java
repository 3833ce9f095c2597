package jp.co.velralio.advop.simpleauth.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.ViewSwitcher;

import jp.co.velralio.advop.simpleauth.R;
import jp.co.velralio.advop.simpleauth.framework.AuthApplication;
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

/**
 * The Class DispController.
 */
public class DispController implements AuthApplication.IAuthEventReceiver {

    // ----------------------------------------------------
    /** Authentication service state. */
    private enum AuthServiceState {
        // initial_wait: Initial state of authentication service
        STATE_INITIAL_WAIT("initial_wait"),
        // logout: Logout-completed state
        STATE_LOGOUT("logout"),
        // login_operating: Being logged in state
        STATE_LOGIN_OPE("login_operating"),
        // login: Login-completed state
        STATE_LOGIN("login"),
        // logout_operating: Being logged out state
        STATE_LOGOUT_OPE("logout_operating"),
        // login_restrict: In the login-restricted state
        STATE_LOGIN_RESTRICTED("login_restrict"),
        // logout_cancel: Logout being cancelled
        STATE_LOGOUT_CANCELING("logout_cancel"),
        // login_cancel: Login being cancelled
        STATE_LOGIN_CANCELING("login_cancel");

        private final String val;

        private AuthServiceState(String val) {
            this.val = val;
        }

        /**
         * Matching is exact and case-sensitive. An unmatched or null string returns null, which
         * callers must check.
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

    /** Authentication event. */
    public enum AuthEvent {
        STATE_CHANGED, // State of authentication service is changed
        LOGIN_RESULT,
        FORCE_DISP, // Event of authentication screen display command
        AUTH_LOGIN_PRESSED, // Login button is pressed
        AUTH_LOGOUT_PRESSED, // Logout button is pressed
        DIALOG_ACT_CLOSE,
        DIALOG_ACT_CONTINUE,
        DIALOG_ACT_CANCEL,
        DIALOG_ACT_LANG_CHANGE,
        REGIST, // Auto register screen request
        REGIST_RESULT, // Auto register completion notification
        REGIST_CONFIRM, // Auto register confirmation request notification
        RESTRICT_AUTH_SCREEN, // Authentication screen restriction request
        // notification
        SYSTEM_RESET,
        EXTERNAL_SERVICE_STATE,
        EXTERNAL_SERVICE_DEVICE_STATE,
        PROCESS_RESET,
        RES_LOGIN,
        RES_LOGOUT,
        RES_LOGIN_CANCEL,
        ONESHOT_STATE,
        ONESHOT_REQ,
        ONEHSOT_CANCEL

    }

    // ----------------------------------------------------
    private static final long TRANSITION = 90000;

    private Handler mHandler = new Handler();

    private AbstractAuthScreen mAuthScreen = null;

    DispState mDispState = DispState.NOT_DISPLAYED;

    /**
     * Starts as logout rather than initial_wait, so the first notification is compared against
     * logout.
     */
    private AuthServiceState mCurAuthServiceState = AuthServiceState.STATE_LOGOUT;

    private Context mContext;

    private IAuthWinManager mAuthWinManager;

    LoginCardScreen mLoginCardScreen;

    LoginFailScreen mLoginFailScreen;

    LoginManualScreen mLoginManualScreen;

    LoginProcessingScreen mLoginProcessingScreen;

    LogoutConfirmScreen mLogoutConfirmScreen;

    LogoutFailScreen mLogoutFailScreen;

    LogoutProcessingScreen mLogoutProcessingScreen;

    PreparationScreen mPreparationScreen;

    RegistScreen mRegistScreen;

    RegistProcessingScreen mRegistProcessingScreen;

    RegistSuccessScreen mRegistSuccessScreen;

    RegistFailScreen mRegistFailScreen;

    RegistConfirmScreen mRegistConfirmScreen;

    WarningScreen mWarningScreen;

    View mRoot;

    ViewSwitcher mScreen;

    DispStatus disp_status;

    LoginStatus login_status;

    ExternalServiceStatus ex_service_status;

    Buzzer buzzer;

    // ----------------------------------------------------

    private DispController() {

    }

    public DispController(Context context) {
        mAuthWinManager = new AuthWinManager(context);
        mContext = context;

        disp_status = new DispStatus();
        login_status = new LoginStatus();
        ex_service_status = new ExternalServiceStatus();
        // The buzzer instance is obtained once here, rather than through a fresh getInstance call
        // at each use.
        buzzer = Buzzer.getInstance();

        mLoginCardScreen = new LoginCardScreen(mAuthWinManager, context, this);
        mLoginFailScreen = new LoginFailScreen(mAuthWinManager, context, this);
        mLoginManualScreen = new LoginManualScreen(mAuthWinManager, context,
                this);
        mLoginProcessingScreen = new LoginProcessingScreen(mAuthWinManager,
                context, this);
        mLogoutConfirmScreen = new LogoutConfirmScreen(mAuthWinManager,
                context, this);
        mLogoutFailScreen = new LogoutFailScreen(mAuthWinManager, context, this);
        mLogoutProcessingScreen = new LogoutProcessingScreen(mAuthWinManager,
                context, this);
        mPreparationScreen = new PreparationScreen(mAuthWinManager, context,
                this);
        mRegistScreen = new RegistScreen(mAuthWinManager, context, this);
        mRegistProcessingScreen = new RegistProcessingScreen(mAuthWinManager,
                context, this);
        mRegistSuccessScreen = new RegistSuccessScreen(mAuthWinManager,
                context, this);
        mRegistFailScreen = new RegistFailScreen(mAuthWinManager, context, this);
        mRegistConfirmScreen = new RegistConfirmScreen(mAuthWinManager,
                context, this);
        mWarningScreen = new WarningScreen(mAuthWinManager, context, this);

        // The base layout is inflated without a parent, and the ViewSwitcher inside it hosts the
        // current screen.
        mRoot = LayoutInflater.from(context).inflate(R.layout.base, null);
        mScreen = (ViewSwitcher) mRoot.findViewById(R.id.screen);

    }

    /**
     * Flips to the next screen and, when accessibility is enabled and a
     * screen was already shown, shows the root again so it is read out.
     */
    private void actFlipNextScreenAndRead(ViewSwitcher parent, View next) {

        // The child count is read before flipping. That way the root is shown again for
        // accessibility only when a screen was already present, and not on the very first screen.
        int childCount = parent.getChildCount();
        actFlipNextScreen(parent, next);

        AccessibilityManager accessibilityManager = (AccessibilityManager) mContext
                .getSystemService(Context.ACCESSIBILITY_SERVICE);

        // Showing mRoot again after the flip is done only when accessibility is enabled, so the
        // new screen is read out.
        if (childCount > 0 && accessibilityManager.isEnabled()) {
            mAuthWinManager.show(mRoot);
        }
    }

    private void actFlipNextScreen(ViewSwitcher parent, View next) {
        // The switcher holds at most one child after a flip. With one child, the new view is added
        // and shown before the old one is removed, so something is always displayed. With two or
        // more children, nothing happens and the view is not shown.
        int cur_child_num = parent.getChildCount();
        switch (cur_child_num) {
        case 0:
            parent.addView(next);
            parent.showNext();

            break;
        case 1:
            parent.addView(next);
            parent.showNext();
            parent.removeViewAt(0);
            break;
        default:
            break;
        }
    }

    /**
     * Receive authentication event.
     * 
     * @param action
     *            Action
     * @param extras
     *            Parameter
     */
    @Override
    public void rcvAuthEvent(final String action, final Bundle extras) {

        final String ntf_action_state_changed = "jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_NOTIFY_AUTH_SERVICE_STATE_CHANGED";
        final String ntf_action_login_result = "jp.co.velralio.advop.simpleauth.frame.NTF_LOGIN_RESULT";
        final String ntf_action_btn_pressed = "jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_NOTIFY_AUTH_BUTTON_PRESSED";
        final String ntf_action_regist_screen = "jp.co.velralio.advop.simpleauth.logic.AUTO_REGIST_SCREEN";
        final String res_action_regist_confirm = "jp.co.velralio.advop.simpleauth.logic.RES_AUTO_REGIST_CONFIRM";
        final String res_action_regist = "jp.co.velralio.advop.simpleauth.logic.RES_AUTO_REGIST";
        final String ntf_action_restrict_auth_screen = "jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_NOTIFY_RESTRICT_DISP_AUTH_SCREEN";
        final String ntf_action_resume = "jp.co.velralio.advop.simpleauth.device.AUTH_SCREEN_READY";
        final String ntf_action_cancel = "jp.co.velralio.advop.simpleauth.logic.LOGOUT_FAILED";
        final String ntf_action_res_login = "jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_RES_LOGIN";
        final String ntf_action_res_logout = "jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_RES_LOGOUT";
        final String ntf_action_oneshot_state_changed = "jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_NOTIFY_ONESHOT_AUTH_STATE_CHANGED";
        final String ntf_action_force_disp = "jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_NOTIFY_FORCE_DISP_AUTH_SCREEN";

        // The whole dispatch runs on mHandler's thread, not the caller's, so every branch below
        // reads and writes the status objects in the order the notifications arrived. A
        // notification posted later can never overtake an earlier one.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                String tag = "SCA";
                if (ntf_action_state_changed.equals(action)
                        && (extras != null)) {

                    String status = extras.getString("STATE");
                    AuthServiceState next_state = AuthServiceState
                            .fromString(status);

                    // An unknown or missing STATE value leaves mCurAuthServiceState unchanged, and
                    // no event is raised.
                    if (next_state == null) {
                        Log.d(tag, "Ev=" + AuthEvent.STATE_CHANGED + ",St="
                                + mCurAuthServiceState + ",invalid status.");
                    } else {
                        String trigger = extras.getString("TRIGGER");
                        String errorCode = extras.getString("ERROR_CODE");
                        // The previous state is captured before it is overwritten, because the
                        // trigger handling below depends on where the transition came from.
                        AuthServiceState oldAuthServiceState = mCurAuthServiceState;
                        mCurAuthServiceState = next_state;
                        login_status.trigger = trigger;
                        login_status.errorCode = errorCode;

                        if (mCurAuthServiceState == AuthServiceState.STATE_LOGIN) {
                            boolean isSetEvent = false;
                            if ("logout_failed".equals(trigger)) {
                                Log.d(tag, "Ev=" + AuthEvent.STATE_CHANGED
                                        + ",St=" + mCurAuthServiceState
                                        + ",logout fail.");
                                // A logout_failed trigger sets the user fields only when the
                                // service was in initial_wait. Otherwise the state still becomes
                                // login, but the login status keeps its current user and flag.
                                if (oldAuthServiceState == AuthServiceState.STATE_INITIAL_WAIT) {
                                    isSetEvent = true;
                                    notifyLogoutFailed();
                                }
                            } else {
                                isSetEvent = true;
                            }

                            if (isSetEvent) {
                                String userID = extras.getString("USER_ID");
                                String userName = extras.getString("USER_NAME");
                                login_status.userID = userID;
                                login_status.username = userName;

                                // A repeated login notification only logs a warning. The user ID
                                // and name are still replaced by the new values.
                                if (!login_status.isLogin) {
                                    login_status.isLogin = true;
                                    Log.d(tag, "Ev=" + AuthEvent.STATE_CHANGED
                                            + ",St=" + mCurAuthServiceState
                                            + ",login.");
                                } else {
                                    Log.w(tag, "Ev=" + AuthEvent.STATE_CHANGED
                                            + ",St=" + mCurAuthServiceState
                                            + ",already login.");
                                }
                            }
                        } else if (mCurAuthServiceState == AuthServiceState.STATE_LOGOUT) {
                            boolean isSetEvent = false;
                            if ("login_failed".equals(trigger)) {
                                Log.d(tag, "Ev=" + AuthEvent.STATE_CHANGED
                                        + ",St=" + mCurAuthServiceState
                                        + ",login fail.");
                                // A login failure outside the initial wait is reported only as a
                                // LOGIN_RESULT event with _RESULT false. The early return skips
                                // the STATE_CHANGED event at the end, but mCurAuthServiceState and
                                // the trigger and error code have already been updated above.
                                if (oldAuthServiceState != AuthServiceState.STATE_INITIAL_WAIT) {
                                    Bundle param = new Bundle();
                                    param.putBoolean("_RESULT", false);
                                    execEvent(AuthEvent.LOGIN_RESULT, param);
                                    return;
                                } else {
                                    isSetEvent = true;
                                }
                            } else if ("login_cancelled".equals(trigger)) {
                                Log.d(tag, "Ev=" + AuthEvent.STATE_CHANGED
                                        + ",St=" + mCurAuthServiceState
                                        + ",login cancel.");
                                // A login_cancelled trigger clears the login status only when it
                                // comes straight from initial_wait. After an ordinary cancel, the
                                // status stays as it is, apart from the trigger and error code.
                                if (oldAuthServiceState == AuthServiceState.STATE_INITIAL_WAIT) {
                                    isSetEvent = true;
                                }
                            } else {
                                isSetEvent = true;
                            }

                            if (isSetEvent) {
                                if (login_status.isLogin) {
                                    // logout
                                    Log.d(tag, "Ev=" + AuthEvent.STATE_CHANGED
                                            + ",St=" + mCurAuthServiceState
                                            + ",logout.");
                                } else if (login_status.isServiceLogin) {
                                    Log.d(tag, "Ev=" + AuthEvent.STATE_CHANGED
                                            + ",St=" + mCurAuthServiceState
                                            + ",service logout.");
                                }
                                // Any accepted logout marks the external authentication service as
                                // started. The login status is then cleared, including the
                                // service-login flag set by login_restrict.
                                ex_service_status.setAuthServiceStarted(true);
                                login_status.clear();
                            }
                        } else if (mCurAuthServiceState == AuthServiceState.STATE_LOGIN_RESTRICTED) {
                            // login_restrict counts as a service login rather than a user login,
                            // so isLogin is left untouched.
                            login_status.isServiceLogin = true;
                            disp_status.isNotifiedServiceLogin = true;
                            Log.d(tag, "Ev=" + AuthEvent.STATE_CHANGED + ",St="
                                    + mCurAuthServiceState + ",service login.");
                        }

                        // Every valid state change other than the early-returned login failure
                        // ends here, after the status fields are updated, so handlers see the new
                        // values.
                        execEvent(AuthEvent.STATE_CHANGED, mCurAuthServiceState);
                    }
                }

                else if (ntf_action_login_result.equals(action)
                        && (extras != null)) {

                    execEvent(AuthEvent.LOGIN_RESULT, extras);
                }

                else if (ntf_action_btn_pressed.equals(action)
                        && (extras != null)) {

                    String btn_action = extras.getString("BUTTON_TYPE");
                    // LOGOUT_CONFIRM defaults to false when absent and is passed along with the
                    // logout press.
                    boolean confirm = extras.getBoolean("LOGOUT_CONFIRM",
                            false);

                    // A missing BUTTON_TYPE is ignored silently, while an unknown value is only
                    // logged.
                    if (btn_action != null) {
                        if ("login".equals(btn_action)) {
                            execEvent(AuthEvent.AUTH_LOGIN_PRESSED, null);
                        } else if ("logout".equals(btn_action)) {
                            execEvent(AuthEvent.AUTH_LOGOUT_PRESSED, confirm);
                        } else {
                            Log.d(tag, "Ev=AuthBtnPressed,"
                                    + "unexpected ACT="
                                    + btn_action);
                        }
                    }
                }

                else if (ntf_action_regist_screen.equals(action)
                        && (extras != null)) {

                    // panel mode 2: sleep
                    if (disp_status.panelMode != 2) {
                        RegistInfo regist_info = new RegistInfo();
                        regist_info.supportType = extras
                                .getString("_SUPPORT_TYPE");
                        regist_info.cardId = extras
                                .getString("_CARD_ID");
                        regist_info.userId = extras
                                .getString("_USER_ID");
                        // The user ID counts as fixed only when it is present and non-empty. Null
                        // and "" both leave it editable.
                        if ((regist_info.userId != null)
                                && !"".equals(regist_info.userId)) {
                            regist_info.isFixUserId = true;
                        } else {
                            regist_info.isFixUserId = false;
                        }
                        execEvent(AuthEvent.REGIST, regist_info);
                    } else {
                        Log.w(tag, "PanelState=SLEEP, skip registering...");
                    }
                }

                else if (res_action_regist_confirm.equals(action)
                        && (extras != null)) {
                    RegistInfo regist_info = new RegistInfo();
                    regist_info.supportType = extras
                            .getString("_SUPPORT_TYPE");
                    regist_info.userId = extras
                            .getString("_USER_ID");
                    regist_info.password = extras
                            .getString("_PASSWORD");
                    regist_info.cardId = extras
                            .getString("_CARD_ID");

                    execEvent(AuthEvent.REGIST_CONFIRM, regist_info);
                }

                else if (res_action_regist.equals(action) && (extras != null)) {
                    RegistResult regist_result = new RegistResult();
                    regist_result.result = extras.getBoolean("_RESULT");
                    regist_result.errorCode = extras.getString("_ERROR");
                    regist_result.supportType = extras
                            .getString("_SUPPORT_TYPE");

                    execEvent(AuthEvent.REGIST_RESULT, regist_result);
                }

                else if (ntf_action_restrict_auth_screen.equals(action)
                        && (extras != null)) {
                    boolean restrict_auth_screen = extras.getBoolean("RESTRICT");
                    disp_status.isRestrictOneshot = extras.getBoolean("ONESHOT_AUTH_SCREEN_RESTRICT");
                    // An event is raised only when the restriction flag actually changes, so
                    // duplicate notifications just log. The one-shot restriction flag is stored
                    // every time, without raising an event.
                    if (disp_status.isRestrict != restrict_auth_screen) {
                        disp_status.isRestrict = restrict_auth_screen;
                        Log.d(tag,
                                "Ev=" + AuthEvent.RESTRICT_AUTH_SCREEN
                                        + ",isRST="
                                        + disp_status.isRestrict);
                        execEvent(AuthEvent.RESTRICT_AUTH_SCREEN,
                                restrict_auth_screen);
                    } else {
                        Log.d(tag,
                                "Ev=" + AuthEvent.RESTRICT_AUTH_SCREEN
                                        + ",isRST="
                                        + disp_status.isRestrict
                                        + " already");
                    }
                }

                else if (ntf_action_resume.equals(action)) {
                    // do nothing
                }

                else if (ntf_action_cancel.equals(action)) {
                    // do nothing
                }

                else if (ntf_action_res_login.equals(action)
                        && (extras != null)) {
                    // A missing RESULT is treated as failure.
                    boolean result = extras.getBoolean("RESULT", false);
                    execEvent(AuthEvent.RES_LOGIN, result);
                }

                else if (ntf_action_res_logout.equals(action)
                        && (extras != null)) {
                    // A missing RESULT is treated as failure.
                    boolean result = extras.getBoolean("RESULT", false);
                    execEvent(AuthEvent.RES_LOGOUT, result);
                }

                else if (ntf_action_oneshot_state_changed.equals(action)) {
                    // This branch, unlike the others, does not check extras for null. Only a
                    // login_failed state keeps an error code, and any other state clears the
                    // previous one.
                    String state = extras.getString("STATE");
                    if ("login_failed".equals(state)) {
                        login_status.errorCodeOneshot = extras.getString("ERROR_CODE");
                    } else {
                        login_status.errorCodeOneshot = null;
                    }
                    execEvent(AuthEvent.ONESHOT_STATE, state);
                }

                else if (ntf_action_force_disp.equals(action)) {
                    // The DISP flag defaults to false when absent and is boxed for the event
                    // parameter.
                    Boolean disp = extras.getBoolean("DISP");
                    execEvent(AuthEvent.FORCE_DISP, disp);
                }

                else {
                    Log.d(tag, "AuthEv:unexpected ACT=" + action);
                }
            };
        });
    }
}
