/*
 * Inflates the warning layout as provided, setting no text, and wires its exec button to report a
 * continue action, with no payload and the WARNING state, to the display controller.
 */
package jp.co.velralio.advop.simpleauth.ui.screen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import jp.co.velralio.advop.simpleauth.R;
import jp.co.velralio.advop.simpleauth.ui.DispController;
import jp.co.velralio.advop.simpleauth.ui.DispController.AuthEvent;
import jp.co.velralio.advop.simpleauth.ui.DispController.DispState;
import jp.co.velralio.advop.simpleauth.ui.IAuthWinManager;

public class WarningScreen extends AbstractAuthScreen{

	public WarningScreen(IAuthWinManager authWinMgmt, Context context, DispController dispController) {
		super(context, dispController, DispState.WARNING);
	}

	@Override
	public View createView() {
		View root = LayoutInflater.from(mContext).inflate(R.layout.warning, null);

		Button execBtn = (Button) root.findViewById(R.id.exec);
		// This is the only listener attached here; any other control in the layout keeps the
		// behaviour the layout itself gives it.
		execBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDispController.rcvDialogEvent(AuthEvent.DIALOG_ACT_CONTINUE, null, mDispState);
			}
		});
		return root;
	}
}
