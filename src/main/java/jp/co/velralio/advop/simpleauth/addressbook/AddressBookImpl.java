/*
 * Reads and updates user records through a content provider at the given Uri plus a users path
 * segment. Each lookup builds a projection and a parameterized selection, queries the
 * ContentResolver, and turns provider exceptions into AddressBookException codes. getUser demands
 * exactly one row, while getUsers walks every row; either way the User's profile and permission
 * fields are filled by parsing an Intent URI stored in the addressBookEntry column. Both public
 * updates funnel through one private updateUser that turns the value map into ContentValues and
 * insists that exactly one row changes. Once a query returns a cursor, it is closed in a finally
 * block.
 */
package jp.co.velralio.advop.simpleauth.addressbook;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * アドレス帳にアクセスする為のクラス
 */
public class AddressBookImpl implements AddressBook {

    /**
     * 追加情報として取得するカラム名
     */
    static final String[] EXTRA_COLUMN = {
            Column.KEY_CARD_ID
    };

    // アドレス帳へのurl
    private final Uri uri;

    // コンテキスト
    private final Context context;

    /**
     * コンストラクタ
     * 
     * @param context
     *            {@link Context}
     * @param uri
     *            アドレス帳コンテントプロバイダへのUri
     */
    AddressBookImpl(Context context, Uri uri) {

        // Fails fast at construction instead of on the first call, where getContentResolver()
        // would be invoked on it.
        if (context == null) {
            throw new NullPointerException("context must not be null.");
        }

        this.context = context;
        this.uri = uri.buildUpon().appendPath("users").build();
    }

    @Override
    public User getUser(String cardId) throws AddressBookException {

        // Rejected with INVALID_INPUT before any provider call.
        if (cardId == null) {
            throw new AddressBookException("cardId must not be null.",
                    AddressBookException.Error.INVALID_INPUT);
        }

        Log.i("SCA", "#getUser(" + cardId + ")");

        // カラムの指定
        String projection[] = {
                Column.KEY_ENTRY_ID,
                Column.KEY_USER_ID,
                Column.KEY_PW,
                Column.KEY_ADDRESS_BOOK_ENTRY
        };
        // 取得条件指定の文字列
        String selection = Column.KEY_CARD_ID + "=?";
        // 取得条件指定の文字列の<?>に適用される値の配列
        String selectionArgs[] = new String[] {
                cardId
        };
        // 結果セットのソート方法(指定無し)
        String sortOrder = null;

        // A null resolver is reported as UNEXPECTED_ERROR, so the caller sees an
        // AddressBookException rather than a NullPointerException; the other methods here repeat
        // this check.
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            throw new AddressBookException("Failed to get ContentResolver.",
                    AddressBookException.Error.UNEXPECTED_ERROR);
        }

        Cursor c = null;
        // Query failures map to codes: an IllegalStateException whose message equals
        // ErrorMessage.DATA_SYNC becomes DATA_SYNC, any other IllegalStateException becomes
        // ACCESS_ERROR, and every other Throwable becomes UNEXPECTED_ERROR. The other provider
        // calls in this class use the same mapping.
        try {
            c = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (IllegalStateException e) {
            // Exact string match on the message; any other wording falls through to ACCESS_ERROR.
            if (ErrorMessage.DATA_SYNC.equals(e.getMessage())) {
                throw new AddressBookException(e.getMessage(),
                        AddressBookException.Error.DATA_SYNC, e);
            }
            throw new AddressBookException(e.getMessage(),
                    AddressBookException.Error.ACCESS_ERROR, e);
        } catch (Throwable e) {
            throw new AddressBookException(e.getMessage(),
                    AddressBookException.Error.UNEXPECTED_ERROR, e);
        }

        User ret = null;
        try {
            // A null cursor from query() is treated as an unexpected failure; the null check in
            // finally keeps close() from running on it.
            if (c == null) {
                throw new AddressBookException("cursor is null.",
                        AddressBookException.Error.UNEXPECTED_ERROR);
            }
            // Positions on the first row so the column reads below are valid; the count checks
            // that follow reject the cases where no single row exists.
            c.moveToFirst();
            // 0件なら例外
            if (c.getCount() < 1) {
                throw new AddressBookException("Failed to get user data. get user count : "
                        + c.getCount(), AddressBookException.Error.USER_NOT_FOUND);
            }
            // 2件以上なら例外
            if (1 < c.getCount()) {
                throw new AddressBookException("Failed to get user data. get user count : "
                        + c.getCount(), AddressBookException.Error.ILLEGAL_DATA);
            }

            // Indexes follow the projection order: 0 entryId, 1 userId, 2 password; the card id
            // comes from the argument because it is not projected.
            ret = new User(c.getLong(0), c.getString(1), c.getString(2), cardId);
            // Must run before finally closes the cursor, because setAddressBookEntry reads the
            // current row.
            ret = setAddressBookEntry(ret, c);

        } finally {
            if (c != null) {
                c.close();
            }
        }

        return ret;
    }

