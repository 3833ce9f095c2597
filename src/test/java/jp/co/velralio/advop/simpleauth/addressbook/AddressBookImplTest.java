/*
 * Exercises the address book from AddressBookServiceImpl against the content provider DeviceHost
 * registers. It covers lookups by card or by user id and password, list queries by column value,
 * and updates by credentials or by entry id. JUnit builds a new instance, and so a new DeviceHost,
 * for each test method. The set helper writes straight to the provider to put rows into states the
 * book must reject, and assertError checks failures by error code.
 */
package jp.co.velralio.advop.simpleauth.addressbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.net.Uri;
import devicehost.DeviceHost;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The address book rules the login and registration jobs rest on, against the provider stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookImplTest {

    private final DeviceHost host = new DeviceHost();
    private final AddressBook book = new AddressBookServiceImpl(host.app).getAddressBook();

    /**
     * Updates one column of every provider row whose userId matches, going around the address
     * book. The update count is not checked, so a userId with no row changes nothing and raises
     * nothing.
     */
    private void set(String userId, String column, String value) {
        ContentValues v = new ContentValues();
        v.put(column, value);
        host.app.getContentResolver().update(Uri.parse("content://" + devicehost.AddressBookProvider.AUTHORITY
                + "/users"), v, "userId=?", new String[] {userId});
    }

    private interface Call {
        void run() throws AddressBookException;
    }

    /**
     * Passes only if the call throws AddressBookException with exactly this code. A call that
     * returns normally fails with the expected code in the message, and other exception types
     * propagate and fail the test.
     */
    private static void assertError(String code, Call call) {
        try {
            call.run();
            fail("no error " + code);
        } catch (AddressBookException e) {
            assertEquals(code, e.getErrorCode());
        }
    }

    @Test
    public void usersAreFoundByCardOrByIdAndPassword() throws Exception {
        User byCard = book.getUser("0123456789ABCDF2");
        assertEquals("1005", byCard.getId());
        assertEquals("pass1005", byCard.getPassword());
        assertEquals("none", byCard.getFaxPermission());

        User byId = book.getUser("1004", "pass1004");
        // Entry id 4 pairs with user 1004, and a user without a card gives a null card id.
        assertEquals(4, byId.getEntryId());
        assertNull(byId.getCardId());
        assertEquals("Doi Yuko", byId.getName());

        // The map filters on column values, and two seeded users carry priorUser TRUE; a null
        // filter gives an empty list, not an error.
        List<User> prior = book.getUsers(Map.of("priorUser", "TRUE"));
        assertEquals(2, prior.size());
        assertEquals(Collections.emptyList(), book.getUsers(null));
    }

    @Test
    public void lookupsExpectExactlyOneGoodUser() {
        assertError(AddressBookException.Error.USER_NOT_FOUND, () -> book.getUser("NO-CARD"));
        assertError(AddressBookException.Error.USER_NOT_FOUND, () -> book.getUser("1001", "wrong"));
        assertError(AddressBookException.Error.INVALID_INPUT, () -> book.getUser(null));
        // A null user id is EMPTY_USER_ID, while a null card id or null password is INVALID_INPUT.
        assertError(AddressBookException.Error.EMPTY_USER_ID, () -> book.getUser(null, "x"));
        assertError(AddressBookException.Error.INVALID_INPUT, () -> book.getUser("1001", null));

        set("1002", "card_id", "0123456789ABCDEF");
        // User 1002 now shares a card with another row, so the card matches two users and the book
        // refuses with ILLEGAL_DATA instead of picking one.
        assertError(AddressBookException.Error.ILLEGAL_DATA, () -> book.getUser("0123456789ABCDEF"));

        set("1003", "addressBookEntry", "");
        // Credentials that match are not enough: an empty or unparsable addressBookEntry on that
        // user is also ILLEGAL_DATA.
        assertError(AddressBookException.Error.ILLEGAL_DATA, () -> book.getUser("1003", "pass1003"));
        set("1003", "addressBookEntry", "not a uri %");
        assertError(AddressBookException.Error.ILLEGAL_DATA, () -> book.getUser("1003", "pass1003"));
    }

    @Test
    public void updatesMustChangeExactlyOneUser() throws Exception {
        // The new card id is usable for lookup straight after the update.
        book.updateUser("1004", "pass1004", Map.of("card_id", "CARD-4"));
        assertEquals("1004", book.getUser("CARD-4").getId());
        // The entry id form also writes: entry 4 becomes a third priority user, 2 + 1 = 3.
        book.updateUser(4, Map.of("priorUser", "TRUE"));
        assertEquals(3, book.getUsers(Map.of("priorUser", "TRUE")).size());

        assertError(AddressBookException.Error.USER_NOT_FOUND,
                () -> book.updateUser("1004", null, Map.of("card_id", "X")));
        assertError(AddressBookException.Error.INVALID_INPUT,
                () -> book.updateUser(null, "pass1004", Map.of("card_id", "X")));

        set("1005", "password", "same");
        set("1006", "password", "same");
        set("1006", "userId", "1005");
        // Rows 1005 and 1006 now share user id and password, so the credentials match two rows and
        // the update is refused.
        assertError(AddressBookException.Error.ILLEGAL_DATA,
                () -> book.updateUser("1005", "same", Map.of("card_id", "X")));
    }
}
