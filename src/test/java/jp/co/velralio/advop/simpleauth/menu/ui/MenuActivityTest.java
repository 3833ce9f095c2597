/*
 * Opens MenuActivity through DeviceHost under different REST settings, admin rights, installed
 * packages and shortcut flags. It checks which buttons are enabled, checked, labelled or hidden,
 * and what tapping them writes or starts. Turning auth on or off must change the REST settings and
 * the auth service's chosen custom auth app, and then finish the menu. A REST failure or another
 * custom auth app instead shows an error dialog that finishes the menu when dismissed. The last
 * test builds AuthProp directly to pin when it reports auth on.
 */
package jp.co.velralio.advop.simpleauth.menu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Checkable;
import devicehost.DeviceHost;
import jp.co.velralio.advop.simpleauth.addressbook.ui.AddressActivity;
import jp.co.velralio.advop.simpleauth.wrapper.rws.property.Auth;
import jp.co.velralio.advop.simpleauth.wrapper.rws.property.AuthEx;
import jp.co.velralio.ssdk.sample.wrapper.common.Utils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings menu, opened from the home screen, against the device stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    private final DeviceHost host = new DeviceHost();
    private final String pkg = host.app.getPackageName();

    /** The device with auth on and this app chosen as its custom auth app. */
    private void authOn() {
        host.rest.put("userAuthenticationMethod", "ldap");
        host.rest.put("userAdministratorAuthenticationSetting", true);
        host.rest.put("customAuthenticationSetting", true);
        host.authService.customAuthApp = pkg;
    }

    private boolean enabled(String id) {
        return host.find(id).isEnabled();
    }

    private boolean checked(String id) {
        return ((Checkable) host.find(id)).isChecked();
    }

    @Test
    public void authIsTurnedOnAndOffThroughRestAndTheAuthAppSetting() {
        // Default settings read as off with auth_on enabled; tapping it writes ldap and both
        // flags, names this package as the custom auth app and closes the menu.
        Activity menu = host.menu();
        assertTrue(checked("auth_off"));
        assertTrue(enabled("auth_on"));

        host.tap("auth_on");
        assertEquals("ldap", host.rest.setting("userAuthenticationMethod"));
        assertEquals(true, host.rest.setting("userAdministratorAuthenticationSetting"));
        assertEquals(true, host.rest.setting("customAuthenticationSetting"));
        assertEquals(pkg, host.authService.customAuthApp);
        assertTrue(menu.isFinishing());

        menu = host.menu();
        assertTrue(checked("auth_on"));
        // auth_off writes method off and customAuthenticationSetting false, and clears the chosen
        // app to an empty string.
        host.tap("auth_off");
        assertEquals("off", host.rest.setting("userAuthenticationMethod"));
        assertEquals(false, host.rest.setting("customAuthenticationSetting"));
        assertEquals("", host.authService.customAuthApp);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void settingsAreShownByPermission() {
        // Auth off: only a machine administrator may turn it on.
        host.authService.machineAdmin = false;
        host.menu();
        assertFalse(enabled("auth_on"));

        authOn();
        // A machine administrator without user admin rights may switch auth but not open the
        // priority users; button 3 is IC card settings, and button 4 is GONE.
        host.authService.machineAdmin = true;
        host.authService.userAdmin = false;
        host.menu();
        assertTrue(checked("auth_on"));
        assertTrue(enabled("auth_on"));
        assertFalse(enabled("setting_btn_2"));
        assertEquals("IC card settings", host.text("setting_btn_3"));
        assertTrue(enabled("setting_btn_3"));
        assertEquals(View.GONE, host.activity().findViewById(
                host.app.getResources().getIdentifier("setting_btn_4", "id", pkg)).getVisibility());

        // A user administrator alone gets the reverse: auth can't be switched, the priority users
        // open, IC card settings are disabled.
        host.authService.machineAdmin = false;
        host.authService.userAdmin = true;
        host.menu();
        assertFalse(enabled("auth_on"));
        assertEquals("Priority login users", host.text("setting_btn_2"));
        assertTrue(enabled("setting_btn_2"));
        assertFalse(enabled("setting_btn_3"));
    }

    @Test
    public void shortcutButtonsStartTheirActivities() {
        authOn();
        // With a reader app listing KSR and BLE, button 3 becomes card reader settings; button 1
        // stays disabled until BOOT_SHORTCUT arrives with key 27 set true.
        DeviceHost.install("reader.usb.ble", "jp.co.velralio.ssdk.iccd.SUPPORT_TYPE", "KSR,BLE");
        host.menu();
        assertFalse(enabled("setting_btn_1"));
        host.send("jp.co.velralio.advop.legacyappmanager.action.BOOT_SHORTCUT", "27", true);
        host.menu();
        assertEquals("Address book", host.text("setting_btn_1"));
        assertEquals("Card reader settings", host.text("setting_btn_3"));

        // Each pair is a button and the class of the activity it must start, or null when
        // nextStartedActivity finds none.
        String[][] shortcuts = {
                {"setting_btn_1", "jp.co.velralio.advop.legacyappmanager.LegacyAppActivity"},
                // The main reader is the NFC one.
                {"setting_btn_3", null},
                {"setting_btn_4", "jp.co.velralio.advop.iccd.setting.card.CardPreferenceActivity"},
                {"setting_btn_5", "jp.co.velralio.advop.iccd.setting.ble.BlePreferenceActivity"}};
        for (String[] shortcut : shortcuts) {
            host.tap(shortcut[0]);
            Intent started = host.nextStartedActivity();
            assertEquals(shortcut[1], started == null ? null : started.getComponent().getClassName());
        }

        // Button 2 opens AddressActivity with IS_CUSTOM_AUTH_ON true, the way AddressActivityTest
        // opens it.
        host.tap("setting_btn_2");
        assertTrue(host.activity() instanceof AddressActivity);
        assertTrue(host.activity().getIntent().getBooleanExtra("IS_CUSTOM_AUTH_ON", false));
        assertNull(host.nextStartedActivity());
    }

    @Test
    public void restFailureShowsTheErrorDialog() {
        Activity menu = host.menu();
        // Every REST call now fails, so the tap ends in the error message and the custom auth app
        // stays unset; button_right then closes the menu.
        host.rest.fails = true;
        // The update is tried 10 times, 1 s apart.
        host.tap("auth_on");
        assertEquals("The authentication setting could not be changed.",
                host.text("message_message_area"));
        assertEquals("", host.authService.customAuthApp);

        host.tap("button_right");
        assertTrue(menu.isFinishing());
    }

    @Test
    public void anotherCustomAuthAppDisablesTheMenu() {
        // Another package declaring login_ui opens the menu on the disabled_menu message, and
        // dismissing it closes the menu.
        DeviceHost.install("other.auth", "jp.co.velralio.isdk.sdkservice.auth.custom.login_ui", true);
        Activity menu = host.menu();
        assertEquals(host.app.getString(jp.co.velralio.advop.simpleauth.R.string.disabled_menu),
                host.text("message_message_area"));

        host.tap("button_right");
        assertTrue(menu.isFinishing());
    }

    @Test
    public void authIsOnOnlyWhenEverySettingSaysSo() {
        // AuthProp reports on only when the method is not off, both flags are true and this app is
        // the chosen one; a null AuthEx also reads as off.
        assertTrue(prop("ldap", true, true, true).isAuthON());
        assertFalse(prop("off", true, true, true).isAuthON());
        assertFalse(prop("ldap", false, true, true).isAuthON());
        assertFalse(prop("ldap", true, false, true).isAuthON());
        // The custom auth app setting names another app.
        assertFalse(prop("ldap", true, true, false).isAuthON());
        assertFalse(new AuthProp(prop("ldap", true, true, true).getAuth(), null, true).isAuthON());
    }

    /**
     * Builds Auth and AuthEx from empty element maps and sets just the three values checked, so no
     * REST call is needed.
     */
    private static AuthProp prop(String method, boolean userAdmin, boolean custom, boolean appChosen) {
        Auth auth = new Auth(Utils.createElementMap());
        auth.getSettings().setUserAuthSetting(method);
        auth.getSettings().setUserAdminAuthSetting(userAdmin);
        AuthEx authEx = new AuthEx(Utils.createElementMap());
        authEx.getSettings().setCustomAuthSetting(custom);
        return new AuthProp(auth, authEx, appChosen);
    }
}