    /**
     * Copies the current row into ContentValues, reads the addressBookEntry column as an Intent
     * URI, copies each known extra into the user's setters, and returns the same User instance. An
     * empty column, an unparsable URI or any other failure while reading extras (such as an Intent
     * with no extras, where getExtras() returns null) becomes ILLEGAL_DATA.
     */
    private User setAddressBookEntry(User user, Cursor cursor) throws AddressBookException {
        ContentValues cv = new ContentValues();
        // Copying the row lets the entry column be found by name, independent of its position in
        // the caller's projection.
        DatabaseUtils.cursorRowToContentValues(cursor, cv);
        String intentStr = cv.getAsString(Column.KEY_ADDRESS_BOOK_ENTRY);
        if (TextUtils.isEmpty(intentStr)) {
            Log.e("SCA", "Failed to get user information.");
            throw new AddressBookException("Failed to get user data. get user count : "
                    + cursor.getCount(), AddressBookException.Error.ILLEGAL_DATA);
        }

        try {
            // Flag 0 parses the string as an intent: URI; the user data travels in its extras
            // bundle.
            Intent intent = Intent.parseUri(intentStr, 0);
            Bundle extras = intent.getExtras();

            // A key missing from the bundle yields null, which replaces the User's "none"
            // permission default; the User getters then report it as an empty string.
            user.setBillingCode(extras
                    .getString(Column.AddressBookEntry.KEY_BILLING_CODE));
            user.setBrowsePermission(extras
                    .getString(Column.AddressBookEntry.KEY_BROWSER_PERMISSION));
            user.setCopierPermission(extras
                    .getString(Column.AddressBookEntry.KEY_COPIER_PERMISSION));
            user.setDisplayName(extras
                    .getString(Column.AddressBookEntry.KEY_DISPLAY_NAME));
            user.setDocumentServerPermission(extras
                    .getString(Column.AddressBookEntry.KEY_DOCUMENT_SERVER_PERMISSION));
            user.setEmail(extras.getString(Column.AddressBookEntry.KEY_EMAIL));
            user.setFaxNumber(extras
                    .getString(Column.AddressBookEntry.KEY_FAX_NUMBER));
            user.setFaxPermission(extras
                    .getString(Column.AddressBookEntry.KEY_FAX_PERMISSION));
            user.setName(extras.getString(Column.AddressBookEntry.KEY_USER_NAME));
            user.setPrinterPermission(extras
                    .getString(Column.AddressBookEntry.KEY_PRINTER_PERMISSION));
            user.setScannerPermission(extras
                    .getString(Column.AddressBookEntry.KEY_SCANNER_PERMISSION));
            user.setSerialId(extras.getString(Column.AddressBookEntry.KEY_SERIAL_ID));

        } catch (URISyntaxException e) {
            // A malformed URI string.
            throw new AddressBookException("Failed to get user data. get user count : "
                    + cursor.getCount(), AddressBookException.Error.ILLEGAL_DATA, e);
        } catch (Throwable t) {
            // Catches the rest, including the NullPointerException from an intent without extras,
            // so this method reports all of its failures as ILLEGAL_DATA.
            throw new AddressBookException("Failed to get user data. get user count : "
                    + cursor.getCount(), AddressBookException.Error.ILLEGAL_DATA, t);
        }

        return user;
    }

