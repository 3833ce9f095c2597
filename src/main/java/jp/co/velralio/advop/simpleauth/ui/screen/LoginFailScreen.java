/*
 * Shows the login failure dialog with a message, the error code and one button. That button
 * reports DIALOG_ACT_CONTINUE to the DispController with the LOGIN_FAILED state. The constructor
 * sets a default message. init, called before createView, stores the error code and picks the
 * message from the code's prefix.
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
 * ログイン失敗画面
 */
public class LoginFailScreen extends AbstractAuthScreen {

    /** エラーコード */
    private String errorCode = "";

    /** エラーメッセージ */
    private String errorMessage = null;

    /**
     * コンストラクタ
     * @param mngr IAuthWinManager
     * @param context コンテキスト
     * @param controller DispController
     */
    public LoginFailScreen(IAuthWinManager mngr, Context context,
            DispController controller) {
        super(context, controller, DispController.DispState.LOGIN_FAILED);
        // This default stays in place when init is never called or receives a null or empty code.
        this.errorMessage = this.mContext.getString(R.string.login_fail_001);
    }

    /*
     * (non-Javadoc)
     * @see AuthScreen#createView()
     */
    @Override
    public View createView() {
        View root = LayoutInflater.from(this.mContext).inflate(
                R.layout.message, null);
        // 閉じるボタン
        Button execBtn = (Button) root.findViewById(R.id.exec);
        execBtn.setText(this.mContext.getString(R.string.login_fail_002));
        execBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDispController.rcvDialogEvent(
                        DispController.AuthEvent.DIALOG_ACT_CONTINUE,
                        null, mDispState);
            }
        });
        // The shared message layout has a cancel button that this screen does not use.
        root.findViewById(R.id.cancel).setVisibility(View.GONE);

        TextView message = (TextView) root.findViewById(R.id.message);
        message.setText(this.errorMessage);
        TextView error = (TextView) root.findViewById(R.id.error);
        // The error text shows an empty string unless init stored a code.
        error.setText(this.errorCode);

        return root;
    }

    /**
     * 画面の初期化を行う
     * @param errorCode 障害コード
     */
    public void init(String errorCode) {
        // Null or empty input leaves both the code and the message as they were.
        if (errorCode != null && !"".equals(errorCode)) {
            this.errorCode = errorCode;
            // The prefix checks run in order and the first match wins. For example, a code
            // starting with "S0208-002" gives login_fail_005, and a code that matches no branch
            // gets login_fail_001.
            if (errorCode.startsWith("S0511-000")) {
                this.errorMessage = this.mContext
                    .getString(R.string.login_fail_006);
            } else if (errorCode.startsWith("S0612-005")) {
                this.errorMessage = this.mContext
                    .getString(R.string.login_fail_007);
            } else if (errorCode.startsWith("S0208-000")
                    || errorCode.startsWith("S0208-002")) {
                this.errorMessage = this.mContext
                        .getString(R.string.login_fail_005);
            } else if (errorCode.startsWith("S0207-001")) {
                this.errorMessage = this.mContext
                        .getString(R.string.login_fail_003);
            } else if(errorCode.startsWith("S406-502") && errorCode.contains("20000001")){
                this.errorMessage = this.mContext
                        .getString(R.string.login_fail_003);
            } else {
                // Resetting to the default message here keeps a message set by an earlier init
                // from carrying over to a code that matches no branch.
                this.errorMessage = this.mContext
                    .getString(R.string.login_fail_001);
            }
        }
    }
}
