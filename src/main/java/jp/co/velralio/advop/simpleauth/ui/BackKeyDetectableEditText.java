/*
 * Extends EditText with two optional callbacks: one when the back key is released, and one when
 * the view leaves its window. Each has its own setListener overload, chosen by the listener's
 * type. Setting either one replaces the previous listener of that type.
 */
package jp.co.velralio.advop.simpleauth.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * バックキーを検知するEditTextクラス。
 *
 */
public class BackKeyDetectableEditText extends EditText {

    public interface DetatchedFromWindowListener {
        void detatch();
    }

    public interface BackKeyDetectableEditTextListener {
        /** Backキーが押された場合呼び出される */
        public void notifyBackKeyPressed();
    }

    /** BackKeyDetectableEditTextListener */
    private BackKeyDetectableEditTextListener mListener;

    /**
     * コンストラクタ
     */
    public BackKeyDetectableEditText(Context context) {
        super(context);
    }

    /**
     * コンストラクタ
     */
    public BackKeyDetectableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * コンストラクタ
     */
    public BackKeyDetectableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * onKeyPreIme
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // onKeyPreIme runs before the input method sees the key, so back is caught even while the
        // soft keyboard is open. The action is masked to its low eight bits, and only ACTION_UP
        // notifies, giving one call per press. The event is still passed to super, so default
        // handling continues.
        int action = event.getAction() & 0xff;

        if (keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_UP &&
            mListener != null) {
           mListener.notifyBackKeyPressed();
        }

        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * BackKeyDetectableEditTextListenerを設定する。
     *
     * @param listener BackKeyDetectableEditTextListenerオブジェクト
     */
    public void setListener(BackKeyDetectableEditTextListener listener) {
        mListener = listener;
    }

    DetatchedFromWindowListener listener;

    @Override
    protected void onDetachedFromWindow() {
        if (listener != null) {
            listener.detatch();
        }
        super.onDetachedFromWindow();
    }

    public void setListener(DetatchedFromWindowListener lis) {
        listener = lis;
    }
}
