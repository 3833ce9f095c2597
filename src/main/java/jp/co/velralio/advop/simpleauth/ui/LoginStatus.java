/*
 * Holds the current login state: the user ID and name, the error codes for normal and one-shot
 * login, the triggering event and two login flags. The fields are package-private so the rest of
 * the ui package reads and writes them directly, and clear() returns every field to its start
 * value.
 */
package jp.co.velralio.advop.simpleauth.ui;

/**
 * ログイン状態の情報をまとめておくバッファー。
 */
public class LoginStatus {

    /** ログイン中ユーザID */
    String userID;

    /** ログイン中ユーザ名 */
    String username;

    /** エラーコード */
    String errorCode;

    /** エラーコード(ワンショットログイン)*/
    String errorCodeOneshot;

    /** イベント起因 */
    String trigger;

    /** ログイン判定 */
    boolean isLogin = false;

    /** サービスログイン判定 */
    boolean isServiceLogin = false;

    /**
     * クリア
     */
    void clear() {
        userID = null;
        username = null;
        errorCode = null;
        errorCodeOneshot = null;
        trigger = null;
        isLogin = false;
        isServiceLogin = false;
    }

}
