/*
 * Builds the registration form: a message and an identifier label worded by support type, a card
 * ID display, and user ID and password fields, with cancel and exec buttons that report to the
 * display controller. init copies the registration data into fields that createView then reads, so
 * init has to be called first. Each text field keeps a last confirmed value that is updated only
 * by the keyboard's done action. The back key and detatch callbacks restore that value. The exec
 * handler builds a new RegistInfo from the fields' current text rather than from the confirmed
 * values.
 */
package jp.co.velralio.advop.simpleauth.ui.screen;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.velralio.advop.simpleauth.R;
import jp.co.velralio.advop.simpleauth.ui.BackKeyDetectableEditText;
import jp.co.velralio.advop.simpleauth.ui.DispController;
import jp.co.velralio.advop.simpleauth.ui.DispController.AuthEvent;
import jp.co.velralio.advop.simpleauth.ui.DispController.DispState;
import jp.co.velralio.advop.simpleauth.ui.IAuthWinManager;
import jp.co.velralio.advop.simpleauth.ui.RegistInfo;
import jp.co.velralio.isdk.sdkservice.panel.Buzzer;

public class RegistScreen extends AbstractAuthScreen {

    private String mSupportType = null;
    /**
     * Last user ID confirmed with done; it starts from the value passed to init and is what the
     * back key and detatch callbacks restore.
     */
    private String mInputUserId = null;
    private String mInputPassword = null;
    private String mCardId = null;
    private boolean mIsFixUserId;

    /**
     * Kept so the exec handler can look up the two input fields at click time and read their
     * current text.
     */
    private View mRoot = null;

	public RegistScreen(IAuthWinManager authWinMgmt, Context context,
			DispController dispController) {
		super(context, dispController, DispState.REGIST_ROOT);
	}

    public void init(RegistInfo info) {
        this.mSupportType = info.supportType;
        this.mCardId = info.cardId;
        this.mInputUserId = info.userId;
        this.mIsFixUserId = info.isFixUserId;
        // The password always starts empty, whatever the incoming data holds, so a view built
        // right after init shows an empty password field.
        this.mInputPassword = "";
    }

