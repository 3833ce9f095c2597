package jp.co.velralio.advop.simpleauth.ui;

import android.view.View;

/**
 * ユーザ画面の表示・非表示を制御するインターフェイス。
 *
 */
public interface IAuthWinManager {
    /**
     * Viewを表示する。
     *
     * @param view
     *            表示するView
     */
    void show(View view);

    /**
     * Viewを削除する。
     *
     * @param view
     *            削除するViewの参照
     */
    void remove(View view);

    /**
     * すべてのViewを削除する。
     */
    void removeAll();
}
