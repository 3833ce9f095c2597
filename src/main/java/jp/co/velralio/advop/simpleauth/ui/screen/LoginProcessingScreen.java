/*
 * Shows the message dialog while a lengthy login runs, with a single button that lets the user
 * cancel. Pressing the button hides it and reports DIALOG_ACT_CANCEL to the DispController with
 * the LOGIN_PROCESSING state. The layout's cancel button and error text are hidden because this
 * screen uses neither.
 */
package jp.co.velralio.advop.simpleauth.ui.screen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.velralio.advop.simpleauth.R;
import jp.co.velralio.advop.simpleauth.ui.DispController;
import jp.co.velralio.advop.simpleauth.ui.IAuthWinManager;

/**
 * ログイン実行中(時間かかる系)画面
 */
public class LoginProcessingScreen extends AbstractAuthScreen {

    /**
     * コンストラクタ
     * @param mngr IAuthWinManager
     * @param context コンテキスト
     * @param controller DispController
     */
    public LoginProcessingScreen(IAuthWinManager mngr, Context context,
            DispController controller) {
        super(context, controller, DispController.DispState.LOGIN_PROCESSING);
    }

    /*
     * (non-Javadoc)
     * @see AuthScreen#createView()
     */
    @Override
    public View createView() {
        View root = LayoutInflater.from(this.mContext).inflate(
                R.layout.message, null);

        TextView message = (TextView) root.findViewById(R.id.message);
        message.setText(this.mContext.getString(R.string.login_process_001));

        // 閉じるボタン
        Button execBtn = (Button) root.findViewById(R.id.exec);
        // The exec button of the shared layout is relabelled to act as this screen's cancel
        // control.
        execBtn.setText(this.mContext.getString(R.string.login_process_002));
        execBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 自身を非表示にする
                v.setVisibility(View.GONE);
                // The button was hidden just before this call, so it cannot be pressed again on
                // this view to send a second cancel.
                mDispController.rcvDialogEvent(
                        DispController.AuthEvent.DIALOG_ACT_CANCEL,
                        null, mDispState);
            }
        });
        // Hiding these views keeps only the message and the relabelled button visible.
        root.findViewById(R.id.cancel).setVisibility(View.GONE);
        root.findViewById(R.id.error).setVisibility(View.GONE);

        return root;
    }
}
