/*
 * Builds the manual user ID and password entry dialog, and keeps the typed values across rebuilds
 * of its view. init clears the saved values and selects the normal or one-shot layout. createView
 * inflates that layout into mRoot and wires every listener. A value is saved only when the user
 * confirms it with the keyboard's done action; the back key and detaching from the window both
 * restore the last saved text. The exec button reads both fields directly and sends them to the
 * DispController as a LoginRequestPrm with DIALOG_ACT_CONTINUE.
 */
package jp.co.velralio.advop.simpleauth.ui.screen;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.velralio.advop.simpleauth.R;
import jp.co.velralio.advop.simpleauth.ui.BackKeyDetectableEditText;
import jp.co.velralio.advop.simpleauth.ui.DispController;
import jp.co.velralio.advop.simpleauth.ui.IAuthWinManager;
import jp.co.velralio.advop.simpleauth.ui.LoginRequestPrm;
import jp.co.velralio.isdk.sdkservice.panel.Buzzer;

/**
 * ログイン手入力画面
 */
public class LoginManualScreen extends AbstractAuthScreen {

    /** ユーザーIDの入力文字列一時保存用 */
    private String mInputUserId = null;

    /** パスワードの入力文字列一時保存用 */
    private String mInputPassword = null;
    /**
     * Selects the one-shot layout. It is set only by init.
     */
    private boolean isOneshot = false;
    /**
     * Root of the current layout. The click listeners find the input fields through it at click
     * time.
     */
    private View mRoot = null;

    /**
     * コンストラクタ
     * @param mngr IAuthWinManager
     * @param context コンテキスト
     * @param controller DispController
     */
    public LoginManualScreen(IAuthWinManager mngr, Context context,
            DispController controller) {
        super(context, controller, DispController.DispState.LOGIN_MANUAL);
    }

    /**
     * Forgets any text saved earlier, so the next view starts with empty fields.
     */
    public void init(boolean oneshot) {
        this.mInputUserId = null;
        this.mInputPassword = null;
        isOneshot = oneshot;
    }

    /*
     * (non-Javadoc)
     * @see AuthScreen#createView()
     */
    @Override
    public View createView() {
        // Only the normal layout gets a wired language button; the one-shot path passes false.
        View v = null;
        if(!isOneshot){
            mRoot = LayoutInflater.from(mContext).inflate(R.layout.manual, null);
            v = createView(true);
        }else{
            mRoot = LayoutInflater.from(mContext).inflate(R.layout.manual_oneshot, null);
            v = createView(false);
        }
        return v;
    }

