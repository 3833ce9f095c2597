/*
 * Shows a registration progress message with every control hidden, worded by the support type of
 * the registration data given to init. The same data stays readable through getRegistInfo, so a
 * caller holding this screen can retrieve the request in progress.
 */
package jp.co.velralio.advop.simpleauth.ui.screen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import jp.co.velralio.advop.simpleauth.R;
import jp.co.velralio.advop.simpleauth.ui.DispController;
import jp.co.velralio.advop.simpleauth.ui.DispController.DispState;
import jp.co.velralio.advop.simpleauth.ui.IAuthWinManager;
import jp.co.velralio.advop.simpleauth.ui.RegistInfo;

public class RegistProcessingScreen extends AbstractAuthScreen {
	private RegistInfo registInfo = null;

	public RegistProcessingScreen(IAuthWinManager authWinMgmt, Context context,
			DispController dispController) {
		super(context, dispController, DispState.REGIST_PROCESSING);
	}

	public void init(RegistInfo prm) {
		registInfo = prm;
	}

	public RegistInfo getRegistInfo() {
		return registInfo;
	}

	@Override
	public View createView() {
		View root = LayoutInflater.from(mContext).inflate(R.layout.message,
				null);

		TextView message = (TextView) root.findViewById(R.id.message);

		// registInfo is dereferenced here, so init with a non-null object must come before
		// createView, or this throws a NullPointerException.
		if ("BLE".equals(registInfo.supportType)) {
			message.setText(mContext
					.getString(R.string.regist_process_ble_001));
		} else {
			message.setText(mContext.getString(R.string.regist_process_001));
		}
		root.findViewById(R.id.cancel).setVisibility(View.GONE);
		root.findViewById(R.id.error).setVisibility(View.GONE);
		root.findViewById(R.id.exec).setVisibility(View.GONE);
		return root;
	}

}
