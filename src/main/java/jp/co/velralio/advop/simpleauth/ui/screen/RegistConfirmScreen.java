/*
 * Asks the user to confirm a registration, using the shared message layout with cancel and
 * continue buttons. init stores the registration data, and the continue handler passes that object
 * to the display controller, while cancel sends no payload. Both report REGIST_CONFIRM as the
 * source state.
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
import jp.co.velralio.advop.simpleauth.ui.RegistInfo;

public class RegistConfirmScreen extends AbstractAuthScreen {
	private RegistInfo registInfo = null;

	public RegistConfirmScreen(IAuthWinManager authWinMgmt, Context context,
			DispController dispController) {
		super(context, dispController, DispState.REGIST_CONFIRM);
	}
	
	/**
	 * The reference is kept as given and handed on only at click time, so the controller sees the
	 * object as it is then; if init was never called, the continue action carries null.
	 */
	public void init(RegistInfo prm){
		registInfo = prm;
	}

	@Override
	public View createView() {

		View root = LayoutInflater.from(mContext).inflate(R.layout.message,
				null);
		root.setFocusable(true);

		TextView message = (TextView) root.findViewById(R.id.message);
		message.setText(mContext.getString(R.string.regist_confirm_card_ble_001));

		Button cancelBtn = (Button) root.findViewById(R.id.cancel);
		cancelBtn.setText(mContext.getString(R.string.regist_confirm_003));
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDispController.rcvDialogEvent(AuthEvent.DIALOG_ACT_CANCEL,
						null, mDispState);

			}
		});

		Button execBtn = (Button) root.findViewById(R.id.exec);
		execBtn.setText(mContext.getString(R.string.regist_confirm_002));
		execBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDispController.rcvDialogEvent(AuthEvent.DIALOG_ACT_CONTINUE,
						registInfo, mDispState);

			}
		});

		root.findViewById(R.id.error).setVisibility(View.GONE);

		return root;
	}

}
