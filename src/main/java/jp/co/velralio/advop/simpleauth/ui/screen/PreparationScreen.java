/*
 * Shows a card-layout message whose text depends on a stopped-service flag, with close and
 * language buttons that forward their actions to the display controller. The flag lives in a field
 * so init can be called before or after createView. If init comes first, createView reads the flag
 * when choosing the text; if it comes after, init rewrites the text of the view already built,
 * through the kept message reference. The exec control and the login image are hidden.
 */
package jp.co.velralio.advop.simpleauth.ui.screen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import jp.co.velralio.advop.simpleauth.R;
import jp.co.velralio.advop.simpleauth.ui.DispController;
import jp.co.velralio.advop.simpleauth.ui.DispController.AuthEvent;
import jp.co.velralio.advop.simpleauth.ui.DispController.DispState;
import jp.co.velralio.advop.simpleauth.ui.IAuthWinManager;

public class PreparationScreen extends AbstractAuthScreen {
    private boolean mIsExServiceStoped;
    /**
     * Holds the message view of the most recently built layout; it stays null until createView
     * runs, which is what init checks before touching it.
     */
    private TextView mMessage = null;
    
    public void init(boolean isExServiceStoped){
        this.mIsExServiceStoped = isExServiceStoped;
        if (mMessage != null){
            if (!mIsExServiceStoped){
                mMessage.setText(mContext.getString(R.string.preparation_device_001));
            }else{
               
                mMessage.setText(mContext.getString(R.string.preparation_002));
            }
        }
    }

	public PreparationScreen(IAuthWinManager authWinMgmt, Context context, DispController dispController) {
		super(context, dispController, DispState.PREPARATION);	
	}

	@Override
	public View createView() {
	    mMessage = null;
        View root = LayoutInflater.from(mContext).inflate(R.layout.card, null);
        mMessage = (TextView)root.findViewById(R.id.message);
        if (!mIsExServiceStoped){           
            mMessage.setText(mContext.getString(R.string.preparation_device_001));
        }else{           
            mMessage.setText(mContext.getString(R.string.preparation_002));
        }
        root.findViewById(R.id.close).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mDispController.rcvDialogEvent(AuthEvent.DIALOG_ACT_CLOSE, null, mDispState);
            }
        });
        // The exec control is both hidden and disabled, so it triggers nothing even if something
        // later makes it visible again.
        root.findViewById(R.id.exec).setVisibility(View.GONE);
        root.findViewById(R.id.exec).setEnabled(false);
		root.findViewById(R.id.login_image).setVisibility(View.GONE);
		root.findViewById(R.id.lang).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDispController.rcvDialogEvent(AuthEvent.DIALOG_ACT_LANG_CHANGE, null, mDispState);
			}
		});
        return root;
		
	}
	

}
