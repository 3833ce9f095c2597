/*
 * Places authentication views in a window of their own through WindowManager. A ViewAnimator holds
 * the views as a stack of children, and a separately added background view sits behind it. show()
 * adds the animator window and background when the first view arrives, then flips to each newly
 * added view. remove() drops one view and takes the animator window down when it becomes empty,
 * while removeAll() takes both windows down. Showing a new view and removeAll() each broadcast the
 * screen's display state.
 */
package jp.co.velralio.advop.simpleauth.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ViewAnimator;

import jp.co.velralio.advop.simpleauth.R;
import jp.co.velralio.advop.simpleauth.menu.ui.Constant;

/**
 * 認証画面を表示・制御するクラス。
 *
 */
public class AuthWinManager implements IAuthWinManager {

    /** Window表示レイヤー */
    private static final int WINDOW_LAYER = 2007;

    /** 認証画面表示状態変更通知Action */
    private static final String ACTION_NOTIFY_AUTH_SCREEN_DISP_STATE =
            "jp.co.velralio.isdk.sdkservice.auth.custom.ui.NOTIFY_AUTH_SCREEN_DISP_STATE";

    /** 認証画面表示状態(Boolean型)を表すキー */
    private static final String EXTRA_DISP_STATE = "DISP_STATE";

    /**
     * ViewAnimator。
     * カスセカンドアプリからの画面表示を受け付けるクラス
     */
    private final ViewAnimator mAnimator;
    /** Contextクラス */
    private final Context mContext;
    /** 画面を表示しているクラス */
    private final WindowManager mWindowService;
    /** 背景View */
    private View mBackGround;

    /**
     * コンストラクタ。<br>
     * ユーザ画面表示・非表示制御クラスのインスタンス生成をします。
     *
     * @param context
     *            WindowManagerの取得に使うContext
     */
    public AuthWinManager(Context context) {

        // Fails fast on a null context, so mContext is non-null in every later method.
        if (context == null) {
            throw new NullPointerException("context must not be null.");
        }
        // コンテキスト情報
        mContext = context;
        // ウィンドウマネージャ
        mWindowService = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // カスセカンドアプリからの画面表示を受け付けるクラス
        mAnimator = new ViewAnimator(mContext);
    }

    /* メソッド */

    @Override
    public void show(View view) {
        // 本クラスが保持してるViewAnimator内にViewが存在しなければViewを表示
        if (view == null || mAnimator.indexOfChild(view) != -1) {
            // ダミー：大きさ0・透明のViewを追加してすぐに削除する
            LayoutParams layout_params = new LayoutParams(WINDOW_LAYER);
            // Reached for a null view or one already shown. A zero-size, fully transparent dummy
            // window is added and removed at once; no state changes and no broadcast is sent.
            layout_params.width = 0;
            layout_params.height = 0;
            layout_params.x = 0;
            layout_params.y = 0;
            layout_params.alpha = 0;
            View dummy = LayoutInflater.from(mContext).inflate(R.layout.base, null);
            mWindowService.addView(dummy, layout_params);
            mWindowService.removeView(dummy);

        } else {
            // An empty animator is taken as not yet being in a window, so the window, background
            // and first child are set up here; otherwise the view is just appended. Example: with
            // children [A] showing A, adding B makes [A, B] and showNext() moves to index 1, B.
            // For the first child, showNext() wraps from index 0 back to 0.
            if (mAnimator.getChildCount() == 0) {
                // ViewAnimatorのレイアウトを作成する
                LayoutParams layout_params = new LayoutParams(WINDOW_LAYER);
                layout_params.width = 1024;
                layout_params.height = LayoutParams.WRAP_CONTENT;
                layout_params.x = 0;
                layout_params.y = 40;
                // フラグ指定
                layout_params.flags = LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
                layout_params.format = PixelFormat.TRANSLUCENT;
                layout_params.gravity = Gravity.TOP | Gravity.LEFT;

                // A background left attached by remove(), which takes down only the animator
                // window, is removed here before a new one is inflated.
                if (mBackGround != null) {
                    mWindowService.removeView(mBackGround);
                }
                // 背景Viewを作成
                mBackGround = LayoutInflater.from(mContext).inflate(R.layout.base, null);

                // 背景画像設定
                mWindowService.addView(mBackGround, createBackgroundLayoutParams());

                // ウィンドウ表示追加
                mWindowService.addView(mAnimator, layout_params);
                // ビュー追加
                mAnimator.addView(view);
                // 表示変更
                mAnimator.showNext();
            } else {
                // ビュー追加
                mAnimator.addView(view);
                // 表示変更
                mAnimator.showNext();
            }

            // 認証画面が表示されたことを通知するBroadcastをブロードキャストする
            sendIntentAuthScreenDispStatus(true);
        }
    }

