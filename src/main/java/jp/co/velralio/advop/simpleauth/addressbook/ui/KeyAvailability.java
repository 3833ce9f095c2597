/*
 * Enables or disables a visible view. A disabled view that is not selected is dimmed to 0.3 alpha,
 * and every other view is set to full opacity. Null, invisible and gone views are left untouched.
 */
package jp.co.velralio.advop.simpleauth.addressbook.ui;

import android.view.View;
import android.view.animation.AlphaAnimation;

public class KeyAvailability {

    public static void setKeyAvailability ( View v, boolean but_availability )
    {
    	if ( null == v  ){
    		return;
    	}
    	AlphaAnimation	aa;

        if ( View.INVISIBLE == v.getVisibility() || View.GONE == v.getVisibility() ) {
        } else {

        	if ( true == v.isPressed() && ( false == but_availability ) ) {
        		v.setPressed( false );
        	}

        	v.setEnabled( but_availability );
        	if ( ( false == but_availability ) && ( false == v.isSelected() ) ) {

        		aa	= new AlphaAnimation( (float)0.3, (float)0.3 );

        	} else {
        		aa	= new AlphaAnimation( (float)1.0, (float)1.0 );
	        }
            aa.setDuration( 0 );
        	aa.setFillBefore( false );
            // A zero-length animation with fill-after keeps the alpha in place after it ends.
            aa.setFillAfter( true );
            v.startAnimation( aa );

        }
    }
}
