/*
 * Drives the authentication panel UI as a state machine. Action strings from the auth service, the
 * application and external services, plus dialog callbacks, are each posted to mHandler and, when
 * recognised, turned into an AuthEvent for execEvent. execEvent asks the current DispState
 * constant for a successor through getNext; on a change it runs exit on the old constant and entry
 * on the new one, which builds that screen's view and flips it into the ViewSwitcher inside mRoot.
 * The status holders login_status, disp_status and ex_service_status are updated before each
 * dispatch and read inside getNext, so that order matters. While the screen is restricted or a
 * service login is active, transitions run on a saved state (disp_status.restrictAfterDisp) and
 * are restored once the restriction lifts; a reset forces WARNING.
 */
package jp.co.velralio.advop.simpleauth.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.ViewSwitcher;
import java.util.Arrays;
import java.util.Locale;
import jp.co.velralio.advop.simpleauth.R;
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

/**
 * The Class DispController.
 */
public class DispController implements AuthApplication.IAuthEventReceiver {

    /**
     * Tag used by the DispState constants' log calls; the controller's own methods pass the same
     * literal directly.
     */
    private static final String LOG_TAG = "SCA";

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

        /**
         * Wire value matched against the STATE extra by fromString; each constant's string has to
         * stay distinct because the first match wins.
         */
        private final String val;

        private AuthServiceState(String val) {
            this.val = val;
        }

        /**
         * Linear scan over values(); returns null for an unknown or null string, since
         * equals(null) is false, and rcvAuthEvent then only logs an invalid status. The match is
         * case-sensitive: "login" yields STATE_LOGIN, "LOGIN" yields null.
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
        /**
         * The prm type each event carries is set by its sender: STATE_CHANGED an AuthServiceState,
         * LOGIN_RESULT a Bundle with _RESULT, AUTH_LOGOUT_PRESSED, RESTRICT_AUTH_SCREEN,
         * FORCE_DISP and the RES_* events a Boolean, REGIST and REGIST_CONFIRM a RegistInfo,
         * REGIST_RESULT a RegistResult, ONESHOT_STATE a String, AUTH_LOGIN_PRESSED and
         * SYSTEM_RESET null.
         */
        STATE_CHANGED, // State of authentication service is changed
        LOGIN_RESULT,
        FORCE_DISP, // Event of authentication screen display command
        AUTH_LOGIN_PRESSED, // Login button is pressed
        AUTH_LOGOUT_PRESSED, // Logout button is pressed
        /**
         * The DIALOG_ACT_* events come from screens through rcvDialogEvent. Each state that
         * handles them, except WARNING, acts only while its isScreenTransition is false, so a
         * second tap during a pending request is passed to the common getNext and ignored.
         */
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
        /**
         * Never reaches a getNext: execEvent handles it first and forces WARNING.
         */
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

    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * constructs the controller. Every receiver method posts onto it, which runs all status
     * updates and transitions one at a time on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Screen object behind the view now in mScreen. Every entry that flips a view sets it and
     * NOT_DISPLAYED.entry clears it, so a locale change only redraws while something is shown and
     * LOGIN_MANUAL can reach the current screen for closeSkb.
     */
    private AbstractAuthScreen mAuthScreen = null;

    /**
     * State whose screen is displayed. Every assignment runs entry on the new value; all except
     * the one in the restricted branch of execEvent also run exit on the old value first, which is
     * what clears the old pending flag and stops its monitor.
     */
    DispState mDispState = DispState.NOT_DISPLAYED;

    /**
     * Last state reported by the auth service, starting as STATE_LOGOUT. rcvAuthEvent compares it
     * with the incoming state so a login_failed, login_cancelled or logout_failed trigger can be
     * handled differently when it arrives straight after initial_wait.
     */
    private AuthServiceState mCurAuthServiceState = AuthServiceState.STATE_LOGOUT;

    /**
     * Used for the accessibility service lookup, for sending auth events, and to reach
     * AuthApplication through getApplicationContext.
     */
    private Context mContext;

    /**
     * Shared with every screen; show puts mRoot in a window and removeAll takes the windows down
     * again.
     */
    private IAuthWinManager mAuthWinManager;

    /**
     * One instance per screen, created once in the constructor and reused; entries call init where
     * a screen takes data and createView on every entry, so each display gets a fresh view from
     * the same object.
     */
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

    /**
     * Root inflated from R.layout.base; it is what mAuthWinManager shows, with mScreen nested
     * inside.
     */
    View mRoot;

    /**
     * Holds the visible screen; actFlipNextScreen keeps it at one child between calls and
     * NOT_DISPLAYED.entry empties it.
     */
    ViewSwitcher mScreen;

    /**
     * Display flags shared with DispState: restriction flags, panel mode, the panel-off and
     * service-login notices, and restrictAfterDisp, the state tracked while the display is
     * restricted.
     */
    DispStatus disp_status;

    /**
     * Login data from the latest STATE_CHANGED and ONESHOT_STATE: isLogin, isServiceLogin,
     * trigger, the two error codes, user id and name.
     */
    LoginStatus login_status;

    /**
     * External service readiness; many getNext branches return its getTopDispState, and
     * getDefaultLoginScreen reads its card and smart device flags.
     */
    ExternalServiceStatus ex_service_status;

    /**
     * Instance from Buzzer.getInstance; states play it when they accept a dialog action.
     */
    Buzzer buzzer;

    // ----------------------------------------------------

    private DispController() {

    }

    /**
     * Builds everything eagerly: the window manager, the three status holders, the buzzer, one
     * instance of each screen holding this controller for callbacks, and the inflated root.
     * Nothing is displayed until a transition leaves NOT_DISPLAYED, whose exit shows mRoot. The
     * calling thread needs a Looper, because the field initializer creates mHandler with new
     * Handler().
     */
    public DispController(Context context) {
        mAuthWinManager = new AuthWinManager(context);
        mContext = context;

        disp_status = new DispStatus();
        login_status = new LoginStatus();
        ex_service_status = new ExternalServiceStatus();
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

        // Inflated with a null parent, so mRoot stands alone until mAuthWinManager.show attaches
        // it to a window.
        mRoot = LayoutInflater.from(context).inflate(R.layout.base, null);
        mScreen = (ViewSwitcher) mRoot.findViewById(R.id.screen);

    }

