package jp.co.velralio.advop.simpleauth.ui;

/**
 * UI用定数
 */
public class UIConst {
    /** ユーザのログインボタン押下による遷移元 */
    public static final String TRIGGER_USER_LOGIN = "user_login";

    /** ユーザのログアウトボタン押下による遷移元 */
    public static final String TRIGGER_USER_LOGOUT = "user_logout";

    /** 認証の失敗による遷移元 */
    public static final String TRIGGER_LOGIN_FAILED = "login_failed";

    /** 認証のキャンセルによる遷移元 */
    public static final String TRIGGER_LOGIN_CANCELLED = "login_cancelled";

    /** システム起動による遷移元 */
    public static final String TRIGGER_SYSTEM_STARTED = "system_started";

    /** ログアウト失敗による遷移元 */
    public static final String TRIGGER_LOGOUT_FAILED = "logout_failed";

    /** 初期待ち状態 */
    public static final String STATE_WAIT = "initial_wait";

    /** ログアウト状態 */
    public static final String STATE_LOGOUT = "logout";

    /** ログイン状態 */
    public static final String STATE_LOGIN = "login";

    /** ログイン制限状態 */
    public static final String STATE_LOGIN_RESTRICT = "login_restrict";

    /** ログイン処理中状態 */
    public static final String STATE_LOGIN_OPE = "login_operating";

    /** ログアウト処理中状態 */
    public static final String STATE_LOGOUT_OPE = "logout_operating";

    /** ログインキャンセル中状態 */
    public static final String STATE_LOGIN_CANCELING = "login_cancel";

    /** ログアウトキャンセル中状態 */
    public static final String STATE_LOGOUT_CANCELING = "logout_cancel";

    /** ログインボタン */
    public static final String BTN_LOGIN = "login";

    /** ログアウトボタン */
    public static final String BTN_LOGOUT = "logout";
}
