/*
 * Shows a registration failure message chosen from a result's error code and support type, with
 * one continue button that reports to the display controller. The constructor sets a generic
 * message and init may replace it. createView only reads the stored text, so init has to run
 * before createView for its choice to appear.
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

public class RegistFailScreen extends AbstractAuthScreen {

    private String mErrorMessage = null;
	public RegistFailScreen(IAuthWinManager authWinMgmt, Context context,
			DispController dispController) {
		super(context, dispController, DispState.REGIST_FAILED);
        mErrorMessage = mContext.getString(R.string.regist_fail_001);
	}

    /**
     * A null result leaves the current message unchanged: either the constructor default or
     * whatever an earlier init call chose.
     */
    public void init(RegistResult info) {
        if (info != null) {
			// Error codes are checked before the support type, so only codes outside the four
			// listed fall through to the BLE test. For example, code 20000001 with type BLE gives
			// regist_fail_ble_005, an unlisted code with type BLE gives regist_fail_ble_005_1, and
			// an unlisted code with any other type gives regist_fail_001.
			if("10000002".equals(info.errorCode)){	
				mErrorMessage = mContext.getString(R.string.regist_fail_003);
            }else if("10000001".equals(info.errorCode)){				
				mErrorMessage = mContext.getString(R.string.regist_fail_004);
            }else if("20000001".equals(info.errorCode)){				
				if ("BLE".equals(info.supportType)) {
					mErrorMessage = mContext.getString(R.string.regist_fail_ble_005);
				} else {
					mErrorMessage = mContext.getString(R.string.regist_fail_005);
				}
            }else if("10000003".equals(info.errorCode)){				
				mErrorMessage = mContext.getString(R.string.regist_fail_006);
			} else if ("BLE".equals(info.supportType)) {
				mErrorMessage = mContext
						.getString(R.string.regist_fail_ble_005_1);
            } else {				
                mErrorMessage = mContext.getString(R.string.regist_fail_001);
            }			
        }
    }

	@Override
	public View createView() {

		View root = LayoutInflater.from(mContext).inflate(R.layout.message,
				null);

		TextView message = (TextView) root.findViewById(R.id.message);
		message.setText(mErrorMessage);

		Button execBtn = (Button) root.findViewById(R.id.exec);
		execBtn.setText(mContext.getString(R.string.regist_fail_007));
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
