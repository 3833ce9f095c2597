/*
 * Covers the app from the auth service's query through preparation: the reply bundle, the ready
 * broadcast, the repeating alarm, the polling service and the first screen. Other tests send the
 * state broadcasts that move between the preparation, card login and warning screens. They also
 * advance the clock for alarm ticks, remove packages and change the locale. The alarm count shows
 * whether preparation scheduled or cancelled the tick.
 */
package jp.co.velralio.advop.simpleauth.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import devicehost.DeviceHost;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import jp.co.velralio.advop.simpleauth.R;
import jp.co.velralio.isdk.sdkservice.panel.Buzzer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start and preparation, the first screens, and what keeps the app going. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static final String UI = "jp.co.velralio.isdk.sdkservice.auth.custom.ui.";

    private final DeviceHost host = new DeviceHost();

    /**
     * Alarms scheduled with the system AlarmManager, read through its Robolectric shadow.
     */
    private int alarms() {
        return shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size();
    }

    @Test
    public void bootAnswersTheQueryAndPrepares() {
        Bundle reply = host.boot();

        // The reply is keyed by this app's package name; its map tells whether the app provides
        // login logic and login UI.
        Map<?, ?> answer = (Map<?, ?>) reply.getSerializable(host.app.getPackageName());
        assertEquals(Boolean.TRUE, answer.get("login_logic"));
        assertEquals(Boolean.TRUE, answer.get("login_ui"));
        assertTrue(host.appBroadcastActions()
                .contains("jp.co.velralio.isdk.sdkservice.auth.custom.NOTIFY_CUSTOM_AUTH_READY"));
        // Preparation leaves exactly one alarm, the polling service running and the card login
        // screen up.
        assertEquals(1, alarms());
        assertTrue(host.isRunning(AlivePolllingService.class));
        assertEquals("LOGIN_CARD", host.screen());
    }

    @Test
    public void anotherCustomAuthAppKeepsThisOneUnprepared() {
        // With another package declaring login_ui, this app answers nothing and prepares nothing:
        // no alarm, no service, no screen.
        DeviceHost.install("other.auth", "jp.co.velralio.isdk.sdkservice.auth.custom.login_ui", true);

        Bundle reply = host.boot();

        assertNull(reply.getSerializable(host.app.getPackageName()));
        assertEquals(0, alarms());
        assertFalse(host.isRunning(AlivePolllingService.class));
        assertEquals("NOT_DISPLAYED", host.screen());
    }

    @Test
    public void preparationScreenUntilTheAuthServiceHasStarted() {
        host.ask();
        // initial_wait with display not restricted shows the preparation screen; logout triggered
        // by system_started then replaces it with the card login screen.
        host.send(UI + "SYS_NOTIFY_AUTH_SERVICE_STATE_CHANGED", "STATE", "initial_wait");
        host.send(UI + "SYS_NOTIFY_RESTRICT_DISP_AUTH_SCREEN", "RESTRICT", false);
        assertEquals("PREPARATION", host.screen());
        assertEquals(host.app.getString(R.string.preparation_device_001),
                host.text("message"));

        host.send(UI + "SYS_NOTIFY_AUTH_SERVICE_STATE_CHANGED", "STATE", "logout", "TRIGGER", "system_started");
        assertEquals("LOGIN_CARD", host.screen());
    }

    @Test
    public void alarmTickKeepsThePollingServiceGoing() {
        host.boot();
        int before = host.starts(AlivePolllingService.class);
        // Advancing 31 seconds must add exactly two service starts, so a change to the alarm
        // interval changes this count.
        host.advance(Duration.ofSeconds(31));
        assertEquals(before + 2, host.starts(AlivePolllingService.class));
    }

    @Test
    public void alarmBeforePreparationRecoversAndResetsToTheWarning() {
        // An alarm that arrives before any preparation sends REQ_LOGOUT and shows the warning
        // screen rather than being ignored.
        host.send(new Intent(host.app, AuthAlarmReceiver.class));
        assertTrue(host.appBroadcastActions().contains(UI + "REQ_LOGOUT"));
        assertEquals("WARNING", host.screen());
    }

    @Test
    public void removingThisPackageStopsTheAlarm() {
        host.boot();
        // Removal of another package, with a uid one above this app's, leaves the alarm; only
        // removal of this package with its own uid cancels it.
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:other"));
        removed.putExtra(Intent.EXTRA_UID, host.app.getApplicationInfo().uid + 1);
        host.send(removed);
        assertEquals(1, alarms());

        removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + host.app.getPackageName()));
        removed.putExtra(Intent.EXTRA_UID, host.app.getApplicationInfo().uid);
        host.send(removed);
        assertEquals(0, alarms());
    }

    @Test
    public void languageButtonOpensTheWindowAndLocaleChangeRebuildsTheScreen() {
        host.boot();
        // The drain and clear keep boot's broadcasts and beeps out of the checks below.
        host.appBroadcasts();
        Buzzer.getInstance().clear();
        // The language button sends only OPEN_SELECT_WINDOW and plays one sound, recorded as 0.
        host.tap("lang");
        assertEquals(List.of("jp.co.velralio.isdk.sdkservice.panel.Language.OPEN_SELECT_WINDOW"),
                host.appBroadcastActions());
        assertEquals(List.of(0), Buzzer.getInstance().getPlayed());

        View shown = host.find("message");
        host.send(Intent.ACTION_LOCALE_CHANGED);
        // After ACTION_LOCALE_CHANGED the message view is a new object, so the screen is rebuilt,
        // and it is still the card login screen.
        assertNotSame(shown, host.find("message"));
        assertEquals("LOGIN_CARD", host.screen());
    }
}
