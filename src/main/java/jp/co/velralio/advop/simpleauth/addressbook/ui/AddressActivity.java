/*
 * Hosts the address selection screen. onCreate builds the UserDataHolder that the fragments share,
 * sets the priority address book flag from the intent, and puts an AddressTabHostFragment into the
 * container. The fragment reports back through AddressOperationManagerInterface, and both OK and
 * back lead to finish, which sets RESULT_OK once. The hardware back key is consumed in
 * dispatchKeyEvent, so it only sounds the buzzer and never pops the fragment or closes the
 * activity.
 */
package jp.co.velralio.advop.simpleauth.addressbook.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;

import jp.co.velralio.advop.simpleauth.R;
import jp.co.velralio.advop.simpleauth.common.CustomAuthUtils;
import jp.co.velralio.isdk.sdkservice.panel.Buzzer;

public class AddressActivity extends FragmentActivity implements AddressOperationManagerInterface{
	private static final String EXTRA_IS_CUSTOM_AUTH_ON = "IS_CUSTOM_AUTH_ON";

	private AddressTabHostFragment  mAddressTabHostFragment = new AddressTabHostFragment();
	private UserDataHolder mDestinationSettingDataHolder = null;
	/**
	 * Stays false when the intent has no extras or when custom auth is off.
	 */
	private boolean canUsePriorityAddressBook = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(Constant.TAG, "onCreate");
        // Made before super.onCreate, which attaches the fragments restored after a configuration
        // change, and they read it.
        mDestinationSettingDataHolder = new UserDataHolder(getApplicationContext());
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
        	// Check if use custom auth as authentication method.
        	boolean isCustomAuthOn = bundle.getBoolean(EXTRA_IS_CUSTOM_AUTH_ON);
        	if (isCustomAuthOn) {
        		// The priority addressBook can be used only if no other auth application is used.
        		canUsePriorityAddressBook = !(new CustomAuthUtils(super.getApplicationContext()).existOtherAuthCustomApp());
        	} else {
        		canUsePriorityAddressBook = false;
        	}
        	Log.i(Constant.TAG, "isCustomAuthOn:" + isCustomAuthOn + " canUsePriorityAddressBook:" + canUsePriorityAddressBook);
        }

        // Zero animation resources make the activity appear without a transition.
        this.overridePendingTransition( 0, 0 );
        setContentView( R.layout.act_address );

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace( R.id.container_address, mAddressTabHostFragment );
        ft.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_OPEN );

        // dispatchKeyEvent swallows the back key, so pressing back does not pop this entry.
        ft.addToBackStack( null );
        ft.commit();
    }

    @Override
    public void finish() {
        // Stops repeated OK or back presses from setting the result and finishing twice.
        if( !isFinishing() ) {
            Log.i( Constant.TAG, "finish Activity:" + this.getClass().getSimpleName() );
	        Intent intent = new Intent();
	        intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
	        setResult( RESULT_OK, intent );
            super.finish();
        }
    }

	@Override
	public void notifyOkKeyPress() {
		// OK ボタン押下
		Log.i( Constant.TAG,"[Performance LOG] notifyOkKeyPress()");
		finish();
	}

	@Override
	public void notifyBackKeyPress() {
		// 戻るボタン押下
		Log.i( Constant.TAG,"[Performance LOG] notifyBackKeyPress()");
		finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean bRet = true;

		switch ( event.getKeyCode() ) {
		// Returning true without calling super keeps onBackPressed from running. The buzzer sounds
		// only on key down, not on key up.
		case KeyEvent.KEYCODE_BACK:
			if ( event.getAction() == KeyEvent.ACTION_DOWN ) {
				// ボタン音を再生する。
				Buzzer.getInstance().play( 1 );
			}
			break;
		default:
			bRet = super.dispatchKeyEvent(event);
		}
		return bRet;
	}

	@Override
	public void notifyDestChange() {
	}

	/**
	 * Read by AddressTabHostFragment.onAttach, and the same holder object is returned on every
	 * call.
	 */
	UserDataHolder getDestinationSettingDataHolder() {
		return this.mDestinationSettingDataHolder;
	}

	boolean canUsePriorityAddressBook() {
		return canUsePriorityAddressBook;
	}

}
