/*
 * Shows a one-button dialog with a given message whose only action closes it and finishes the
 * owning activity. The Dialog is built once in the constructor, and show() reloads the layout,
 * text and button wiring on each call. The click listener ties the dialog back to the activity it
 * was created with.
 */
package jp.co.velralio.advop.simpleauth.menu.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.velralio.advop.simpleauth.R;
import jp.co.velralio.isdk.sdkservice.panel.Buzzer;

/**
 * Activity終了時に表示するダイアログクラス。
 */
class ActivityCloseDialog {
    private final Activity activity;
    private final Dialog dialog;

    /**
     * Plays the buzzer with argument 0, dismisses the dialog and only then finishes the activity,
     * so the dialog window is not left open as the activity goes away.
     */
    private View.OnClickListener closeOwnListener = new View.OnClickListener() {
        public void onClick(View v) {
            Buzzer.getInstance().play(0);
            close();
            activity.finish();
        }
    };

    /**
     * コンストラクタ
     */
    public ActivityCloseDialog(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity, R.style.MyDialog);
    }

    /**
     * ActivityCloseDialogを表示する。
     *
     */
    void show(int resId) {
        dialog.setContentView(R.layout.dialog);
        TextView textView = (TextView) dialog.findViewById(R.id.message_message_area);
        textView.setText(resId);
        Button btn = (Button) dialog.findViewById(R.id.button_left);
        btn.setVisibility(View.INVISIBLE);
        btn.setEnabled(false);
        btn = (Button) dialog.findViewById(R.id.button_right);
        btn.setOnClickListener(closeOwnListener);
        btn.setText(R.string.enabled_auth_002);
        dialog.show();
    }

    /**
     * ActivityCloseDialogを閉じる。
     */
    public void close() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
