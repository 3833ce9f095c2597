/*
 * Holds the log tag and the menu context name shared by these classes; it is never instantiated.
 */
package jp.co.velralio.advop.simpleauth.menu.ui;

/**
 * 定数クラス。
 *
 */

public class Constant {

    /** デバッグ用固定文字列 */
    public static final String TAG = "SCA";

    /** メニュー画面のコンテキスト名 */
    static final String CONTEXT_NAME_MENU = "CONTEXT_MENU";

    private Constant() {
    }
}
