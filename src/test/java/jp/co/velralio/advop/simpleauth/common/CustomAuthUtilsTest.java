package jp.co.velralio.advop.simpleauth.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomAuthUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void install(String packageName, String key, Object value) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.metaData = new Bundle();
        if (value instanceof Boolean) {
            info.applicationInfo.metaData.putBoolean(key, (Boolean) value);
        } else {
            info.applicationInfo.metaData.putString(key, (String) value);
        }
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void onlyAnotherPackageDeclaringCustomAuthCounts() {
        // This app declares both keys itself.
        assertFalse(new CustomAuthUtils(app).existOtherAuthCustomApp());
        install("other.plain", "something", true);
        assertFalse(new CustomAuthUtils(app).existOtherAuthCustomApp());
        install("other.logic", "jp.co.velralio.isdk.sdkservice.auth.custom.login_logic", true);
        assertTrue(new CustomAuthUtils(app).existOtherAuthCustomApp());
    }

    @Test
    public void supportTypesAreMergedFromEveryApp() {
        install("reader.nfc", "jp.co.velralio.ssdk.iccd.SUPPORT_TYPE", "NfcF, KSR");
        CustomAuthUtils before = new CustomAuthUtils(app);
        assertTrue(before.isUsbAvailable());
        assertFalse(before.isBleAvailable());
        install("reader.ble", "jp.co.velralio.ssdk.iccd.SUPPORT_TYPE", "KSR , BLE");
        CustomAuthUtils after = new CustomAuthUtils(app);
        assertTrue(after.isBleAvailable());
        assertTrue(after.isUsbAvailable());
    }
}
