/*
 * Wraps a Dialog built from R.layout.dialog with a message, two buttons that stay hidden until
 * set, and an optional error code text. A back key press plays the buzzer and is consumed, so back
 * cannot dismiss the dialog, while other keys pass on. show and close check isShowing, so calling
 * either one twice does nothing the second time.
 */
package jp.co.velralio.advop.simpleauth.addressbook.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.velralio.advop.simpleauth.R;
import jp.co.velralio.isdk.sdkservice.panel.Buzzer;

public class CustomDialog {

	private final Dialog dialog;
	private Button mButtonLeft;
	private Button mButtonRight;

	private TextView mErrorCode;

	public CustomDialog( Activity activity, int messageResourceId ) {
		dialog = new Dialog( activity, R.style.MyDialog );
		dialog.setContentView( R.layout.dialog );
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true for back keeps the dialog from being cancelled, so only close
				// dismisses it. Returning false for other keys leaves them to the default
				// handling.
				boolean bRet = true;

				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					if ( event.getAction() == KeyEvent.ACTION_DOWN ) {
						// ボタン音を再生する。
						Buzzer.getInstance().play( 1 );
					}
					break;
                default:
                	bRet = false;
                	break;
            	}
            	return bRet;
			}
		});
		actSetDialogContents( messageResourceId );
	}

	private void actSetDialogContents(int resId) {
		TextView message = (TextView) dialog.findViewById( R.id.message_message_area );
		message.setText( resId );

        mButtonLeft  = (Button) dialog.findViewById( R.id.button_left );
        mButtonRight = (Button) dialog.findViewById( R.id.button_right );
        // INVISIBLE rather than GONE keeps the buttons' space in the layout until a set method
        // shows them.
        mButtonRight.setEnabled( true );
        mButtonRight.setVisibility( View.INVISIBLE );
        mButtonLeft.setVisibility( View.INVISIBLE );

		mErrorCode = (TextView) dialog.findViewById( R.id.error );
	}

	public void show() {
		if ( !dialog.isShowing() ) dialog.show();
	}


	public void setLeftButton(int resTextId, View.OnClickListener listener) {
		actSetButton( mButtonLeft, resTextId, listener );
    }

	public void setRightButton(int resTextId, View.OnClickListener listener ) {
    	actSetButton( mButtonRight, resTextId, listener );
    }

	/**
	 * The button is shown even when listener is null, in which case it keeps any listener it
	 * already had.
	 */
	private void actSetButton( Button btn, int id, View.OnClickListener listener ) {
		btn.setVisibility( View.VISIBLE );
		btn.setText( dialog.getContext().getResources().getString( id ) );
    	if ( null != listener ) {
            btn.setOnClickListener( listener );
    	}
	}

	public void setErrorCode(String errorCode) {
		// A null code leaves the error view as the layout defines it.
		if (null != errorCode) {
			mErrorCode.setVisibility( View.VISIBLE );
			mErrorCode.setText(errorCode);
		}
	}

	public void close() {
		if ( dialog.isShowing() ) dialog.dismiss();
	}

}
