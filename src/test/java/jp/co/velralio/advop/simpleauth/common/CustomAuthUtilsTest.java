/*
 * Checks what CustomAuthUtils reads from installed packages' metadata. It checks whether a package
 * other than this one declares a custom auth key, and which card reader types the SUPPORT_TYPE
 * lists of all apps add up to. Each assertion builds a new CustomAuthUtils after the preceding
 * DeviceHost.install.
 */
package jp.co.velralio.advop.simpleauth.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import devicehost.DeviceHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomAuthUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void onlyAnotherPackageDeclaringCustomAuthCounts() {
        // This app declares both keys itself.
        assertFalse(new CustomAuthUtils(app).existOtherAuthCustomApp());
        // Unrelated metadata does not count; a different package declaring the login_logic key
        // does.
        DeviceHost.install("other.plain", "something", true);
        assertFalse(new CustomAuthUtils(app).existOtherAuthCustomApp());
        DeviceHost.install("other.logic", "jp.co.velralio.isdk.sdkservice.auth.custom.login_logic", true);
        assertTrue(new CustomAuthUtils(app).existOtherAuthCustomApp());
    }

    @Test
    public void supportTypesAreMergedFromEveryApp() {
        // The first list gives USB but not BLE; the second app's list, with spaces around its
        // comma, adds BLE without losing USB.
        DeviceHost.install("reader.nfc", "jp.co.velralio.ssdk.iccd.SUPPORT_TYPE", "NfcF, KSR");
        CustomAuthUtils before = new CustomAuthUtils(app);
        assertTrue(before.isUsbAvailable());
        assertFalse(before.isBleAvailable());
        DeviceHost.install("reader.ble", "jp.co.velralio.ssdk.iccd.SUPPORT_TYPE", "KSR , BLE");
        CustomAuthUtils after = new CustomAuthUtils(app);
        assertTrue(after.isBleAvailable());
        assertTrue(after.isUsbAvailable());
    }
}
