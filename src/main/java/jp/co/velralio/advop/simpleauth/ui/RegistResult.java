package jp.co.velralio.advop.simpleauth.ui;

/**
 * 登録の結果情報
 */
public class RegistResult {
    /** 実行結果(true:成功。false:失敗) */
    public boolean result = false;
    /** サポート種別(事前定義) */
    public String supportType;
    /** エラーコード */
    public String errorCode;
}
