/*
 * Simulates card taps and auth service broadcasts through DeviceHost and checks the login state,
 * the screen, the beeps Buzzer records and the broadcasts the app sends. boot runs before each
 * test. Buzzer.getInstance is a singleton, so its played list is cleared there so that beeps from
 * one test do not show in the next.
 */
package jp.co.velralio.advop.simpleauth.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.net.Uri;
import devicehost.DeviceHost;
import java.util.List;
import jp.co.velralio.isdk.sdkservice.panel.Buzzer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Card login and logout, one-shot auth by card, and EventProcessor's choices. */
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {

    /**
     * Action prefix of the custom auth UI broadcasts, both those sent in and those checked.
     */
    private static final String UI = "jp.co.velralio.isdk.sdkservice.auth.custom.ui.";
    /**
     * Seeded card ids, which the first test shows belong to users 1001 and 1002.
     */
    private static final String AOKI = "0123456789ABCDEF";
    private static final String BABA = "0123456789ABCDF0";

    private final DeviceHost host = new DeviceHost();

    @Before
    public void boot() {
        host.boot();
        Buzzer.getInstance().clear();
    }

    @Test
    public void sameCardLogsOutAndAnotherCardLogsOutThenIn() {
        // A card while logged out logs its user in and hides the screen; another card switches
        // user; the same card again logs out and returns to the card login screen.
        host.card(AOKI);
        assertEquals("1001", host.authService.userId());
        assertEquals("NOT_DISPLAYED", host.screen());

        host.card(BABA);
        assertEquals("1002", host.authService.userId());

        host.card(BABA);
        assertEquals("logout", host.authService.state());
        assertNull(host.authService.userId());
        assertEquals("LOGIN_CARD", host.screen());
    }

    @Test
    public void unknownCardOpensRegistrationAndRestrictedLoginOnlyBeeps() {
        // An unregistered card opens registration with the card id already filled in.
        host.card("NEW-CARD");
        assertEquals("REGIST_ROOT", host.screen());
        assertEquals("NEW-CARD", host.text("card_id"));

        // In login_restrict a known card only beeps once and sends nothing; the earlier
        // appBroadcasts call drains the old broadcasts so the last check sees only those from this
        // tap.
        host.send(UI + "SYS_NOTIFY_AUTH_SERVICE_STATE_CHANGED", "STATE", "login_restrict");
        host.appBroadcasts();
        host.card(AOKI);
        assertEquals(List.of(1), Buzzer.getInstance().getPlayed());
        assertEquals(List.of(), host.appBroadcasts());
    }

    @Test
    public void addressBookErrorOnlyBeeps() {
        // Two users with the same card: the address book cannot tell who it is.
        ContentValues card = new ContentValues();
        card.put("card_id", AOKI);
        host.app.getContentResolver().update(Uri.parse("content://" + devicehost.AddressBookProvider.AUTHORITY + "/users"),
                card, "userId=?", new String[] {"1002"});
        // The same ambiguous lookup that AddressBookImplTest rejects: here the job beeps once,
        // keeps the card login screen and stays logged out.
        host.card(AOKI);
        assertEquals(List.of(1), Buzzer.getInstance().getPlayed());
        assertEquals("LOGIN_CARD", host.screen());
        assertEquals("logout", host.authService.state());
    }

    @Test
    public void oneshotLogsInByCardFailsAnUnknownCardAndCancels() {
        host.send(UI + "SYS_NOTIFY_ONESHOT_AUTH_STATE_CHANGED", "STATE", "oneshot_auth_start");
        assertEquals("LOGIN_CARD", host.screen());
        // Within a one-shot, an unknown card gives the failure screen with error 10000003 instead
        // of registration.
        host.card("NEW-CARD");
        assertEquals("LOGIN_FAILED", host.screen());
        assertEquals("10000003", host.text("error"));

        host.send(UI + "SYS_NOTIFY_ONESHOT_AUTH_STATE_CHANGED", "STATE", "oneshot_auth_start");
        host.appBroadcasts();
        // A known card sends REQ_ONESHOT_AUTH_LOGIN first and logs in 1001.
        host.card(AOKI);
        assertEquals(UI + "REQ_ONESHOT_AUTH_LOGIN", host.appBroadcasts().get(0).getAction());
        assertEquals("1001", host.authService.userId());

        host.send(UI + "SYS_NOTIFY_ONESHOT_AUTH_STATE_CHANGED", "STATE", "oneshot_auth_start");
        host.appBroadcasts();
        // Close cancels the one-shot with REQ_CANCEL_ONESHOT_AUTH and hides the screen.
        host.tap("close");
        assertEquals(UI + "REQ_CANCEL_ONESHOT_AUTH", host.appBroadcasts().get(0).getAction());
        assertEquals("NOT_DISPLAYED", host.screen());
    }
}
