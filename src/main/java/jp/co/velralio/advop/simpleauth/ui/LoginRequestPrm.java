/*
 * Holds one login request: a user ID, a password and a map of extra string entries.
 */
package jp.co.velralio.advop.simpleauth.ui;

import java.util.Map;

public class LoginRequestPrm {

    /** ユーザーID名 */
    public String userId;

    /** パスワード */
    public String password;

    /** 追加情報 */
    public Map<String, String> extInfo;

}
