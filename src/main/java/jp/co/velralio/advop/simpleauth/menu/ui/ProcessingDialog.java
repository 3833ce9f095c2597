/*
 * Shows a message dialog with no usable buttons while work is in progress, so it closes only
 * through close(). The dialog and its key handling are set up once in the constructor. show() can
 * be called again to change the text of a dialog already on screen.
 */
package jp.co.velralio.advop.simpleauth.menu.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.velralio.advop.simpleauth.R;
import jp.co.velralio.isdk.sdkservice.panel.Buzzer;

/**
 * 処理中に表示するダイアログクラス。
 *
 */
public class ProcessingDialog {
	private final Dialog dialog;

	/**
	 * コンストラクタ
	 */
	public ProcessingDialog(Activity activity) {
		dialog = new Dialog(activity, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog);
		// Consumes the back key so it cannot dismiss the dialog, and sounds the buzzer once on the
		// press. All other keys return false and keep their default handling.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean ret = true;
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						Buzzer.getInstance().play(1);
					}
					break;
				default:
					ret = false;
				}
				return ret;
			}
		});
	}

	/**
	 * ProcessingDialogを表示する。
	 * @param messageId メッセージID
	 */
	public void show(int messageId) {
		TextView textView = (TextView) dialog.findViewById(R.id.message_message_area);
		textView.setText(messageId);

		if (!dialog.isShowing()) {
	        Button btn = (Button) dialog.findViewById(R.id.button_left);
	        btn.setVisibility(View.INVISIBLE);
	        btn.setEnabled(false);
	        btn = (Button) dialog.findViewById(R.id.button_right);
	        btn.setVisibility(View.INVISIBLE);

			dialog.show();
		}
	}

	/**
	 * ProcessingDialogを閉じる。
	 */
	public void close() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