    @Override
    public User getUser(String id, String pw) throws AddressBookException {

        // A null id gets EMPTY_USER_ID and a null password gets INVALID_INPUT, so callers can tell
        // the two apart by code.
        if (id == null) {
            throw new AddressBookException("id must not be null.",
                    AddressBookException.Error.EMPTY_USER_ID);
        }
        if (pw == null) {
            throw new AddressBookException("pw must not be null.",
                    AddressBookException.Error.INVALID_INPUT);
        }

        // The password is masked in the log.
        Log.i("SCA", "#getUser(" + id + ", ****)");

        // カラムの指定
        String projection[] = {
                Column.KEY_ENTRY_ID,
                Column.KEY_USER_ID,
                Column.KEY_CARD_ID,
                Column.KEY_ADDRESS_BOOK_ENTRY
        };
        // 取得条件指定の文字列の<?>に適用される値の配列
        String selectionArgs[] = new String[] {
                id, pw
        };
        // 結果セットのソート方法(指定無し)
        String sortOrder = null;

        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            throw new AddressBookException("Failed to get ContentResolver.",
                    AddressBookException.Error.UNEXPECTED_ERROR);
        }

        Cursor c = null;
        try {
            // Both values are bound as selection arguments in placeholder order, user id first and
            // password second; the same one-row rule as the card lookup follows.
            c = contentResolver.query(uri, projection, Column.KEY_USER_ID + "=? and "
                    + Column.KEY_PW + "=?", selectionArgs, sortOrder);
        } catch (IllegalStateException e) {
            if (ErrorMessage.DATA_SYNC.equals(e.getMessage())) {
                throw new AddressBookException(e.getMessage(),
                        AddressBookException.Error.DATA_SYNC, e);
            }
            throw new AddressBookException(e.getMessage(),
                    AddressBookException.Error.ACCESS_ERROR, e);
        } catch (Throwable e) {
            throw new AddressBookException(e.getMessage(),
                    AddressBookException.Error.UNEXPECTED_ERROR, e);
        }

        User ret = null;
        try {
            if (c == null) {
                throw new AddressBookException("cursor is null.",
                        AddressBookException.Error.UNEXPECTED_ERROR);
            }
            c.moveToFirst();
            // 0件なら例外
            if (c.getCount() < 1) {
                throw new AddressBookException("Failed to get user data. get user count : "
                        + c.getCount(), AddressBookException.Error.USER_NOT_FOUND);
            }
            // 2件以上なら例外
            if (1 < c.getCount()) {
                throw new AddressBookException("Failed to get user data. get user count : "
                        + c.getCount(), AddressBookException.Error.ILLEGAL_DATA);
            }

            // Index 2 is card_id in this projection, whereas in the card lookup it is the
            // password; id and password come from the arguments.
            ret = new User(c.getLong(0), id, pw, c.getString(2));
            ret = setAddressBookEntry(ret, c);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return ret;
    }

    /**
     * Builds a fixed list without touching the provider: when conditions hold a Boolean under
     * KEY_PRIOR_LOGIN_USER, it returns 298 users with ids "100" to "397", entry ids equal to those
     * numbers, empty password and card id, each flagged as prior login. The Boolean's value is not
     * read, so false gives the same list; otherwise an immutable empty list is returned.
     */
    private List<User> getDummyUser(Map<String, Object> conditions) {
        if (conditions == null || conditions.size() == 0) {
            return Collections.emptyList();
        }

        List<User> userList = new ArrayList<User>();
        Object value = conditions.get(AddressBook.KEY_PRIOR_LOGIN_USER);
        if (!(value instanceof Boolean)) {
            return Collections.emptyList();
        }

        for (int i = 100; i < 398; i++) {
            String userId = String.valueOf(i);
            User user = new User(i, userId, "", "");
            user.setPriorLogin(true);
            userList.add(user);
        }

        return userList;
    }

