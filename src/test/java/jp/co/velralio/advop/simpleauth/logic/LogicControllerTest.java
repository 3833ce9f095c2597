/*
 * Sends SYS_REQ_EXTERNAL_AUTH as the auth service would and checks the one RES_EXTERNAL_AUTH reply
 * the app broadcasts. A success carries the user's name, permissions and card id, and a failure
 * carries an error code. The answer comes from the seeded address book.
 */
package jp.co.velralio.advop.simpleauth.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import devicehost.DeviceHost;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The auth service asks the app's logic, which answers from the address book. */
@RunWith(RobolectricTestRunner.class)
public class LogicControllerTest {

    private static final String LOGIC = "jp.co.velralio.isdk.sdkservice.auth.custom.logic.";

    private final DeviceHost host = new DeviceHost();

    /**
     * Sends the request without draining earlier broadcasts, so callers must drain first; it then
     * requires that the reply is the only broadcast.
     */
    private Intent ask(String userId, String password) {
        host.send(LOGIC + "SYS_REQ_EXTERNAL_AUTH", "USER_ID", userId, "PASSWORD", password,
                "SUPPLICANT_TERM_TYPE", "remote", "SUPPLICANT_REQUEST_APPLICATION", "global");
        List<Intent> sent = host.appBroadcasts();
        assertEquals(1, sent.size());
        assertEquals(LOGIC + "RES_EXTERNAL_AUTH", sent.get(0).getAction());
        return sent.get(0);
    }

    @Test
    public void externalAuthIsAnsweredWithThePermissionsOrTheErrorCode() {
        host.boot();
        // Drops boot's own broadcasts so the first ask sees only its reply.
        host.appBroadcasts();

        Intent ok = ask("1005", "pass1005");
        assertTrue(ok.getBooleanExtra("RESULT", false));
        assertEquals("Endo Makoto", ok.getStringExtra("USER_NAME"));
        assertEquals("all", ok.getStringExtra("COPIER_PERMISSION"));
        assertEquals("none", ok.getStringExtra("FAX_PERMISSION"));
        // The card id comes back as SERIAL_ID.
        assertEquals("0123456789ABCDF2", ok.getStringExtra("SERIAL_ID"));
        // The request's own extras are handed back.
        assertEquals("remote", ok.getStringExtra("SUPPLICANT_TERM_TYPE"));

        // A wrong password answers RESULT false with error 10000003.
        Intent ng = ask("1005", "wrong");
        assertFalse(ng.getBooleanExtra("RESULT", true));
        assertEquals("10000003", ng.getStringExtra("ERROR"));
        // Not a local user's login: the login screen is not told.
        assertEquals("LOGIN_CARD", host.screen());
    }
}