    /**
     * useLangButton is true only in normal mode and controls whether the language button is wired.
     */
    private View createView(boolean useLangButton){
        View ret = null;
        // A null root yields a null view and no listeners are wired.
        if (mRoot == null) {
            ret = null;
        } else {
            mRoot.setFocusable(true);
            // 閉じるボタン
            mRoot.findViewById(R.id.close).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // v is the clicked button, and its window token is enough to hide this
                            // dialog's keyboard before the controller reacts.
                            closeSkb(v);
                            mDispController.rcvDialogEvent(
                                    DispController.AuthEvent.DIALOG_ACT_CLOSE, null, mDispState);
                        }
                    });
            // 言語切り替えボタン
            if(useLangButton) {

                mRoot.findViewById(R.id.lang).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closeSkb(v);
                            mDispController.rcvDialogEvent(
                                    DispController.AuthEvent.DIALOG_ACT_LANG_CHANGE, null,
                                    mDispState);
                        }
                    });
            }
            // 入力ボタン
            mRoot.findViewById(R.id.exec).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closeSkb(v);
                            // Both values are read from the fields at click time, so text that was
                            // typed but never confirmed with done is sent too. The saved
                            // mInputUserId and mInputPassword are not used here.
                            LoginRequestPrm prm = new LoginRequestPrm();
                            prm.userId = ((BackKeyDetectableEditText) mRoot
                               .findViewById(R.id.fb_user))
                               .getText().toString();
                            prm.password = ((BackKeyDetectableEditText) mRoot
                                .findViewById(R.id.fb_pwd))
                                .getText().toString();
                            mDispController.rcvDialogEvent(
                                    DispController.AuthEvent.DIALOG_ACT_CONTINUE, prm,
                                    mDispState);
                        }
                    });
            final BackKeyDetectableEditText fb_userid =
                    (BackKeyDetectableEditText) mRoot.findViewById(R.id.fb_user);
            final ImageView image_userid = (ImageView) mRoot
                .findViewById(R.id.entry_user);
            // Returning true consumes the long press, so the field's default long-press handling
            // does not run.
            fb_userid.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // 長押しを無効にする
                    return true;
                }
            });
            fb_userid.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId,
                        KeyEvent event) {
                    boolean result = false;
                    // Only the done action saves the text. Returning false for any other action
                    // leaves it to the default handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        closeSkb(fb_userid);
                        mInputUserId = v.getText().toString();
                        result = true;
                    }
                    return result;
                }
            });
            // キーボードのBackボタンを押下した際に呼び出されるリスナーを設定する
            fb_userid.setListener(
                    new BackKeyDetectableEditText.BackKeyDetectableEditTextListener() {
                        @Override
                        public void notifyBackKeyPressed() {
                            closeSkb(fb_userid);
                            fb_userid.setText(
                                    mInputUserId);
                        }
                    });
            // ウィンドウから切り離された際に呼び出されるリスナーを設定する
            fb_userid.setListener(
                    new BackKeyDetectableEditText.DetatchedFromWindowListener() {
                        @Override
                        public void detatch() {
                            //入力内容を保存済みの文字列に戻す。
                            closeSkb(fb_userid);
                            fb_userid.setText(
                                    mInputUserId);
                        }
                    });
            // 入力項目選択
            fb_userid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 操作音
                    Buzzer.getInstance().play(0);
                    // ソフトウェアキーボード表示
                    openSkb(fb_userid);
                }
            });
            // 画像クリック時の入力項目選択
            View.OnTouchListener user_lis = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionevent) {
                    image_userid.onTouchEvent(motionevent);
                    fb_userid.requestFocusFromTouch();
                    fb_userid.onTouchEvent(motionevent);
                    return true;
                }
            };
            image_userid.setOnTouchListener(user_lis);
            fb_userid.setOnTouchListener(user_lis);
            // The password field is wired exactly like the user ID field, but saves to and
            // restores from mInputPassword.
            final BackKeyDetectableEditText fb_password =
                (BackKeyDetectableEditText) mRoot.findViewById(R.id.fb_pwd);
            final ImageView image_pwd = (ImageView) mRoot
                .findViewById(R.id.entry_pwd);
            fb_password.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // 長押しを無効にする
                    return true;
                }
            });
            fb_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId,
                        KeyEvent event) {
                    boolean result = false;
                    // Done saves the password that the back key and detach listeners later
                    // restore.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        closeSkb(fb_password);
                        mInputPassword = v.getText().toString();
                        result = true;
                    }
                    return result;
                }
            });
            // キーボードのBackボタンを押下した際に呼び出されるリスナーを設定する
            fb_password.setListener(
                    new BackKeyDetectableEditText.BackKeyDetectableEditTextListener() {
                        @Override
                        public void notifyBackKeyPressed() {
                            closeSkb(fb_password);
                            fb_password.setText(
                                    mInputPassword);
                        }
                    });
            // ウィンドウから切り離された際に呼び出されるリスナーを設定する
            fb_password.setListener(
                    new BackKeyDetectableEditText.DetatchedFromWindowListener() {
                        @Override
                        public void detatch() {
                            //入力内容を保存済みの文字列に戻す。
                            closeSkb(fb_password);
                            fb_password.setText(
                                    mInputPassword);
                        }
                    });
            // Plays the operation sound and opens the keyboard, as the user ID field does.
            fb_password.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 操作音
                    Buzzer.getInstance().play(0);
                    // ソフトウェアキーボード表示
                    openSkb(fb_password);
                }
            });
            // 画像クリック時の入力項目選択
            View.OnTouchListener pwd_lis = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionevent) {
                    image_pwd.onTouchEvent(motionevent);
                    fb_password.requestFocusFromTouch();
                    fb_password.onTouchEvent(motionevent);
                    return true;
                }
            };
            image_pwd.setOnTouchListener(pwd_lis);
            fb_password.setOnTouchListener(pwd_lis);
            // 入力文字列を再反映する
            fb_userid.setText(this.mInputUserId);
            fb_password.setText(this.mInputPassword);

            ret = mRoot;
        }
        return ret;
    }
}
