/*
 * Builds a static progress message for logout from the shared message layout and hides all three
 * of its controls. The view therefore offers no user action and sends no event to the controller.
 * Leaving it depends on the controller replacing the view.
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

public class LogoutProcessingScreen extends AbstractAuthScreen{

	public LogoutProcessingScreen(IAuthWinManager authWinMgmt, Context context, DispController dispController) {
		super(context, dispController, DispState.LOGIN_PROCESSING);
	}

	@Override
	public View createView() {
		
		View root = LayoutInflater.from(mContext).inflate(R.layout.message, null);

		TextView message = (TextView) root.findViewById(R.id.message);
		message.setText(mContext.getString(R.string.logout_processing));
		
		// With every control gone, nothing on this screen can be pressed to dismiss it.
		root.findViewById(R.id.exec).setVisibility(View.GONE);
		root.findViewById(R.id.cancel).setVisibility(View.GONE);
		root.findViewById(R.id.error).setVisibility(View.GONE);

		return root;
	}

}
