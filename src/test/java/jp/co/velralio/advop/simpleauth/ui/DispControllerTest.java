/*
 * Drives the app's screen state through a DeviceHost with system broadcasts, card touches, taps
 * and clock advances, and checks the name of the shown screen after each step. Each test starts
 * from a booted host that shows LOGIN_CARD. The tests cover display restriction, the panel state
 * report, system reset, offline mode, the wait after a cancelled login and login buttons pressed
 * while restricted.
 */
package jp.co.velralio.advop.simpleauth.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import devicehost.DeviceHost;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The screen state machine's rules: restriction, panel sleep, resets, the monitor. */
@RunWith(RobolectricTestRunner.class)
public class DispControllerTest {

    /**
     * Action prefix of the custom auth UI broadcasts; the tests append the action name to it.
     */
    private static final String UI = "jp.co.velralio.isdk.sdkservice.auth.custom.ui.";
    private static final String SYSTEM = "jp.co.velralio.isdk.sdkservice.system.";

    /**
     * JUnit makes a new instance for each test method, so each test gets its own host and boots it
     * afresh.
     */
    private final DeviceHost host = new DeviceHost();

    @Before
    public void boot() {
        host.boot();
        // Reads the broadcasts sent during boot, so they are out of the way of the later check
        // that expects the cancel request first.
        host.appBroadcasts();
        assertEquals("LOGIN_CARD", host.screen());
    }

    private void restrict(boolean restrict) {
        host.send(UI + "SYS_NOTIFY_RESTRICT_DISP_AUTH_SCREEN", "RESTRICT", restrict);
    }

    @Test
    public void restrictionHidesTheScreenAndRestoresTheSavedOneOnlyAfterPanelOff() {
        restrict(true);
        assertEquals("NOT_DISPLAYED", host.screen());
        // An unknown card while restricted: the registration screen is saved, not shown.
        host.card("NEW-CARD");
        assertEquals("NOT_DISPLAYED", host.screen());
        // No panel state was reported in between, so lifting the restriction brings back the login
        // screen, not the registration screen saved for NEW-CARD.
        restrict(false);
        assertEquals("LOGIN_CARD", host.screen());

        restrict(true);
        // Once a PANEL_STATE of 1 is reported while restricted, lifting the restriction shows the
        // saved registration screen with the card id filled in.
        host.send("jp.co.velralio.isdk.sdkservice.panel.PANEL_STATE_RESULT", "PANEL_STATE", 1);
        host.card("NEW-CARD");
        restrict(false);
        assertEquals("REGIST_ROOT", host.screen());
        assertEquals("NEW-CARD", host.text("card_id"));
    }

    @Test
    public void panelSleepHidesAndTheNextEventRestoresTheLoginScreen() {
        host.tap("exec");
        assertEquals("LOGIN_MANUAL", host.screen());
        // PANEL_STATE 2 hides even the manual login screen. The next event, here a system reset,
        // shows LOGIN_CARD rather than LOGIN_MANUAL.
        host.send("jp.co.velralio.isdk.sdkservice.panel.PANEL_STATE_RESULT", "PANEL_STATE", 2);
        assertEquals("NOT_DISPLAYED", host.screen());
        host.send(SYSTEM + "SystemManager.SYSTEM_RESET_INFO");
        assertEquals("LOGIN_CARD", host.screen());
    }

    @Test
    public void systemResetGoesBackToTheTopScreenAndOfflineRebootClearsTheServiceState() {
        host.tap("exec");
        host.send(SYSTEM + "SystemManager.SYSTEM_RESET_INFO");
        assertEquals("LOGIN_CARD", host.screen());

        host.tap("exec");
        // With OFFLINE_MODE 3 reported first, the same reset leads to PREPARATION instead of
        // LOGIN_CARD.
        host.send(SYSTEM + "OfflineManager.OFFLINE_RESULT", "OFFLINE_MODE", 3);
        host.send(SYSTEM + "SystemManager.SYSTEM_RESET_INFO");
        // The auth service counts as not started again until it reports.
        assertEquals("PREPARATION", host.screen());
    }

    @Test
    public void cancelledLoginWithNoAnswerFallsBackAfterTheMonitorTime() {
        host.send(UI + "SYS_NOTIFY_AUTH_SERVICE_STATE_CHANGED", "STATE", "login_operating");
        assertEquals("LOGIN_PROCESSING", host.screen());
        host.tap("exec");
        assertEquals(UI + "REQ_CANCEL_LOGIN", host.appBroadcasts().get(0).getAction());
        // With no answer to the cancel, 89 seconds still show LOGIN_PROCESSING, and after 91
        // seconds in all the screen has fallen back. The monitor time therefore lies between those
        // bounds.
        host.advance(Duration.ofSeconds(89));
        assertEquals("LOGIN_PROCESSING", host.screen());
        host.advance(Duration.ofSeconds(2));
        assertEquals("LOGIN_CARD", host.screen());
    }

    @Test
    public void loginButtonsAreIgnoredWhileRestricted() {
        restrict(true);
        host.send(UI + "SYS_NOTIFY_AUTH_BUTTON_PRESSED", "BUTTON_TYPE", "login");
        assertEquals("NOT_DISPLAYED", host.screen());
        restrict(false);
        // Sends the same broadcast as a prebuilt intent. The check only requires a LOGIN_ screen,
        // without fixing which one.
        host.send(new Intent(UI + "SYS_NOTIFY_AUTH_BUTTON_PRESSED").putExtra("BUTTON_TYPE", "login"));
        assertTrue(host.screen().startsWith("LOGIN_"));
    }
}
