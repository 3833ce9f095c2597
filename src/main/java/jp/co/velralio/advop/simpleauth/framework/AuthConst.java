/*
 * Holds string constants shared across the app. They cover the log tag; local action names
 * exchanged between the logic controller and other components; underscore-prefixed extra keys for
 * those local intents; and the action, extra and value names of system-service intents for
 * one-shot login and forced display of the authentication screen. Senders and receivers on both
 * sides must use the same strings, so changing a value breaks that exchange.
 */
package jp.co.velralio.advop.simpleauth.framework;

/**
 * <p>タイトル: AuthConst クラス</p>
 * <p>説明: 定数情報群</p>
 */
public class AuthConst {

	/**
	 * Log tag used by every receiver and by the application class in this package.
	 */
	public static final String TAG = "SCA";

	///////////////////////////////////////////////////////////////////////
	//      Action定数 (for LogicController)
	///////////////////////////////////////////////////////////////////////
	public static final String LOCAL_ACTION_EX_SERVICE_STATE        = "jp.co.velralio.advop.simpleauth.frame.EX_SERVICE_STATE";
	/**
	 * Actions in this app's own namespace; the middle segment (frame, device or logic) is part of
	 * the string and must match exactly on both sides.
	 */
	public static final String LOCAL_ACTION_EX_SERVICE_DEVICE_STATE = "jp.co.velralio.advop.simpleauth.frame.EX_SERVICE_DEVICE_STATE";
	public static final String LOCAL_ACTION_EX_AUTH_SCREEN_READY    = "jp.co.velralio.advop.simpleauth.device.AUTH_SCREEN_READY";
	public static final String LOCAL_ACTION_REQ_ERROR_DETECT        = "jp.co.velralio.advop.simpleauth.logic.REQ_ERROR_DETECT";
	public static final String LOCAL_ACTION_NTF_LOGOUT_FAILED       = "jp.co.velralio.advop.simpleauth.logic.LOGOUT_FAILED";
	public static final String LOCAL_ACTION_AUTO_REGIST_SCREEN      = "jp.co.velralio.advop.simpleauth.logic.AUTO_REGIST_SCREEN";
	public static final String LOCAL_ACTION_NTF_LOGIN_RESULT        = "jp.co.velralio.advop.simpleauth.frame.NTF_LOGIN_RESULT";
	public static final String LOCAL_ACTION_REQ_GW_STATE            = "jp.co.velralio.advop.simpleauth.logic.REQ_GW_STATE";
	public static final String LOCAL_ACTION_RES_GW_STATE            = "jp.co.velralio.advop.simpleauth.logic.RES_GW_STATE";
	public static final String LOCAL_ACTION_REQ_AUTO_REGIST         = "jp.co.velralio.advop.simpleauth.logic.REQ_AUTO_REGIST";
	public static final String LOCAL_ACTION_RES_AUTO_REGIST         = "jp.co.velralio.advop.simpleauth.logic.RES_AUTO_REGIST";
	public static final String LOCAL_ACTION_RES_AUTO_REGIST_CONFIRM = "jp.co.velralio.advop.simpleauth.logic.RES_AUTO_REGIST_CONFIRM";

	/**
	 * Extra keys for the local actions; the leading underscore keeps them distinct from
	 * system-service keys such as USER_ID below.
	 */
	public static final String LOCAL_EXTRA_SUPPORT_TYPE = "_SUPPORT_TYPE";
	public static final String LOCAL_EXTRA_AVAILABILITY = "_AVAILABILITY";
	public static final String LOCAL_EXTRA_RESULT       = "_RESULT";
	public static final String LOCAL_EXTRA_ERROR        = "_ERROR";
	public static final String LOCAL_EXTRA_OP_MODE      = "_OP_MODE";
	public static final String LOCAL_EXTRA_CARD_ID      = "_CARD_ID";
	public static final String LOCAL_EXTRA_USER_ID      = "_USER_ID";
	public static final String LOCAL_EXTRA_PASSWORD     = "_PASSWORD";
	public static final String LOCAL_EXTRA_NEW_PASSWORD = "_NEW_PASSWORD";
	public static final String LOCAL_EXTRA_FORCE_REGIST = "_FORCE_REGIST";

	public static final String LOCAL_EXTRA_LOCAL  = "local";
	public static final String LOCAL_EXTRA_GLOBAL = "global";

	///////////////////////////////////////////////////////////////////////
	//      Action定数 (for AuthService)
	///////////////////////////////////////////////////////////////////////

	// ONESHOT AUTH REQUEST (External to App)
	public static final String ACTION_ONESHOT_REQ = "jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_ONESHOT_AUTH_LOGIN";

	/**
	 * Credentials carried by a one-shot login request.
	 */
	public static final String EXTRA_ONESHOT_REQ_USER_ID  = "USER_ID";
	public static final String EXTRA_ONESHOT_REQ_PASSWORD = "PASSWORD";

	// ONESHOT CANCEL (External to App.)
	public static final String ACTION_ONESHOT_CANCEL       = "jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_CANCEL_ONESHOT_AUTH";

	/**
	 * AuthApplication.rcvAuthInfo watches this action and updates its one-shot flag from the STATE
	 * extra.
	 */
	public static final String ACTION_ONESHOT_STATE  = "jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_NOTIFY_ONESHOT_AUTH_STATE_CHANGED";

	//Extras about ACTION_ONESHOT_STATE intent.
	public static final String EXTRA_ONESHOT_STATE_STATE      = "STATE";
	/**
	 * Key for an error code sent alongside the state change.
	 */
	public static final String EXTRA_ONESHOT_STATE_ERROR_CODE = "ERROR_CODE";

	//Values of EXTRA_ONESHOT_STATE_STATE_NAME  "STATE".
	public final static String EXTRA_ONESHOT_STATE_AUTH_START = "oneshot_auth_start";
    /**
     * AuthApplication counts start, login_operating and login_failed as one-shot mode, and
     * anything else, including this end value, as not.
     */
    public final static String EXTRA_ONESHOT_STATE_AUTH_END = "oneshot_auth_end";
    public final static String EXTRA_ONESHOT_STATE_AUTH_PROCESSING = "login_operating";
    public final static String EXTRA_ONESHOT_STATE_AUTH_FAILED = "login_failed";

	/**
	 * AuthApplication sets its force-display flag from the DISP boolean of this action.
	 */
	public final static String ACTION_FORCE_DISP        = "jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_NOTIFY_FORCE_DISP_AUTH_SCREEN";
	public final static String ACTION_FORCE_DISP_CANCEL = "jp.co.velralio.isdk.sdkservice.auth.custom.ui.NOTIFY_CANCEL_FORCE_DISP_AUTH_SCREEN";

	/**
	 * Boolean extra; a missing key reads as false.
	 */
	public final static String EXTRA_FORCE_DISP_DISP = "DISP";
}
