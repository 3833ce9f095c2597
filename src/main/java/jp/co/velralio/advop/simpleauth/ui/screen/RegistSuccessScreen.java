/*
 * Shows the registration success message, worded by the result's support type. One continue button
 * reports to the display controller without a payload, and the cancel and error views are hidden.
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
import jp.co.velralio.advop.simpleauth.ui.RegistResult;

public class RegistSuccessScreen extends AbstractAuthScreen {

    private RegistResult result = null;
	public RegistSuccessScreen(IAuthWinManager authWinMgmt, Context context,
			DispController dispController) {
		super(context, dispController, DispState.REGIST_SUCCESS);
	}
	
	/**
	 * Must be called with a non-null result before createView, which reads result.supportType
	 * without a null check.
	 */
	public void init(RegistResult result){
	    this.result = result;
	}

	@Override
	public View createView() {

		View root = LayoutInflater.from(mContext).inflate(R.layout.message, null);

		TextView message = (TextView) root.findViewById(R.id.message);
		// Only the exact string BLE selects the alternate text; a null or any other support type
		// gets the default message.
		if("BLE".equals(result.supportType)){
            message.setText(mContext.getString(R.string.regist_success_ble_001));
        }else{
            message.setText(mContext.getString(R.string.regist_success_001));
        }
        

		Button execBtn = (Button) root.findViewById(R.id.exec);
		execBtn.setText(mContext.getString(R.string.regist_success_002));
		execBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDispController.rcvDialogEvent(AuthEvent.DIALOG_ACT_CONTINUE, null,
						mDispState);

			}
		});

		root.findViewById(R.id.cancel).setVisibility(View.GONE);

		root.findViewById(R.id.error).setVisibility(View.GONE);

		return root;
	}

}
