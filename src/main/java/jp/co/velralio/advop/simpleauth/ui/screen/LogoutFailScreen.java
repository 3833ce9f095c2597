/*
 * Builds the single-button message view shown when logout fails. The shared message layout is
 * inflated, and its text and button label come from string resources. Pressing the one button
 * reports a continue action to the display controller along with this screen's state, and the
 * controller decides what follows.
 */
package jp.co.velralio.advop.simpleauth.ui.screen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.velralio.advop.simpleauth.R;
import jp.co.velralio.advop.simpleauth.ui.DispController;
import jp.co.velralio.advop.simpleauth.ui.DispController.AuthEvent;
import jp.co.velralio.advop.simpleauth.ui.DispController.DispState;
import jp.co.velralio.advop.simpleauth.ui.IAuthWinManager;

public class LogoutFailScreen extends AbstractAuthScreen {

	public LogoutFailScreen(IAuthWinManager authWinMgmt, Context context,
			DispController dispController) {
		super(context, dispController, DispState.LOGOUT_FAILED);
	}

	@Override
	public View createView() {

		View root = LayoutInflater.from(mContext).inflate(R.layout.message,
				null);

		TextView message = (TextView) root.findViewById(R.id.message);
		message.setText(mContext.getString(R.string.logout_fail_001));

		root.findViewById(R.id.cancel).setVisibility(View.GONE);

		Button execBtn = (Button) root.findViewById(R.id.exec);
		execBtn.setText(mContext.getString(R.string.logout_fail_002));
		execBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// No payload is sent; the controller gets only the action and LOGOUT_FAILED as the
				// source state.
				mDispController.rcvDialogEvent(AuthEvent.DIALOG_ACT_CONTINUE,
						null, mDispState);

			}
		});
		root.findViewById(R.id.error).setVisibility(View.GONE);

		return root;
	}

}
