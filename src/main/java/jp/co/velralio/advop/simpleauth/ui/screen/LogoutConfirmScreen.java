/*
 * Asks the user to confirm logout in the shared message layout. Its cancel and confirm buttons
 * report DIALOG_ACT_CANCEL and DIALOG_ACT_CONTINUE to the DispController, together with the
 * LOGOUT_CONFIRM state. No state is kept between calls, so each createView returns a fresh view
 * with the same content.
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
 * ログアウト確認画面
 */
public class LogoutConfirmScreen extends AbstractAuthScreen {

    /**
     * コンストラクタ
     * @param mngr IAuthWinManager
     * @param context コンテキスト
     * @param controller DispController
     */
    public LogoutConfirmScreen(IAuthWinManager mngr, Context context,
            DispController controller) {
        super(context, controller, DispController.DispState.LOGOUT_CONFIRM);
    }

    /*
     * (non-Javadoc)
     * @see AuthScreen#createView()
     */
    @Override
    public View createView() {
        View root = LayoutInflater.from(this.mContext).inflate(
                R.layout.message, null);
        root.setFocusable(true);

        TextView message = (TextView) root.findViewById(R.id.message);
        message.setText(this.mContext.getString(R.string.logout_confirm_001));

        // キャンセルボタン
        Button cancelBtn = (Button) root.findViewById(R.id.cancel);
        // Both buttons of the shared layout are relabelled, unlike the single-button screens that
        // hide the cancel button.
        cancelBtn.setText(this.mContext.getString(R.string.logout_confirm_002));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither button sends a payload. The controller picks the next step from the
                // event and mDispState.
                mDispController.rcvDialogEvent(
                        DispController.AuthEvent.DIALOG_ACT_CANCEL,
                        null, mDispState);
            }
        });

        // 確認ボタン
        Button execBtn = (Button) root.findViewById(R.id.exec);
        execBtn.setText(this.mContext.getString(R.string.logout_confirm_003));
        execBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming sends DIALOG_ACT_CONTINUE, the same event the other screens use for
                // their main button.
                mDispController.rcvDialogEvent(
                        DispController.AuthEvent.DIALOG_ACT_CONTINUE,
                        null, mDispState);
            }
        });

        // The error text is hidden because this screen has no error code to show.
        root.findViewById(R.id.error).setVisibility(View.GONE);

        return root;
    }
}
