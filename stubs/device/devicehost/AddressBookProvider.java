/*
 * Stand-in for the device's address book content provider
 * (content://jp.co.velralio.advop.auth.provider.addressbook): apps register through "app" with
 * the extra columns they keep per user, and read and update the users in "users", which here is
 * an SQLite table filled from the seed data. A user's profile is its addressBookEntry, an intent
 * URI whose extras hold the name, the permissions and the card ID (SERIAL_ID, kept with
 * card_id). Setting: busy (system property devicehost.addressBookBusy) makes it refuse to update
 * users ("error.system_busy"), as while the device syncs its address book.
 */
package devicehost;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import java.net.URISyntaxException;
import org.robolectric.Robolectric;

public class AddressBookProvider extends ContentProvider {

    public static final String AUTHORITY = "jp.co.velralio.advop.auth.provider.addressbook";

    private SQLiteDatabase db;

    /** A setting of the stand-in: users cannot be updated. */
    public volatile boolean busy = Boolean.getBoolean("devicehost.addressBookBusy");

    static AddressBookProvider install() {
        return Robolectric.setupContentProvider(AddressBookProvider.class, AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE app (_id INTEGER PRIMARY KEY, package TEXT, using_system_addressbook TEXT,"
                + " latest_loginuser_cache_maxnum TEXT, additional_column TEXT)");
        db.execSQL("CREATE TABLE users (entryId INTEGER PRIMARY KEY, userId TEXT, password TEXT,"
                + " card_id TEXT, priorUser TEXT, addressBookEntry TEXT)");
        for (SeedData.Entry e : SeedData.entries()) {
            ContentValues v = new ContentValues();
            v.put("entryId", e.entryId);
            v.put("userId", e.userId);
            v.put("password", e.password);
            v.put("card_id", e.cardId);
            v.put("priorUser", e.priorUser ? "TRUE" : "FALSE");
            v.put("addressBookEntry", profile(e).toUri(Intent.URI_INTENT_SCHEME));
            db.insert("users", null, v);
        }
        return true;
    }

    private static Intent profile(SeedData.Entry e) {
        return new Intent()
                .putExtra("USER_NAME", e.name)
                .putExtra("DISPLAY_NAME", e.displayName)
                .putExtra("EMAIL", e.email)
                .putExtra("SERIAL_ID", e.cardId)
                .putExtra("COPIER_PERMISSION", e.copierPermission)
                .putExtra("DOCUMENT_SERVER_PERMISSION", e.documentServerPermission)
                .putExtra("FAX_PERMISSION", e.faxPermission)
                .putExtra("SCANNER_PERMISSION", e.scannerPermission)
                .putExtra("PRINTER_PERMISSION", e.printerPermission)
                .putExtra("BROWSER_PERMISSION", e.browserPermission);
    }

    private static String table(Uri uri) {
        String table = uri.getLastPathSegment();
        if (!"users".equals(table) && !"app".equals(table)) {
            throw new IllegalArgumentException("unknown uri " + uri);
        }
        return table;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!"app".equals(table(uri))) {
            throw new UnsupportedOperationException("users are added on the device");
        }
        ContentValues app = new ContentValues();
        app.put("package", getCallingPackage());
        app.put("using_system_addressbook", uri.getQueryParameter("using_system_addressbook"));
        app.put("latest_loginuser_cache_maxnum", uri.getQueryParameter("latest_loginuser_cache_maxnum"));
        app.put("additional_column", TextUtils.join(",", uri.getQueryParameters("additional_column")));
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), db.insert("app", null, app));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (busy && "users".equals(table(uri))) {
            throw new IllegalStateException("error.system_busy");
        }
        if (!"users".equals(table(uri)) || !values.containsKey("card_id")) {
            return db.update(table(uri), values, selection, selectionArgs);
        }
        // The profile's SERIAL_ID is the user's card ID: it changes with card_id.
        int count = 0;
        try (Cursor c = db.query("users", new String[] {"entryId", "addressBookEntry"}, selection,
                selectionArgs, null, null, null)) {
            while (c.moveToNext()) {
                Intent profile = Intent.parseUri(c.getString(1), Intent.URI_INTENT_SCHEME)
                        .putExtra("SERIAL_ID", values.getAsString("card_id"));
                ContentValues row = new ContentValues(values);
                row.put("addressBookEntry", profile.toUri(Intent.URI_INTENT_SCHEME));
                count += db.update("users", row, "entryId=?", new String[] {c.getString(0)});
            }
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("users are removed on the device");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
