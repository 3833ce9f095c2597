/*
 * Runs whole manual login, card registration, logout and forced display flows through a booted
 * DeviceHost by typing into fields and tapping views. Each flow checks the shown screen and what
 * the host's auth service or the app's address book then holds. User 1003 logs in with pass1003
 * and user 1004 registers cards with pass1004; a wrong password leads to the matching failed
 * screen. The helpers expect the host to be on LOGIN_CARD: manualLogin taps exec to open the
 * manual screen, and register expects an unknown card to open REGIST_ROOT.
 */
package jp.co.velralio.advop.simpleauth.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import devicehost.DeviceHost;
import jp.co.velralio.advop.simpleauth.R;
import jp.co.velralio.advop.simpleauth.addressbook.AddressBookServiceImpl;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** On the screens: manual login, card registration, logout, forced display. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private static final String UI = "jp.co.velralio.isdk.sdkservice.auth.custom.ui.";

    private final DeviceHost host = new DeviceHost();

    @Before
    public void boot() {
        host.boot();
    }

    /**
     * The first exec tap opens the manual login screen and the second submits the typed id and
     * password.
     */
    private void manualLogin(String userId, String password) {
        host.tap("exec");
        assertEquals("LOGIN_MANUAL", host.screen());
        host.type("fb_user", userId);
        host.type("fb_pwd", password);
        host.tap("exec");
    }

    /** An unknown card, then its user's id and password on the registration screen. */
    private void register(String card, String userId, String password) {
        host.card(card);
        assertEquals("REGIST_ROOT", host.screen());
        host.type("fb_user", userId);
        host.type("fb_pwd", password);
        host.tap("exec");
    }

    /**
     * LOGOUT_CONFIRM chooses whether a confirm screen comes first (true) or the logout runs at
     * once (false).
     */
    private void logoutButton(boolean confirm) {
        host.send(UI + "SYS_NOTIFY_AUTH_BUTTON_PRESSED", "BUTTON_TYPE", "logout", "LOGOUT_CONFIRM", confirm);
    }

    @Test
    public void manualLoginAndAWrongPassword() throws Exception {
        manualLogin("1003", "wrong");
        assertEquals("LOGIN_FAILED", host.screen());
        // Exec on the failed screen returns to LOGIN_CARD, which the next manualLogin needs as its
        // starting point.
        host.tap("exec");
        assertEquals("LOGIN_CARD", host.screen());

        // An empty id and password also reach LOGIN_FAILED.
        manualLogin("", "");
        assertEquals("LOGIN_FAILED", host.screen());
        host.tap("exec");

        // A successful login logs 1003 into the auth service and leaves no screen shown.
        manualLogin("1003", "pass1003");
        assertEquals("login", host.authService.state());
        assertEquals("1003", host.authService.userId());
        assertEquals("NOT_DISPLAYED", host.screen());
    }

    @Test
    public void cardRegistrationWithConfirmForAUserWhoHasACard() throws Exception {
        register("NEW-CARD", "1004", "pass1004");
        assertEquals("REGIST_SUCCESS", host.screen());
        host.tap("exec");
        // The registration is checked in the app's own address book: NEW-CARD now maps to user
        // 1004.
        assertEquals("1004", new AddressBookServiceImpl(host.app).getAddressBook().getUser("NEW-CARD").getId());

        // User 1004 already has a card, so the second card goes through REGIST_CONFIRM before it
        // succeeds.
        register("OTHER-CARD", "1004", "pass1004");
        assertEquals("REGIST_CONFIRM", host.screen());
        host.tap("exec");
        assertEquals("REGIST_SUCCESS", host.screen());
        host.tap("exec");
        // Reads off the earlier broadcasts, so the index checked below counts from the card touch.
        host.appBroadcasts();
        host.card("OTHER-CARD");
        assertEquals("1004", host.authService.userId());
        // REQ_LOGIN, then the logic's answer with the profile.
        assertEquals("OTHER-CARD", host.appBroadcasts().get(1).getStringExtra("SERIAL_ID"));
    }

    @Test
    public void failedRegistrationShowsWhy() {
        // A wrong password fails the registration, and the screen shows the regist_fail_006 text.
        // Exec returns to REGIST_ROOT for another try.
        register("NEW-CARD", "1004", "wrong");
        assertEquals("REGIST_FAILED", host.screen());
        assertEquals(host.app.getString(R.string.regist_fail_006), host.text("message"));
        host.tap("exec");
        assertEquals("REGIST_ROOT", host.screen());
    }

    @Test
    public void logoutFromTheAuthButtonWithAndWithoutConfirm() {
        manualLogin("1003", "pass1003");
        // Without confirm, the button logs the user out at once and the login screen returns.
        logoutButton(false);
        assertEquals("logout", host.authService.state());
        assertEquals("LOGIN_CARD", host.screen());

        manualLogin("1003", "pass1003");
        logoutButton(true);
        assertEquals("LOGOUT_CONFIRM", host.screen());
        // Cancelling on the confirm screen keeps the user logged in and hides the screen again.
        host.tap("cancel");
        assertEquals("login", host.authService.state());
        assertEquals("NOT_DISPLAYED", host.screen());
        logoutButton(true);
        host.tap("exec");
        assertEquals("logout", host.authService.state());
        assertEquals("LOGIN_CARD", host.screen());
    }

    @Test
    public void failedLogoutShowsItsScreen() {
        manualLogin("1003", "pass1003");
        // With this setting the auth service reports the state login again, with trigger
        // logout_failed, instead of logging the user out.
        host.authService.logoutFails = true;
        logoutButton(true);
        host.tap("exec");
        assertEquals("LOGOUT_FAILED", host.screen());
        host.tap("exec");
        assertEquals("NOT_DISPLAYED", host.screen());
        assertEquals("login", host.authService.state());
    }

    @Test
    public void forcedDisplayAndItsCancel() {
        manualLogin("1003", "pass1003");
        // DISP true shows the login screen even though a user is logged in.
        host.send(UI + "SYS_NOTIFY_FORCE_DISP_AUTH_SCREEN", "DISP", true);
        assertEquals("LOGIN_CARD", host.screen());
        host.appBroadcasts();
        // Closing the forced screen tells the system with NOTIFY_CANCEL_FORCE_DISP_AUTH_SCREEN and
        // hides the screen.
        host.tap("close");
        assertTrue(host.appBroadcastActions()
                .contains(UI + "NOTIFY_CANCEL_FORCE_DISP_AUTH_SCREEN"));
        assertEquals("NOT_DISPLAYED", host.screen());
    }
}
