/*
 * Registers this app with the address-book content provider on a background thread and hands out
 * AddressBookImpl instances bound to the provider's base Uri. initialize() starts a thread that
 * inserts into the app path with query parameters for using the system address book, a login-user
 * cache size of 300 and the card_id extra column. On success, or on an error code other than
 * ACCESS_ERROR, it notifies the application object by passing an Intent to rcvExternalServiceInfo.
 * ACCESS_ERROR failures are retried every 10 seconds with no limit.
 */
package jp.co.velralio.advop.simpleauth.addressbook;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import jp.co.velralio.advop.simpleauth.framework.AuthApplication;

public class AddressBookServiceImpl implements AddressBookService {

    /**
     * アドレス帳アプリ登録リトライ間隔
     */
    private static final long RETRY_SLEEP_TIME = 10000;

    /**
     * CONTENT_URI, URI_APP and the users Uri built in AddressBookImpl all derive from this
     * authority.
     */
    private final static String AUTHORITY = "jp.co.velralio.advop.auth.provider.addressbook";

    /**
     * コンテントプロバイダへのUri
     */
    static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    // アドレス帳アプリ登録用uri
    private static final Uri URI_APP = CONTENT_URI.buildUpon()
            .appendPath("app").build();

    private final Context context;

    /**
     * コンストラクタ
     * 
     * @param context
     *            {@link Context}
     */
    public AddressBookServiceImpl(Context context) {

        if (context == null) {
            throw new NullPointerException("context must not be null.");
        }

        this.context = context;
    }

    @Override
    public void initialize() {
        Runnable service = new Runnable() {
            @Override
            public void run() {
                // Loops until registration and the success notice both finish, or until a code
                // other than ACCESS_ERROR is sent as an error; an interrupted sleep is only
                // logged, and the loop retries at once.
                while (true) {
                    try {
                        requestRegistApp();
                        sendComplete();
                        break;
                    } catch (AddressBookException e) {
                        if (AddressBookException.Error.ACCESS_ERROR.equals(e.getErrorCode())) {
                            try {
                                Thread.sleep(RETRY_SLEEP_TIME);
                            } catch (InterruptedException e1) {
                                Log.e("SCA", e.getMessage());
                            }
                        } else {
                            sendError(e.getErrorCode());
                            break;
                        }
                    }
                }
            }
        };

        // Each call starts a new thread, so calling initialize() twice sends two registration
        // requests.
        new Thread(service).start();
    }

    @Override
    public AddressBook getAddressBook() {
        // Returns a new instance on every call; AddressBookImpl appends the users segment to
        // CONTENT_URI itself.
        return new AddressBookImpl(context, CONTENT_URI);
    }

    /**
     * アドレス帳アプリ登録要求を実施する
     * 
     * @throws AddressBookException
     *             アドレス帳で発生するexception
     */
    private void requestRegistApp() throws AddressBookException {

        // Produces e.g.
        // CONTENT_URI/app?using_system_addressbook=true&latest_loginuser_cache_maxnum=300&additional_column=card_id,
        // with one additional_column parameter per EXTRA_COLUMN entry.
        Uri.Builder b = URI_APP.buildUpon()
                .appendQueryParameter(
                        AppQueries.using_system_addressbook,
                        Boolean.TRUE.toString())
                .appendQueryParameter(
                        AppQueries.CACHE_MAX_SIZE,
                        Integer.toString(AppQueries.CACHE_SIZE));
        for (String s : AddressBookImpl.EXTRA_COLUMN) {
            b.appendQueryParameter(AppQueries.ADD_COLUMN, s);
        }
        final Uri uri = b.build();

        Log.d("SCA", "insertApp: " + uri);

        // The insert carries no values; the request is expressed entirely in the query parameters.
        ContentValues values = new ContentValues();

        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            throw new AddressBookException("Failed to get ContentResolver.",
                    AddressBookException.Error.UNEXPECTED_ERROR);
        }

        try {
            Uri insertedUri = contentResolver.insert(uri, values);
            Log.d("SCA", "insertedUri: " + insertedUri);

        } catch (IllegalStateException e) {
            // An IllegalStateException maps to ACCESS_ERROR, the only code the loop in
            // initialize() retries; every other Throwable becomes UNEXPECTED_ERROR and ends the
            // loop.
            throw new AddressBookException("Failed to insert data.",
                    AddressBookException.Error.ACCESS_ERROR, e);
        } catch (Throwable e) {
            throw new AddressBookException("Failed to insert data.",
                    AddressBookException.Error.UNEXPECTED_ERROR, e);
        }
    }

    /**
     * アドレス帳登録失敗したことを通知する。
     * 
     * @param error
     *            エラー種別
     */
    private void sendError(String error) {
        // The context must be the application object, since it is cast to AuthApplication; any
        // other Context throws ClassCastException.
        Log.d("SCA", "#sendError(" + error + ")");
        Intent i = new Intent(IntentParam.ACTION);
        i.putExtra(IntentParam.EXTRA_RESULT, false);
        i.putExtra(IntentParam.EXTRA_ERROR, error);

        ((AuthApplication) context).rcvExternalServiceInfo(i);
    }

    /**
     * アドレス帳登録完了したことを通知する。
     */
    private void sendComplete() {
        Log.d("SCA", "#sendComplete()");
        // RESULT true with no ERROR extra signals success to the application.
        Intent i = new Intent(IntentParam.ACTION);
        i.putExtra(IntentParam.EXTRA_RESULT, true);

        ((AuthApplication) context).rcvExternalServiceInfo(i);
    }

    private class AppQueries {
        private static final String using_system_addressbook = "using_system_addressbook";

        private static final String CACHE_MAX_SIZE = "latest_loginuser_cache_maxnum";

        /**
         * Sent as the value of the latest_loginuser_cache_maxnum parameter.
         */
        private static final int CACHE_SIZE = 300;

        private static final String ADD_COLUMN = "additional_column";
    }

    /**
     * IntentParam
     */
    public static class IntentParam {

        /**
         * Action and extra keys of the Intent handed to the application; ERROR is set only when
         * RESULT is false.
         */
        public static final String ACTION = "ADDRESS_BOOK_INIT";

        public static final String EXTRA_RESULT = "RESULT";

        public static final String EXTRA_ERROR = "ERROR";

    }
}
