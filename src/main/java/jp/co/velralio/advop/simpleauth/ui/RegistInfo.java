package jp.co.velralio.advop.simpleauth.ui;

/**
 * 登録のための渡し情報
 */
public class RegistInfo {
    /** サポート種別(事前定義) */
    public String supportType;
    /** ユーザID */
    public String userId;
    /** カードID */
    public String cardId;
    /** パスワード */
    public String password;
    /**
     * ユーザID変更抑制有無<br>
     * true:変更抑制する/false:変更抑制しない
     */
    public boolean isFixUserId;
}