    @Override
    public List<User> getUsers(Map<String, Object> conditions) throws AddressBookException {
        List<User> ret;

        // Null or empty conditions return an immutable empty list without a query, so an empty map
        // never selects all users.
        if (conditions == null || conditions.size() == 0) {
            return Collections.emptyList();
        }

        ret = new ArrayList<User>();

        // カラムの指定
        String projection[] = {
                Column.KEY_ENTRY_ID,
                Column.KEY_USER_ID,
                Column.KEY_CARD_ID,
                Column.KEY_ADDRESS_BOOK_ENTRY
        };

        // 参照データの抽出条件作成
        StringBuilder whereExp = new StringBuilder();
        List<String> whereValues = new ArrayList<String>();
        // Each key is used as a column name and ANDed into the selection in the key set's
        // iteration order, e.g. {priorUser=true, card_id="77"} can give "priorUser=? and
        // card_id=?" with arguments ["true", "77"].
        for (String key : conditions.keySet()) {

            Object value = conditions.get(key);

            if (whereExp.length() > 0) {
                whereExp.append(" and ");
            }

            whereExp.append(key + "=?");
            // Boolean values are bound as the text "true" or "false"; String values are bound as
            // they are.
            if (value instanceof Boolean) {
                whereValues.add(String.valueOf(value));
            } else if (value instanceof String) {
                whereValues.add((String) value);
            }
        }
        String selection = whereExp.toString();

        // 取得条件指定の文字列の<?>に適用される値の配列
        String selectionArgs[] = whereValues.toArray(new String[0]);

        // 結果セットのソート方法(指定無し)
        String sortOrder = null;

        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            throw new AddressBookException("Failed to get ContentResolver.",
                    AddressBookException.Error.UNEXPECTED_ERROR);
        }