    @Override
	public View createView() {

		mRoot = LayoutInflater.from(mContext).inflate(R.layout.regist, null);
		mRoot.setFocusable(true);

		TextView message = (TextView) mRoot.findViewById(R.id.message);
        if ("BLE".equals(mSupportType)) {
            message.setText(mContext.getString(R.string.regist_ble_001));
        }else{
            message.setText(mContext.getString(R.string.regist_001));
        }

		TextView idType = (TextView) mRoot.findViewById(R.id.id_type);
        if ("BLE".equals(mSupportType)) {
            // Passes the resource ID straight to the TextView, which resolves it itself, unlike
            // the other branches that resolve the string through the context first.
            idType.setText(R.string.regist_008);
        }else{
            idType.setText(mContext.getString(R.string.regist_004));
        }

		TextView cardIdTxt = (TextView) mRoot.findViewById(R.id.card_id);

		mRoot.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						mDispController.rcvDialogEvent(AuthEvent.DIALOG_ACT_CANCEL,
								null, mDispState);

					}
				});
		cardIdTxt.setText(mCardId);

		mRoot.findViewById(R.id.exec).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
					    // The text is read from the fields at click time, so text typed without
					    // pressing done is still sent; isFixUserId is not copied into the new
					    // object.
					    RegistInfo prm = new RegistInfo();
					    prm.supportType = mSupportType;
                        prm.userId = ((BackKeyDetectableEditText)mRoot.findViewById(R.id.fb_user)).getText().toString();
                        prm.password = ((BackKeyDetectableEditText)mRoot.findViewById(R.id.fb_pwd)).getText().toString();
                        prm.cardId = mCardId;
						mDispController.rcvDialogEvent(AuthEvent.DIALOG_ACT_CONTINUE, prm,
								mDispState);
						

					}
				});

		final BackKeyDetectableEditText fb_userid = (BackKeyDetectableEditText)mRoot.findViewById(R.id.fb_user);
		final ImageView image_userid = (ImageView)mRoot.findViewById(R.id.entry_user);
        // Returning true consumes the long click, so the edit text's default long-press handling
        // does not run.
        fb_userid.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                return true;
            }});
        fb_userid.setOnEditorActionListener(new TextView.OnEditorActionListener() {            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Any other editor action returns false, leaving the framework to handle it.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    closeSkb(fb_userid);
                    mInputUserId = v.getText().toString();
                    handled = true;
                }
                return handled;
            }
        });
        // On notifyBackKeyPressed the keyboard is closed and the field is reset to mInputUserId,
        // discarding text not confirmed with done.
        fb_userid.setListener(new BackKeyDetectableEditText.BackKeyDetectableEditTextListener() {            
            @Override
            public void notifyBackKeyPressed() {
                closeSkb(fb_userid);
                fb_userid.setText(mInputUserId);
            }
        });
        // The detatch callback applies the same reset as the back key.
        fb_userid.setListener(new BackKeyDetectableEditText.DetatchedFromWindowListener() {            
            @Override
            public void detatch() {
                closeSkb(fb_userid);
                fb_userid.setText(mInputUserId);
            }
        });
        fb_userid.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View view) {               
                Buzzer.getInstance().play(0);
                openSkb(fb_userid);
            }
        });

        // A touch on either the icon or the field is fed to both views, and focus is requested
        // from touch before the field gets the event, so touching the icon acts like touching the
        // field. Returning true skips the views' own dispatch, which is why onTouchEvent is called
        // by hand here.
        View.OnTouchListener user_lis = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent motionevent) { 
                image_userid.onTouchEvent(motionevent); 
                fb_userid.requestFocusFromTouch();
                fb_userid.onTouchEvent(motionevent);
                return true; 
            } 
        };
        image_userid.setOnTouchListener(user_lis);
        fb_userid.setOnTouchListener(user_lis);
		fb_userid.setText(mInputUserId);
		// A fixed user ID disables both the icon and the field, so the value from init cannot be
		// edited here, though exec still reads and sends it.
		if(this.mIsFixUserId){
		    image_userid.setEnabled(false);
		    fb_userid.setEnabled(false);
		}

		// The password field gets the same set of handlers as the user ID field, with
		// mInputPassword as its confirmed value.
		final BackKeyDetectableEditText fb_password   = (BackKeyDetectableEditText)mRoot.findViewById(R.id.fb_pwd);
		final ImageView image_pwd = (ImageView)mRoot.findViewById(R.id.entry_pwd);
        fb_password.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                return true;
            }});
        fb_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    closeSkb(fb_password);
                    mInputPassword = v.getText().toString();
                    handled = true;
                }
                return handled;
            }
        });
        fb_password.setListener(new BackKeyDetectableEditText.BackKeyDetectableEditTextListener() {            
            @Override
            public void notifyBackKeyPressed() {
                closeSkb(fb_password);
                fb_password.setText(mInputPassword);
            }
        });
        fb_password.setListener(new BackKeyDetectableEditText.DetatchedFromWindowListener() {            
            @Override
            public void detatch() {
                closeSkb(fb_password);
                fb_password.setText(mInputPassword);
            }
        });
        fb_password.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View arg0) {
                Buzzer.getInstance().play(0);
                openSkb(fb_password);
            }
        });
        View.OnTouchListener pwd_lis = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent motionevent) { 
                image_pwd.onTouchEvent(motionevent); 
                fb_password.requestFocusFromTouch();
                fb_password.onTouchEvent(motionevent);
                return true; 
            } 
        };
        image_pwd.setOnTouchListener(pwd_lis);
        fb_password.setOnTouchListener(pwd_lis);
		// Shows the confirmed password, which is empty right after init.
		fb_password.setText(mInputPassword);
		
		return mRoot;
	}
}