    /**
     * Viewを削除する。
     *
     * @param view
     *            削除するViewの参照
     */
    @Override
    public void remove(View view) {
        // Null and views not in the animator are ignored without error. When the last child goes,
        // the animator window is removed but the background window stays, and no display-state
        // broadcast is sent. An IllegalArgumentException from the window removal is only logged.
        if (view != null && mAnimator.indexOfChild(view) != -1) {
            // ViewAnimatorから指定Viewを削除する
            mAnimator.removeView(view);
            // Viewが一つも無ければ、ViewAnimatorごと削除
            if (mAnimator.getChildCount() == 0) {
                try {
                    mWindowService.removeView(mAnimator);
                } catch (IllegalArgumentException e) {
                    Log.e(Constant.TAG, "Error in #remove(view)"
                            + " "
                            + e.getClass().getSimpleName()
                            + "#"
                            + e.getMessage());
                }
            }
        }
    }

    /**
     * すべてのViewを削除する。
     */
    @Override
    public void removeAll() {

        // 背景View・ViewAnimatorをすべて削除する
        try {
            // 背景Viewを削除
            if (mBackGround != null) {
                // All three steps share one try, so an IllegalArgumentException from the
                // background removal skips removing the animator window and its children. Either
                // way, mBackGround is cleared and the hidden state is broadcast.
                mWindowService.removeView(mBackGround);
            }
            mWindowService.removeView(mAnimator);
            mAnimator.removeAllViews();
        } catch (IllegalArgumentException e) {
            Log.e(Constant.TAG, "Error in #removeAll()"
                    + " - " + e.getClass().getSimpleName()
                    + " : " + e.getMessage());
        }
        mBackGround = null;

        // 認証画面が非表示になったことを通知するBroadcastをブロードキャストする
        sendIntentAuthScreenDispStatus(false);
    }

    /* 内部処理 */

    /**
     * 背景Viewのレイアウトを作成する。
     *
     * @return WindowManager.LayoutParamsオブジェクト
     */
    private LayoutParams createBackgroundLayoutParams() {

        // Same size and position as the animator window, but without its flags, pixel format and
        // gravity settings.
        LayoutParams layout_params = new LayoutParams(WINDOW_LAYER);
        layout_params.width = 1024;
        layout_params.height = LayoutParams.WRAP_CONTENT;
        layout_params.x = 0;
        layout_params.y = 40;
        return layout_params;
    }

    /**
     * 認証画面の表示状態を通知するBroadcastをブロードキャストする。
     *
     */
    private void sendIntentAuthScreenDispStatus(boolean status) {
        if (mContext != null) {
            // Sent as a normal, unordered broadcast with the state boxed as a Boolean extra.
            Intent intent = new Intent(ACTION_NOTIFY_AUTH_SCREEN_DISP_STATE);
            intent.putExtra(EXTRA_DISP_STATE, Boolean.valueOf(status));
            mContext.sendBroadcast(intent);
            Log.i(Constant.TAG, "AUTH_SCREEN_DISP_STATE(" + status + ") sent");
        }
    }
}