        Cursor c = null;
        try {
            c = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (IllegalStateException e) {
            if (ErrorMessage.DATA_SYNC.equals(e.getMessage())) {
                throw new AddressBookException(e.getMessage(),
                        AddressBookException.Error.DATA_SYNC, e);
            }
            throw new AddressBookException(e.getMessage(),
                    AddressBookException.Error.ACCESS_ERROR, e);
        } catch (Throwable e) {
            throw new AddressBookException(e.getMessage(),
                    AddressBookException.Error.UNEXPECTED_ERROR, e);
        }

        try {
            if (c == null) {
                throw new AddressBookException("cursor is null.",
                        AddressBookException.Error.UNEXPECTED_ERROR);
            }

            Log.i("SCA", "getUsers() result->" + c.getCount());

            // No rows returns a fresh immutable empty list, not the ArrayList prepared above.
            if (!c.moveToFirst()) {
                return Collections.emptyList();
            }
            do {
                // The password is not projected, so it is left null and User.getPassword() returns
                // an empty string.
                User user = new User(c.getLong(0), c.getString(1), null, c.getString(2));
                // A row whose entry column cannot be parsed aborts the whole call with
                // ILLEGAL_DATA, and the rows already read are discarded.
                user = setAddressBookEntry(user, c);
                ret.add(user);
            } while (c.moveToNext());

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    @Override
    public void updateUser(String id, String password, Map<String, Object> values)
            throws AddressBookException {

        // Only the id is required; a null password becomes an empty string so the second
        // placeholder still gets an argument.
        if (id == null) {
            throw new AddressBookException("id must not be null.",
                    AddressBookException.Error.INVALID_INPUT);
        }

        // Matches on both user id and password, so a wrong password changes no row and ends as
        // USER_NOT_FOUND.
        String selection = Column.KEY_USER_ID + "=? and " + "password=?";

        String pass = password;
        if (pass == null) {
            pass = "";
        }
        String[] selectionArgs = {
                id, pass
        };

        updateUser(selection, selectionArgs, values);
    }

    @Override
    public void updateUser(long id, Map<String, Object> values) throws AddressBookException {

        // The entry id is bound as decimal text, e.g. 42 becomes "42".
        String selection = Column.KEY_ENTRY_ID + "=?";
        String[] selectionArgs = {
                String.valueOf(id)
        };

        updateUser(selection, selectionArgs, values);
    }

    /**
     * Shared by both public updates; values must be non-null because its key set is iterated
     * first, and only Boolean and String values are copied into the ContentValues, other types
     * being skipped.
     */
    private void updateUser(String selection, String[] selectionArgs, Map<String, Object> values)
            throws AddressBookException {

        Log.i("SCA", "update >> " + values);
        ContentValues contenetValues = new ContentValues();
        for (String key : values.keySet()) {
            Object value = values.get(key);

            if (value instanceof Boolean) {
                contenetValues.put(key, (Boolean) value);
            } else if (value instanceof String) {
                contenetValues.put(key, (String) value);
            }
        }

        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            throw new AddressBookException("Failed to get ContentResolver.",
                    AddressBookException.Error.UNEXPECTED_ERROR);
        }

        int updateCount;
        try {
            // Same exception-to-code mapping as the queries.
            updateCount = contentResolver.update(uri, contenetValues, selection, selectionArgs);
        } catch (IllegalStateException e) {
            if (ErrorMessage.DATA_SYNC.equals(e.getMessage())) {
                throw new AddressBookException(e.getMessage(),
                        AddressBookException.Error.DATA_SYNC, e);
            }
            throw new AddressBookException(e.getMessage(),
                    AddressBookException.Error.ACCESS_ERROR, e);
        } catch (Throwable e) {
            throw new AddressBookException(e.getMessage(),
                    AddressBookException.Error.UNEXPECTED_ERROR, e);
        }

        // Exactly one changed row is success. Zero means no record matched and gives
        // USER_NOT_FOUND; more than one gives ILLEGAL_DATA, after the provider has already changed
        // those rows.
        if (updateCount == 1) {
            return;
        } else if (updateCount < 1) {
            throw new AddressBookException("Failed to update. update count : " + updateCount,
                    AddressBookException.Error.USER_NOT_FOUND);
        } else {
            throw new AddressBookException("Failed to update. update count : " + updateCount,
                    AddressBookException.Error.ILLEGAL_DATA);
        }
    }

    /**
     * アドレス帳カラム
     */
    private class Column {

        /**
         * エントリID
         */
        private static final String KEY_ENTRY_ID = "entryId";

        /**
         * ユーザID
         */
        private static final String KEY_USER_ID = "userId";

        /**
         * パスワード
         */
        private static final String KEY_PW = "password";

        /**
         * カードID
         */
        private static final String KEY_CARD_ID = "card_id";

        /**
         * アドレス帳エントリ
         */
        private static final String KEY_ADDRESS_BOOK_ENTRY = "addressBookEntry";

        /**
         * Keys of the extras inside the Intent URI stored in the addressBookEntry column, read by
         * setAddressBookEntry.
         */
        private class AddressBookEntry {

            private static final String KEY_USER_NAME = "USER_NAME";
            private static final String KEY_BILLING_CODE = "BILLING_CODE";
            private static final String KEY_BROWSER_PERMISSION = "BROWSER_PERMISSION";
            private static final String KEY_COPIER_PERMISSION = "COPIER_PERMISSION";
            private static final String KEY_DISPLAY_NAME = "DISPLAY_NAME";
            private static final String KEY_DOCUMENT_SERVER_PERMISSION = "DOCUMENT_SERVER_PERMISSION";
            private static final String KEY_EMAIL = "EMAIL";
            private static final String KEY_FAX_NUMBER = "FAX_NUMBER";
            private static final String KEY_FAX_PERMISSION = "FAX_PERMISSION";
            private static final String KEY_PRINTER_PERMISSION = "PRINTER_PERMISSION";
            private static final String KEY_SCANNER_PERMISSION = "SCANNER_PERMISSION";
            private static final String KEY_SERIAL_ID = "SERIAL_ID";
        }
    }

    /**
     * エラーメッセージ
     */
    private class ErrorMessage {
        /**
         * The exception message that maps to DATA_SYNC; it is compared with equals, so it must
         * match the provider's text exactly.
         */
        private static final String DATA_SYNC = "error.system_busy";
    }

}