    /**
     * Flips to the next screen and, when accessibility is enabled and a
     * screen was already shown, shows the root again so it is read out.
     */
    private void actFlipNextScreenAndRead(ViewSwitcher parent, View next) {

        // Counted before flipping: afterwards the switcher holds one child whether it started with
        // zero or one, so only this earlier count tells a replacement from a first display.
        int childCount = parent.getChildCount();
        actFlipNextScreen(parent, next);

        AccessibilityManager accessibilityManager = (AccessibilityManager) mContext
                .getSystemService(Context.ACCESSIBILITY_SERVICE);

        // A zero count means NOT_DISPLAYED.entry emptied the switcher, and NOT_DISPLAYED.exit
        // shows the root when it is not restricted; only a replacement with accessibility enabled
        // needs the extra show.
        if (childCount > 0 && accessibilityManager.isEnabled()) {
            mAuthWinManager.show(mRoot);
        }
    }

    /**
     * With no child the view is added and shown. With one child the new view is added as the
     * second, shown, and the old one at index 0 removed, leaving the new view alone at index 0.
     * Any larger count leaves the switcher untouched and the new view is never shown.
     */
    private void actFlipNextScreen(ViewSwitcher parent, View next) {
        int cur_child_num = parent.getChildCount();
        switch (cur_child_num) {
        case 0:
            parent.addView(next);
            parent.showNext();

            break;
        case 1:
            parent.addView(next);
            parent.showNext();
            // Dropping the old screen after showNext keeps the count at one; otherwise the next
            // call would find two children and fall into the default branch.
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

        // Action names recognised here; the posted runnable compares them with equals in order,
        // and any other action is only logged at the end.
        final String ntf_action_state_changed = "jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_NOTIFY_AUTH_SERVICE_STATE_CHANGED";
        final String ntf_action_login_result = "jp.co.velralio.advop.simpleauth.frame.NTF_LOGIN_RESULT";
        final String ntf_action_btn_pressed = "jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_NOTIFY_AUTH_BUTTON_PRESSED";
        final String ntf_action_regist_screen = "jp.co.velralio.advop.simpleauth.logic.AUTO_REGIST_SCREEN";
        final String res_action_regist_confirm = "jp.co.velralio.advop.simpleauth.logic.RES_AUTO_REGIST_CONFIRM";
        final String res_action_regist = "jp.co.velralio.advop.simpleauth.logic.RES_AUTO_REGIST";
        final String ntf_action_restrict_auth_screen = "jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_NOTIFY_RESTRICT_DISP_AUTH_SCREEN";
        final String ntf_action_resume = "jp.co.velralio.advop.simpleauth.device.AUTH_SCREEN_READY";
        final String ntf_action_logout_failed = "jp.co.velralio.advop.simpleauth.logic.LOGOUT_FAILED";
        final String ntf_action_res_login = "jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_RES_LOGIN";
        final String ntf_action_res_logout = "jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_RES_LOGOUT";
        final String ntf_action_oneshot_state_changed = "jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_NOTIFY_ONESHOT_AUTH_STATE_CHANGED";
        final String ntf_action_force_disp = "jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_NOTIFY_FORCE_DISP_AUTH_SCREEN";

        // Everything below runs later on mHandler's thread in arrival order, so one action's
        // status updates and transition finish before the next action is looked at.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                String tag = "SCA";
                // The new state, trigger and error code are stored and login_status adjusted
                // before STATE_CHANGED is dispatched, because the states' getNext read
                // login_status.trigger and isLogin.
                if (ntf_action_state_changed.equals(action)
                        && (extras != null)) {

                    String status = extras.getString("STATE");
                    AuthServiceState next_state = AuthServiceState
                            .fromString(status);

                    // A null or unknown STATE changes neither mCurAuthServiceState nor
                    // login_status and dispatches nothing.
                    if (next_state == null) {
                        Log.d(tag, "Ev=" + AuthEvent.STATE_CHANGED + ",St="
                                + mCurAuthServiceState + ",invalid status.");
                    } else {
                        // trigger and errorCode are overwritten for every valid state, even those
                        // that do nothing else here; LOGIN_PROCESSING and LOGOUT_PROCESSING later
                        // read trigger to tell cancel, failure and success apart.
                        String trigger = extras.getString("TRIGGER");
                        String errorCode = extras.getString("ERROR_CODE");
                        // The previous state decides how triggers are treated: a login_failed or
                        // login_cancelled arriving straight after initial_wait clears login_status
                        // like a plain logout instead of being handled as the end of a login
                        // attempt.
                        AuthServiceState oldAuthServiceState = mCurAuthServiceState;
                        mCurAuthServiceState = next_state;
                        login_status.trigger = trigger;
                        login_status.errorCode = errorCode;

                        // A login with any trigger other than logout_failed records user id and
                        // name and sets isLogin. With logout_failed the user data is refreshed
                        // only when coming from initial_wait, but STATE_CHANGED is still
                        // dispatched with the trigger stored, which LOGOUT_PROCESSING turns into
                        // LOGOUT_FAILED.
                        if (mCurAuthServiceState == AuthServiceState.STATE_LOGIN) {
                            boolean isSetEvent = false;
                            if ("logout_failed".equals(trigger)) {
                                Log.d(tag, "Ev=" + AuthEvent.STATE_CHANGED
                                        + ",St=" + mCurAuthServiceState
                                        + ",logout fail.");
                                if (oldAuthServiceState == AuthServiceState.STATE_INITIAL_WAIT) {
                                    isSetEvent = true;
                                    // notifyLogoutFailed tests isLogin now, before it is set
                                    // below, so it posts only if a login had already been
                                    // recorded.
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

                                // A repeated login report keeps isLogin true and only logs a
                                // warning; the user fields above are still overwritten.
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
                            // A login_failed after a real attempt (old state not initial_wait)
                            // becomes LOGIN_RESULT with _RESULT false and returns early: no
                            // STATE_CHANGED is dispatched and login_status is not cleared.
                            // Example: old=login_operating, trigger=login_failed gives
                            // LOGIN_PROCESSING a failed result, which moves it to LOGIN_FAILED
                            // unless oneshot-restricted.
                            boolean isSetEvent = false;
                            if ("login_failed".equals(trigger)) {
                                Log.d(tag, "Ev=" + AuthEvent.STATE_CHANGED
                                        + ",St=" + mCurAuthServiceState
                                        + ",login fail.");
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
                                // A login_cancelled after an attempt keeps login_status, including
                                // the trigger, so LOGIN_PROCESSING can see the cancel and go back
                                // to the top screen when STATE_CHANGED is dispatched below.
                                if (oldAuthServiceState == AuthServiceState.STATE_INITIAL_WAIT) {
                                    isSetEvent = true;
                                }
                            } else {
                                isSetEvent = true;
                            }

                            // A clearing logout ends both a user login and a service login; the
                            // two log lines only say which one ended. The auth service is marked
                            // started on each clearing logout.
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
                                ex_service_status.setAuthServiceStarted(true);
                                login_status.clear();
                            }
                        } else if (mCurAuthServiceState == AuthServiceState.STATE_LOGIN_RESTRICTED) {
                            // A restricted login sets both the service-login flag, which sends
                            // execEvent into its restricted branch, and the notice that lets
                            // NOT_DISPLAYED show the top screen once the restriction is lifted.
                            login_status.isServiceLogin = true;
                            disp_status.isNotifiedServiceLogin = true;
                            Log.d(tag, "Ev=" + AuthEvent.STATE_CHANGED + ",St="
                                    + mCurAuthServiceState + ",service login.");
                        }

                        // Dispatched for every valid state except the login_failed early return
                        // above, with the enum itself as prm for the states' STATE_CHANGED
                        // switches.
                        execEvent(AuthEvent.STATE_CHANGED, mCurAuthServiceState);
                    }
                }

                else if (ntf_action_login_result.equals(action)
                        && (extras != null)) {

                    // The result Bundle is passed on unchanged; the states read its _RESULT flag.
                    execEvent(AuthEvent.LOGIN_RESULT, extras);
                }

                else if (ntf_action_btn_pressed.equals(action)
                        && (extras != null)) {

                    // A missing BUTTON_TYPE is dropped without a log. For logout, LOGOUT_CONFIRM
                    // (default false) is the prm: in the common getNext true opens the confirm
                    // screen and false requests logout at once.
                    String btn_action = extras.getString("BUTTON_TYPE");
                    boolean confirm = extras.getBoolean("LOGOUT_CONFIRM",
                            false);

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
                        // Requests are dropped while panelMode is 2; otherwise the extras become a
                        // RegistInfo, and isFixUserId is true only for a non-null, non-empty
                        // _USER_ID.
                        RegistInfo regist_info = new RegistInfo();
                        regist_info.supportType = extras
                                .getString("_SUPPORT_TYPE");
                        regist_info.cardId = extras
                                .getString("_CARD_ID");
                        regist_info.userId = extras
                                .getString("_USER_ID");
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
                    // The confirm response also carries _PASSWORD, which REGIST_CONFIRM sends back
                    // together with _FORCE_REGIST when the user continues.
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
                    // _RESULT defaults to false when absent, so such a Bundle leads the common
                    // getNext to REGIST_FAILED.
                    RegistResult regist_result = new RegistResult();
                    regist_result.result = extras.getBoolean("_RESULT");
                    regist_result.errorCode = extras.getString("_ERROR");
                    regist_result.supportType = extras
                            .getString("_SUPPORT_TYPE");

                    execEvent(AuthEvent.REGIST_RESULT, regist_result);
                }

                else if (ntf_action_restrict_auth_screen.equals(action)
                        && (extras != null)) {
                    // RESTRICT defaults to false. The oneshot restriction flag is stored on every
                    // notice, but RESTRICT_AUTH_SCREEN is dispatched only when RESTRICT changes,
                    // so a repeated notice ends with the log below. The prm is the new RESTRICT
                    // value: false means the restriction was lifted.
                    boolean restrict_auth_screen = extras.getBoolean("RESTRICT");
                    disp_status.isRestrictOneshot = extras.getBoolean("ONESHOT_AUTH_SCREEN_RESTRICT");
                    if (disp_status.isRestrict != restrict_auth_screen) {
                        disp_status.isRestrict = restrict_auth_screen;
                        Log.d(tag,
                                "Ev=" + AuthEvent.RESTRICT_AUTH_SCREEN
                                        + ",isRST="
                                        + disp_status.isRestrict);
                        // isRestrict is updated before dispatch, so execEvent already sees the new
                        // value; lifting it while a saved state exists leads into the restore
                        // branch.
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

                else if (ntf_action_logout_failed.equals(action)) {
                    // do nothing
                }

                else if (ntf_action_res_login.equals(action)
                        && (extras != null)) {
                    // RESULT defaults to false, so a response without it counts as a refusal;
                    // LOGIN_MANUAL then clears its pending flag.
                    boolean result = extras.getBoolean("RESULT", false);
                    execEvent(AuthEvent.RES_LOGIN, result);
                }

                else if (ntf_action_res_logout.equals(action)
                        && (extras != null)) {
                    // A false RES_LOGOUT also makes execEvent call notifyLogoutFailed before any
                    // state handling.
                    boolean result = extras.getBoolean("RESULT", false);
                    execEvent(AuthEvent.RES_LOGOUT, result);
                }

                else if (ntf_action_oneshot_state_changed.equals(action)) {
                    // The oneshot error code is kept only for login_failed and cleared for every
                    // other state, so LOGIN_FAILED in oneshot mode shows the code of the latest
                    // failure.
                    String state = extras.getString("STATE");
                    if ("login_failed".equals(state)) {
                        login_status.errorCodeOneshot = extras.getString("ERROR_CODE");
                    } else {
                        login_status.errorCodeOneshot = null;
                    }
                    execEvent(AuthEvent.ONESHOT_STATE, state);
                }

                else if (ntf_action_force_disp.equals(action)) {
                    // getBoolean returns a primitive with default false, so disp is never null
                    // here and a missing DISP acts like false.
                    Boolean disp = extras.getBoolean("DISP");
                    execEvent(AuthEvent.FORCE_DISP, disp);
                }

                else {
                    Log.d(tag, "AuthEv:unexpected ACT=" + action);
                }
            };
        });
    }

/*
* Public func
*/

		@Override
		public void rcvAppEvent(final String action, final Bundle extras) {
			// Runs on mHandler like the other receivers; the panel-state and offline branches read
			// extras directly, so those actions must carry extras.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if ("jp.co.velralio.isdk.sdkservice.panel.PANEL_STATE_RESULT".equals(action))
					{
						// PANEL_STATE is stored as panelMode for every value; rcvAuthEvent drops
						// registration requests while it is 2.
						final int state = extras.getInt("PANEL_STATE");

						disp_status.panelMode = state;
						switch(state)
						{
							case 1:
							{
								// Mode 1 only records the panel-off notice. It is read when
								// NOT_DISPLAYED sees a lifted restriction, and in the restore
								// branch, where it keeps the saved screen and triggers an
								// error-detection request.
								disp_status.isNotifiedPanelOff = true;
								Log.d("SCA", "Ev="+"PanelState"+",state="+state);
								break;
							}
							case 2:
							{
								// PanelSleep

								Log.i("SCA","PanelState=SLEEP, AFT=LOGIN_CARD/LOGIN_MANUAL");
								// Sleeping hides the UI but leaves the default login screen as the
								// saved state: any earlier saved state is exited and replaced by
								// LOGIN_CARD or LOGIN_MANUAL, so the next event outside a
								// restriction restores from that login state.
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
								// entry empties the switcher and removes the window; the exit call
								// above has already cleared the old state's flag and ended its
								// monitor.
								mDispState.entry(DispController.this, null);
								break;
							}
							// Mode 0 and any other value are only stored.
							case 0:
							default:
							{
								break;
							}
						}
					}
					else if ("jp.co.velralio.isdk.sdkservice.system.SystemManager.SYSTEM_RESET_INFO".equals(action))
					{
						// Dispatched with a null prm; states that do not handle SYSTEM_RESET
						// themselves leave it to the common getNext.
						execEvent(AuthEvent.SYSTEM_RESET, null);
					}
					else if ("jp.co.velralio.isdk.sdkservice.system.OfflineManager.OFFLINE_RESULT".equals(action))
					{
						// Only OFFLINE_MODE 3 (default 0 when absent) resets anything: all three
						// status holders are cleared and the application resets its auth mode,
						// while the displayed state is left as it is.
						int offmode = extras.getInt("OFFLINE_MODE", 0);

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
							// A locale change flips in a freshly created view of the current
							// screen without touching mDispState or calling init. It is skipped
							// when nothing is shown (mAuthScreen null), and while isRestrict is
							// set unless oneshot or forced display is active.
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
					// The address-book RESULT (default false) is stored before
					// EXTERNAL_SERVICE_STATE is dispatched, so getTopDispState already reflects
					// it. Any other action is ignored without a log.
					if ("ADDRESS_BOOK_INIT".equals(action))
					{
						ex_service_status.setAddressBookInitialState(extras.getBoolean("RESULT", false));

						execEvent(DispController.AuthEvent.EXTERNAL_SERVICE_STATE, null);

					}
					else if ("jp.co.velralio.advop.simpleauth.frame.EX_SERVICE_DEVICE_STATE".equals(action))
					{
						// The extras Bundle is the prm; execEvent feeds it to processPluginReady
						// before any state handling, so getNext already sees the new availability.
						execEvent(AuthEvent.EXTERNAL_SERVICE_DEVICE_STATE, extras);
					}

				}
			});
		}

		/**
		 * Dialog callbacks name the state that raised them. When target is non-null and is no
		 * longer the displayed state, the event is logged and dropped, so a late tap from a
		 * replaced screen cannot drive the new one; a null target skips the check.
		 */
		public void rcvDialogEvent(final AuthEvent event, final Object prm, final DispState target) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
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
			// Posted like the other entry points; execEvent switches to WARNING from any other
			// state, and a second reset while WARNING is shown changes nothing.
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
			// These side effects run for every displayed state, WARNING included: plugin
			// availability is updated from the device-state Bundle, and a refused logout is
			// reported.
			if (AuthEvent.EXTERNAL_SERVICE_DEVICE_STATE.equals(event)) {
				processPluginReady((Bundle) prm);
			}
			if(AuthEvent.RES_LOGOUT.equals(event)){
				// Only an explicit Boolean false triggers the notice; notifyLogoutFailed then
				// posts only while isLogin is true.
				if(prm != null && prm instanceof Boolean && Boolean.FALSE.equals(prm)){
					notifyLogoutFailed();
				}
			}

			// reset for oneshot and warning
			if (AuthEvent.PROCESS_RESET.equals(event))
			{
				// Exit runs before the switch so the old state's pending flag is cleared and its
				// monitor stopped.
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
					// While WARNING is shown, every other event goes only to WARNING.getNext,
					// which leaves for NOT_DISPLAYED on DIALOG_ACT_CONTINUE and returns null for
					// the rest; oneshot, forced display and restriction handling below are
					// skipped.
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
						// handleOneshotAuthState performs its own transitions and returns false to
						// stop here; it returns true only for oneshot_auth_end while a saved state
						// exists, letting that event continue through the branches below.
						String state = (String) prm;
						if (!handleOneshotAuthState(state)) {
							return;
						}
					}

					// FORCE_DISP_AUTH_SCREENを受信したらLOGON_CARDへ
					if (AuthEvent.FORCE_DISP.equals(event)) {
						// A true value is handled completely by handleForceDisp, which returns
						// false; false only clears the current state's pending flag and processing
						// continues below.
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
							// Outside oneshot mode, a restriction or service login turns login and
							// logout button presses into no-ops and routes every other event to
							// the saved state, building no view.
							return;
						}

						// AFTER save
						if( disp_status.restrictAfterDisp == null ) {
							// The displayed state is saved once, at the first event after the
							// restriction starts; later events update the saved copy. Example: on
							// LOGIN_MANUAL, RESTRICT_AUTH_SCREEN(true) saves LOGIN_MANUAL, whose
							// getNext closes the soft keyboard and returns null, and the display
							// then drops to NOT_DISPLAYED.
							Log.i("SCA","Ev="+event+",RST AFT save=" + mDispState);
							disp_status.restrictAfterDisp = mDispState;
						}

						//遷移先取得
						DispState newState = disp_status.restrictAfterDisp.getNext(this, event, prm);
						// Only exit runs on the replaced saved state; entry waits for the restore
						// branch, so no screen is built while restricted.
						if (newState!=null && newState!=disp_status.restrictAfterDisp) {
							Log.i("SCA", "Ev="+event+",RST AFT"+",switch="+disp_status.restrictAfterDisp+" > "+newState);

							// Exit前の状態に応じた処理
							disp_status.restrictAfterDisp.exit(this, prm);

							// 遷移
							disp_status.restrictAfterDisp = newState;
						}

						// REGIST_ROOT.entry is deferred, and at restore it receives that later
						// event's prm, which is not a RegistInfo; applying the info to the screen
						// now keeps the request's data for that later display.
						if (DispState.REGIST_ROOT == newState) {
							if (prm != null && prm instanceof RegistInfo) {
								mRegistScreen.init((RegistInfo) prm);
							}
						}
						// entry alone takes the display down: the switcher is emptied, windows
						// removed and mAuthScreen cleared. Further events while already hidden
						// skip this.
						if (mDispState!=DispState.NOT_DISPLAYED) {
							Log.i("SCA", "Ev="+event+",switch="+mDispState+" > NOT_DISPLAYED");
							mDispState = DispState.NOT_DISPLAYED;
							mDispState.entry(this, prm);
						}
					}
					else if (disp_status.restrictAfterDisp == null || isOneshotMode()) {
							//遷移先取得
							DispState newState = mDispState.getNext(this, event, prm);
							// Normal dispatch, used when nothing is saved, or in oneshot mode
							// where a saved state is left alone. A null result or the same state
							// means no change, except that LOGIN_CARD is re-entered on
							// EXTERNAL_SERVICE_DEVICE_STATE: its getNext may return LOGIN_CARD,
							// and exit plus entry rebuild the card screen with the new readiness.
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
							// Restore branch: not restricted, a state is saved and oneshot is off.
							// The saved state is asked where it would go when the restriction
							// lifts (RESTRICT_AUTH_SCREEN with FALSE), and is kept as it is when
							// that answer is null or the panel was reported off meanwhile. The
							// triggering event gets no other handling.
							DispState state = disp_status.restrictAfterDisp.getNext(this, AuthEvent.RESTRICT_AUTH_SCREEN, Boolean.FALSE);
							if (state == null || isNotifiedPanelOff) {
								state = disp_status.restrictAfterDisp;
							}
							// The saved state and both notices are cleared before the transition,
							// so the next event takes the normal branch.
							disp_status.restrictAfterDisp = null;
							disp_status.isNotifiedPanelOff = false;
							disp_status.isNotifiedServiceLogin = false;

							// A restore to a visible screen after a panel-off notice also asks the
							// logic side for error detection, posted so it runs after this
							// transition.
							if (state != DispState.NOT_DISPLAYED && isNotifiedPanelOff) {
								Intent intent = new Intent("jp.co.velralio.advop.simpleauth.logic.REQ_ERROR_DETECT");
								sendLogicEvent(intent);
							}

							// Re-entry is forced in two same-state cases: REGIST_ROOT, so its
							// screen is rebuilt with info applied while restricted, and a
							// LOGIN_CARD still showing oneshot mode after oneshot ended. Example:
							// saved LOGIN_MANUAL with top LOGIN_MANUAL gives null, so
							// state=LOGIN_MANUAL; NOT_DISPLAYED.exit shows the window, then
							// LOGIN_MANUAL.entry builds the view.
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
	 * Applies oneshot auth states to the display directly, bypassing getNext, and returns whether
	 * execEvent should go on with the event. oneshot_auth_start, login_operating and login_failed
	 * switch to the default login screen, LOGIN_PROCESSING and LOGIN_FAILED unless the oneshot
	 * restriction is set, running exit and entry even when that state is already current. Only
	 * oneshot_auth_end with a saved state returns true; unknown states change nothing.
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
			// With nothing saved, the end of oneshot hides the UI for a logged-in user and
			// otherwise shows the default login screen. With a saved state, only the current
			// state's pending flag is cleared and execEvent continues into whichever branch
			// matches.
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
	 * Returns true to let execEvent continue. null continues with nothing changed; TRUE switches
	 * to the default login screen, running exit and entry even when already there, and stops;
	 * FALSE only clears the current state's pending flag and continues.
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
	 * LOGIN_MANUAL only when neither the card nor the smart device is ready; either one being
	 * ready gives LOGIN_CARD. Example: card not ready, smart device ready gives LOGIN_CARD.
	 */
	private DispState getDefaultLoginScreen() {
		DispState state = DispState.LOGIN_CARD;

		if(!ex_service_status.isCardReady() && !ex_service_status.isSmartDeviceReady()){
			state = DispState.LOGIN_MANUAL;
		}

		return state;
	}

	/**
	 * Posting defers delivery to the application until the current handler message, including any
	 * transition in progress, has finished.
	 */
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

		// Sent only while logged out, or in any case in oneshot mode, with prm as the request
		// payload. Setting the calling state's flag makes it ignore further dialog actions until
		// something clears it, such as a false RES_LOGIN in LOGIN_MANUAL or the state's exit.
		if (!login_status.isLogin || isOneshotMode()) {
			AuthServiceReceiver.sendAuthEvent(mContext, "jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_LOGIN", prm);

			state.isScreenTransition = true;

		}
	}

	/**
	 * Logout要求をする。
	 * @param state ログイン時の状態.
	 * @param prm ログアウトのパラメータ.
	 */
	private void requestLogout(DispState state, Object prm) {
		// Only while logged in; the request carries no extras even when prm is given. The flag
		// blocks repeated dialog actions until exit or a false RES_LOGOUT clears it.
		if (login_status.isLogin) {
			AuthServiceReceiver.sendAuthEvent(mContext, "jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_LOGOUT", null);

			state.isScreenTransition = true;

		}
	}

	/**
	 * Called by LOGIN_CARD and LOGIN_MANUAL when their dialog closes; the mode check here repeats
	 * the caller's own.
	 */
	private void requestOneshotLoginCancel() {

		if (isOneshotMode()) {
			Log.i("SCA", "oneshot_cancel");
			AuthServiceReceiver.sendAuthEvent(mContext, "jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_CANCEL_ONESHOT_AUTH",
					null);

		}
	}

	/**
	 * Same pattern for forced display; one close can send both cancels when both modes are active.
	 */
	private void requestForceDispCancel() {
		if (isForceDisp()) {
			Log.i("SCA", "forcedisp_cancel");
			AuthServiceReceiver.sendAuthEvent(mContext, "jp.co.velralio.isdk.sdkservice.auth.custom.ui.NOTIFY_CANCEL_FORCE_DISP_AUTH_SCREEN",
					null);
		}
	}

	/**
	 * Posted, and only while logged out; LOGIN_CARD calls it on entry outside oneshot mode, and
	 * the intent reaches the application with an empty extras Bundle.
	 */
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

	/**
	 * Only while logged in; called from the STATE_CHANGED path and by execEvent for a false
	 * RES_LOGOUT.
	 */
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
		// Asked on every call rather than stored, so each check reads the application's current
		// value.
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
		// Outside oneshot mode the oneshot restriction flag is ignored, so a failed login still
		// reaches LOGIN_FAILED.
		if (!isOneshotMode())
		{
			return false;
		}
		return disp_status.isRestrictOneshot;
	}

	/**
	 * True when LOGIN_CARD is displayed and the application has left oneshot mode but the card
	 * screen still reports oneshot mode; the restore branch then re-enters LOGIN_CARD so entry
	 * inits it with the current mode.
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
	 * Reads the _SUPPORT_TYPE array and _AVAILABILITY (default false), returning without change
	 * when the Bundle or the array is null. After the availability of the listed types is
	 * recorded, readyToAuthenticate is called whenever ex_service_status reports ready, so later
	 * device-state events can call it again.
	 */
	private void processPluginReady(Bundle extras) {
		if (extras == null) {
			return;
		}
		String[] supportTypes = extras.getStringArray("_SUPPORT_TYPE");
		boolean availability = extras.getBoolean("_AVAILABILITY");
		if (supportTypes == null) {
			return;
		}
		ex_service_status.setAvailability(Arrays.asList(supportTypes), availability);

		if (ex_service_status.isSupportTypeStatusReady()) {
			((AuthApplication) mContext.getApplicationContext()).readyToAuthenticate();
		}
	}

    /**
     * One constant per screen, each overriding entry (build and show its screen) and getNext (pick
     * the successor for an event, null meaning stay); events a constant does not cover go to the
     * common getNext below. As enum constants, the fields isScreenTransition and runnable exist
     * once per constant and are shared by every controller using the enum.
     */
    public static enum DispState {

        // 表示抑止状態
        NOT_DISPLAYED {
            @Override
            public void entry(DispController ctl, Object prm) {
                // Removing views and windows hides everything; clearing mAuthScreen makes locale
                // changes skip redrawing while hidden.
                ctl.mScreen.removeAllViews();
                ctl.mAuthWinManager.removeAll();
                ctl.mAuthScreen = null;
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
                    // From hidden, initial_wait and logout both show the top screen; the logout
                    // case logs the event as ignored but still returns that screen.
                    case STATE_INITIAL_WAIT:
                        result = ctl.ex_service_status.getTopDispState();
                        break;
                    case STATE_LOGOUT:
                        Log.d(LOG_TAG, "getNext:ignored event. [DispSt=" + this
                                + ",Ev=" + event + ",St=" + auth_state.val + "]");
                        result = ctl.ex_service_status.getTopDispState(); // 初期状態での処理外イベントは無視
                        break;
                    case STATE_LOGIN_OPE: // ログイン動作中
                        result = LOGIN_PROCESSING;
                        break;
                    // A login or restricted login keeps the UI hidden; the cancelling states go to
                    // the common handler, which only logs.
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
                // A failed login brings up LOGIN_FAILED even from hidden unless
                // oneshot-restricted; success keeps the UI hidden.
                case LOGIN_RESULT:
                    if (null == prm || !(prm instanceof Bundle)) {
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                        break;
                    }
                    boolean result_success = ((Bundle) prm)
                            .getBoolean("_RESULT");
                    if (!result_success && !ctl.isOneshotRestricted()) {
                        result = LOGIN_FAILED;
                    }
                    break;
                // Unlike the common handler, any prm is accepted here; REGIST_ROOT.entry inits its
                // screen only for a RegistInfo.
                case REGIST:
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
                    // prm false is what rcvAuthEvent sends when RESTRICT turns off; a true value
                    // always keeps the UI hidden.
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
                // Overrides the common handler, which would return the top screen for a logged-out
                // user, so external service changes keep a hidden display hidden.
                case EXTERNAL_SERVICE_STATE:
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
                    // Showing mRoot here is what makes the next entry's view visible; while
                    // restricted or in a service login without oneshot or forced display, the next
                    // screen is built into a window that stays hidden. super.exit then clears the
                    // flag and stops any monitor.
                    ctl.mAuthWinManager.show(ctl.mRoot); // 認証画面表示処理
                } else if (ctl.isOneshotMode() || ctl.isForceDisp()) {
                    ctl.mAuthWinManager.show(ctl.mRoot); // 認証画面表示処理
                }
                super.exit(ctl, prm); // 共通終了処理
            }
        },
        PREPARATION {
            @Override
            public void entry(DispController ctl, Object prm) {
                // Each entry re-inits the screen with whether the external service is stopped; the
                // common EXTERNAL_SERVICE_STATE handler re-inits it in place while it stays
                // current.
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
                    // Service start or logout re-checks the top screen; if that is PREPARATION
                    // again, execEvent sees no change.
                    case STATE_INITIAL_WAIT:
                    case STATE_LOGOUT:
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
                // Closing hides the UI unless a request is pending, in which case the common
                // handler only logs.
                case DIALOG_ACT_CLOSE:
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
                    // Restriction on keeps this screen; off moves to the top screen only when it
                    // is no longer PREPARATION.
                    if (can_execute_job) {
                        result = null;
                    } else {
                        DispState top_state = ctl.ex_service_status
                                .getTopDispState();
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
                // Opens the language selection window through the auth service and keeps this
                // screen, since result stays null.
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
                    // Compared with this so that a readiness update that still needs preparation
                    // causes no re-entry.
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
                // The flag is cleared so the monitor, firing after TRANSITION (90000 ms), acts
                // only if a cancel made on this screen is still pending.
                isScreenTransition = false;
                ctl.actFlipNextScreen(ctl.mScreen,
                        ctl.mLoginProcessingScreen.createView());
                ctl.mAuthScreen = ctl.mLoginProcessingScreen;
                this.startTransitionMonitor(ctl, TRANSITION);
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
                    // A logout after a login attempt: a cancel returns to the top screen, a
                    // failure shows LOGIN_FAILED, any other trigger keeps this screen.
                    // rcvAuthEvent sends login_failed as LOGIN_RESULT unless the previous state
                    // was initial_wait, so the failure case here follows initial_wait only.
                    case STATE_LOGOUT:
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
                    case STATE_LOGIN_OPE: // ログイン動作中を受信後本状態に遷移前の場合、無視
                        Log.d(LOG_TAG, "getNext:ignored event. [DispSt="
                                + this + ",Ev=" + event + ",St="
                                + auth_state.val + "]");
                        break;
                    // A completed login hides the UI.
                    case STATE_LOGIN:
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
                // Success hides the UI; failure shows LOGIN_FAILED, or keeps this screen when
                // oneshot-restricted.
                case LOGIN_RESULT:
                    if (null == prm || !(prm instanceof Bundle)) {
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                        break;
                    }
                    boolean result_success = ((Bundle) prm)
                            .getBoolean("_RESULT");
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
                // The first cancel sets the flag and sends REQ_CANCEL_LOGIN; repeats go to the
                // common handler and are ignored. If no state change follows before the monitor
                // fires, the still-set flag makes it run SystemErrorRunnable.
                case DIALOG_ACT_CANCEL:
                    if (!isScreenTransition) {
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
                // Restriction changes never move this screen; hiding is left to the restricted
                // branch of execEvent.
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
                // init takes whether login input, card and smart device are enabled plus the
                // oneshot mode; the card screen keeps that mode, which needsToUpddateLoginCard
                // compares with the application's.
                isScreenTransition = false;
                ctl.mLoginCardScreen.init(
                        ctl.ex_service_status.isLoginInput(),
                        ctl.ex_service_status.isCardReady(),
                        ctl.ex_service_status.isSmartDeviceReady(),
                        ctl.isOneshotMode());
                ctl.actFlipNextScreen(ctl.mScreen,
                        ctl.mLoginCardScreen.createView());
                ctl.mAuthScreen = ctl.mLoginCardScreen;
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
                // Continue switches from card login to manual login entry.
                case DIALOG_ACT_CONTINUE:
                    if (!isScreenTransition) {
                        ctl.buzzer.play(0);
                        result = LOGIN_MANUAL;
                    } else {
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                    }
                    break;
                // Any REGIST prm is accepted; REGIST_ROOT.entry inits the screen only if it is a
                // RegistInfo.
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
                    // Restriction on keeps this screen; off moves only if the top screen is now a
                    // different one.
                    boolean can_execute_job = (Boolean) prm;
                    if (can_execute_job) {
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
                // May return LOGIN_CARD itself, which execEvent re-enters instead of treating as
                // no change, so the screen is re-initialised with the new readiness.
                case EXTERNAL_SERVICE_DEVICE_STATE:
                    // 外部サービスの状態から表示する画面を再判定
                    result = ctl.ex_service_status.getTopDispState();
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
                // Sends the login request with the dialog's prm and stays here; the outcome
                // arrives as a state change to LOGIN_PROCESSING or as RES_LOGIN.
                case DIALOG_ACT_CONTINUE:
                    if (!isScreenTransition) {
                        ctl.buzzer.play(0);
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
                // A refused request (false) clears the flag so the user can try again; true keeps
                // it set until this screen exits. A non-Boolean prm leaves result null as well.
                case RES_LOGIN:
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
                    // prm true (restriction on) only calls closeSkb on the current view and keeps
                    // this screen; false moves to the top screen if that is a different one.
                    boolean can_execute_job = (Boolean) prm;
                    if (can_execute_job) {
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
                // Oneshot mode shows the code captured from ONESHOT_STATE; otherwise the code from
                // the last STATE_CHANGED.
                isScreenTransition = false;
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
                // Continue returns to the top screen. While a request is pending it falls through
                // to the restriction case, where a non-Boolean prm reaches the common handler and
                // is only logged.
                case DIALOG_ACT_CONTINUE:
                    if (!isScreenTransition) {
                        ctl.buzzer.play(0);
                        result = ctl.ex_service_status.getTopDispState();
                        break;
                    }
                    // 画面遷移中は次のcaseの判定に続く
                case RESTRICT_AUTH_SCREEN:
                    if (null == prm || !(prm instanceof Boolean)) {
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                        break;
                    }
                    // true keeps this screen; false returns to the top screen.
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
                    // A logout that finishes without passing through logout_operating goes
                    // straight to the top screen.
                    case STATE_LOGOUT:
                        // 発生しない想定
                        Log.w(LOG_TAG, "getNext:unexpected event. [DispSt=" + this + ",Ev=" + event + ",St=" + auth_state.val + "]");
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
                    // Only the service's logout_operating state moves to LOGOUT_PROCESSING; the
                    // continue branch below only sends the request.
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
                // Sends REQ_LOGOUT and waits here with the flag set; a false RES_LOGOUT below
                // clears it for another attempt.
                case DIALOG_ACT_CONTINUE:
                    if (!isScreenTransition) {
                        ctl.buzzer.play(0);
                        ctl.requestLogout(this, prm);
                        result = null;
                    } else {
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                    }
                    break;
                // Cancel returns to the login screen in oneshot mode, otherwise hides the UI.
                case DIALOG_ACT_CANCEL:
                    if (!isScreenTransition) {
                        ctl.buzzer.play(0);
                        result = ctl.isOneshotMode() ? ctl.getDefaultLoginScreen() : NOT_DISPLAYED;
                    } else {
                        result = super.getNext(ctl, event, prm); // 共通イベント処理
                    }
                    break;
                case RES_LOGOUT:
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
                // The monitor acts only if this constant's isScreenTransition is true when it
                // fires.
                this.startTransitionMonitor(ctl, TRANSITION);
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
                    // Logout finished: show the top screen.
                    case STATE_LOGOUT:
                        result = ctl.ex_service_status.getTopDispState();
                        break;
                    case STATE_LOGIN_OPE:
                        // 発生しない想定
                        Log.w(LOG_TAG, "getNext:unexpected event. [DispSt=" + this + ",Ev=" + event + ",St=" + auth_state.val + "]");
                        result = null;
                        break;
                    // rcvAuthEvent dispatches STATE_LOGIN with trigger logout_failed even when it
                    // leaves login_status alone, so this check is what surfaces a failed logout;
                    // any other trigger keeps this screen.
                    case STATE_LOGIN:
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
                        // A new logout started by the service moves back to the processing screen.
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
                // Continue returns to the login screen in oneshot mode, otherwise hides the UI.
                case DIALOG_ACT_CONTINUE:
                    if (!isScreenTransition) {
                        ctl.buzzer.play(0);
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
                // Without a RegistInfo, for example on a restore after a restriction, the screen
                // keeps its earlier init, which execEvent applies during the restriction.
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
                // Cancel returns to the top screen; while a request is pending it falls through to
                // continue, which is pending too, and on to the Boolean check.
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
                        // prm has to be the dialog's RegistInfo here; its four fields go into the
                        // posted request, and the same prm reaches REGIST_PROCESSING.entry for its
                        // init.
                        RegistInfo input_prm = (RegistInfo) prm;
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
                // A REGIST carries a RegistInfo, fails the Boolean test and reaches the common
                // handler, which returns REGIST_ROOT; execEvent treats that as no change.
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
                // Expects a RegistInfo prm, which REGIST_ROOT and REGIST_CONFIRM pass on when
                // their continue action moves here.
                ctl.mRegistProcessingScreen.init((RegistInfo) prm);
                ctl.actFlipNextScreen(ctl.mScreen, ctl.mRegistProcessingScreen.createView());
                this.startTransitionMonitor(ctl, TRANSITION);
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
                // A confirm request from the logic side moves to the confirm screen; REGIST_RESULT
                // is not listed, so the common handler picks REGIST_SUCCESS or REGIST_FAILED.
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
                // Init only with a RegistResult; the REGIST_RESULT event that leads here carries
                // one.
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
                // Continue returns to the top screen.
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
                // play(1) is used only here; every accepted dialog action plays 0.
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
                // Continue goes back to registration input; prm is passed to entry, which keeps
                // the previous RegistInfo unless prm is one.
                case DIALOG_ACT_CONTINUE:
                    if (!isScreenTransition) {
                        ctl.buzzer.play(0);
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
                // Cancel abandons the registration and returns to the top screen.
                case DIALOG_ACT_CANCEL:
                    if (!isScreenTransition) {
                        ctl.buzzer.play(0);
                        result = ctl.ex_service_status.getTopDispState();
                        break;
                    }
                    // 画面遷移中は次のcaseの判定に続く
                case DIALOG_ACT_CONTINUE:
                    // Continue sends the registration again with _FORCE_REGIST true, otherwise
                    // built like REGIST_ROOT's request, and waits in REGIST_PROCESSING.
                    if (!isScreenTransition) {
                        ctl.buzzer.play(0);
                        RegistInfo registInfo = (RegistInfo) prm;
                        Intent intent = new Intent(
                                "jp.co.velralio.advop.simpleauth.logic.REQ_AUTO_REGIST");
                        intent.putExtra("_SUPPORT_TYPE",
                                registInfo.supportType);
                        intent.putExtra("_CARD_ID", registInfo.cardId);
                        intent.putExtra("_USER_ID", registInfo.userId);
                        intent.putExtra("_PASSWORD", registInfo.password);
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
                // Entered only through PROCESS_RESET in execEvent, which while it is shown passes
                // every other event to WARNING.getNext alone.
                ctl.actFlipNextScreen(ctl.mScreen, ctl.mWarningScreen.createView());
                ctl.mAuthScreen = ctl.mWarningScreen;
            }

            @Override
            public DispState getNext(DispController ctl, AuthEvent event,
                    Object prm) {
                DispState result = null;
                switch (event) {
                // Continue is accepted whatever isScreenTransition holds; every other event leaves
                // the warning shown.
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
         * Pending-request flag, one per constant: set when a login, logout or login cancel request
         * goes out, cleared by every exit, by the login-related entries and by refused responses.
         * While true, dialog actions are ignored and a running monitor acts when it fires.
         */
        volatile boolean isScreenTransition = false;

		/**
		 * Monitor posted by startTransitionMonitor for this constant, or null; kept so
		 * endTransitionMonitor can remove it.
		 */
		private Runnable runnable = null;
		//event処理
		public DispState getNext(DispController dispCntlr , AuthEvent event , Object prm){
			// Common handling for events a constant does not cover, or covers only for the right
			// prm type; returning null keeps the current state.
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
						// With a Boolean prm, the LOGOUT_CONFIRM extra, true opens LOGOUT_CONFIRM
						// and false requests logout at once and stays, setting this constant's
						// flag; a non-Boolean prm does nothing.
						if(prm instanceof Boolean) {
							Boolean isApln = (Boolean)prm;
							//アプリの場合はログアウト確認へ遷移
							if(isApln.booleanValue()) {
								return LOGOUT_CONFIRM;
							}
							//認証画面の場合はそのままlogout処理
							else {
								dispCntlr.requestLogout(this, prm);
							}
						}
					}
					break;
				case REGIST:
					// Only a RegistInfo prm opens registration; anything else keeps the current
					// state.
					if(null != prm) {
						if(prm instanceof RegistInfo) {
							return REGIST_ROOT;
						}
					}
					break;
				case REGIST_RESULT:
					// The result flag picks success or failure; a prm that is not a RegistResult
					// keeps the current state.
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
							// While logged out with nothing pending, reset returns to the top
							// screen unless already there. Otherwise it falls through to the
							// RES_LOGOUT code, where the null prm from rcvAppEvent does nothing
							// and null is returned.
							return dispCntlr.ex_service_status.getTopDispState();
						} else {
							return null;
						}
					}
					// falls through
				case RES_LOGOUT:
					// ログアウトが失敗の場合はisScreenTransitionをリセットする
					if((dispCntlr.login_status.isLogin) && (prm instanceof Boolean)) {
						// A refused logout while logged in clears the pending flag so the user can
						// retry; every path through here returns null.
						Boolean isSuccess = (Boolean)prm;
						if (isSuccess == false) {
							isScreenTransition = false;
						}
					}
					return null;
				case EXTERNAL_SERVICE_STATE:
					//	認証成功していない場合一時停止画面の要求に従う。
					if(!dispCntlr.login_status.isLogin) {
						// Only for a logged-out user; when logged in, break leads to null. When
						// the top screen and this constant are both PREPARATION, the screen is
						// re-initialised in place and null keeps it.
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
			// Every exit reaches here, since NOT_DISPLAYED calls super, so leaving a state always
			// drops its pending flag and cancels its monitor.
			isScreenTransition = false;
			endTransitionMonitor(dispCntlr);
		}

		//遷移監視
		public void startTransitionMonitor(final DispController dispCntlr,long wait){
			// Any earlier monitor is cancelled first, so at most one runnable per constant is
			// posted through this method.
			endTransitionMonitor(dispCntlr);
			runnable = new Runnable() {
				@Override
				public void run() {
					// 画面表示要求がなくなった場合、停止画面表示要求に従って画面を遷移する。
					// A transition still pending when the monitor fires is settled as a system
					// error: hidden when logged in or restricted, else the top screen.
					if(isScreenTransition) {
						// SystemErrorRunnable gets this constant and the controller, and the field
						// is cleared after it runs. When the flag is false at fire time nothing
						// happens and the field stays set until the next endTransitionMonitor.
						new SystemErrorRunnable(DispState.this, dispCntlr).run();
						runnable = null;
					}
				}
			};
			// wait is in milliseconds; callers pass TRANSITION, 90000 ms or 90 s.
			dispCntlr.mHandler.postDelayed(runnable, wait);
		}

		//遷移監視終了
		public void endTransitionMonitor(final DispController dispCntlr){
			// Does nothing when no monitor is set; removeCallbacks has no effect on a runnable
			// that has already run.
			if(null != runnable) {
				dispCntlr.mHandler.removeCallbacks(runnable);
				runnable = null;
			}
		}

    }
}
