package jp.co.velralio.advop.simpleauth.addressbook.ui;

public class Constant {

/**
	 * Log TAG
	 */
	public static final String TAG = "SCA";

    /**
     * Don't constract.
     */
    private Constant() { }
}
