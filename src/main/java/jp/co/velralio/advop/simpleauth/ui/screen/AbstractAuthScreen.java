/*
 * Base for the login and logout dialog screens. It holds the context, the DispController that
 * receives every button event, and the DispState that each screen reports with those events.
 * Subclasses build their view in createView and pass mDispState back through rcvDialogEvent, so
 * the controller can tell which screen sent an event. The two helpers show and hide the soft
 * keyboard through the platform input method service.
 */
package jp.co.velralio.advop.simpleauth.ui.screen;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import jp.co.velralio.advop.simpleauth.ui.DispController;

/**
 * 画面の基本部品を定義する上位クラス
 */
public abstract class AbstractAuthScreen implements AuthScreen {
    /** 処理対象の DispState */
    protected final DispController.DispState mDispState;

    /** 画面内に表示するContext */
    protected final Context mContext;

    /** DispControllerの参照 */
    protected final DispController mDispController;

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param controller DispController
     * @param dispState DispState
     */
    public AbstractAuthScreen(Context context, DispController controller,
            DispController.DispState dispState) {
        // Context and controller are required because the keyboard helpers and every subclass
        // callback go through them. dispState is not checked and may be null.
        if (context == null) {
            throw new NullPointerException("context must not be null.");
        }
        if (controller == null) {
            throw new NullPointerException("controller must not be null.");
        }
        mContext = context;
        mDispController = controller;
        mDispState = dispState;
    }

    /**
     * ソフトウェアキーボードを開く
     * @param v 入力項目EditText
     */
    public void openSkb(EditText v) {
        if (v != null) {
            InputMethodManager inputMethodManager =
                (InputMethodManager) mContext.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
            // Putting the cursor after the existing text makes new typing append to it rather than
            // land at the tapped position.
            CharSequence wk = v.getText();
            if (wk != null) {
                v.setSelection(wk.length());
            }
            inputMethodManager.showSoftInput(v,
                InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * ソフトウェアキーボードを閉じる
     * @param v ソフトウェアキーボードを配置しているView
     * @return 非表示要求の結果
     *             (true:非表示にした/false:それ以外)
     */
    public boolean closeSkb(View v) {
        boolean ret = false;
        if (v != null) {
            InputMethodManager inputMethodManager =
                (InputMethodManager) mContext.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
            // Any view in the dialog's window supplies a usable window token. The result is false
            // when v is null or when the input method did not hide anything.
            ret = inputMethodManager.hideSoftInputFromWindow(
                v.getWindowToken(), 0);
        }
        return ret;
    }
}
