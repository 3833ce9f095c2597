/*
 * Feeds SystemStateController.rcvAppInfo with system broadcast actions and extras, and checks the
 * boolean it returns, true where the tests expect a reported change. It also checks the fields
 * kept in mState. The rcv helper packs one boolean or int extra into a Bundle. Some tests call
 * preparateSet first, and some do not.
 */
package jp.co.velralio.advop.simpleauth.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemStateControllerTest {

    private static final String POWER = "jp.co.velralio.isdk.sdkservice.system.PowerMode.POWER_MODE_RESULT";
    private static final String HDD = "jp.co.velralio.isdk.sdkservice.system.Hdd.CTL_HDD_AVAILABILITY";
    private static final String OFFLINE = "jp.co.velralio.isdk.sdkservice.system.OfflineManager.OFFLINE_RESULT";
    private static final String NETWORK = "jp.co.velralio.isdk.sdkservice.system.SystemManager.NETWORK_CONNECTED";

    private final SystemStateController controller = new SystemStateController();

    /**
     * Only Boolean and Integer values are put; any other value gives an empty bundle.
     */
    private boolean rcv(String action, String key, Object value) {
        Bundle b = new Bundle();
        if (value instanceof Boolean) {
            b.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            b.putInt(key, (Integer) value);
        }
        return controller.rcvAppInfo(action, b);
    }

    @Test
    public void powerChangeIsReportedOnceAndNightFromStandbyIsFlagged() {
        controller.preparateSet();
        // After preparation a first standby report is no change; the move to night returns true,
        // records standby as the previous power and sets powerToNightCheckFlag.
        assertFalse(rcv(POWER, "POWER_MODE", SystemState.PWR_STBY));
        assertTrue(rcv(POWER, "POWER_MODE", SystemState.PWR_NIGHT));
        assertEquals(SystemState.PWR_STBY, controller.mState.getBeforePower());
        assertTrue(controller.mState.powerToNightCheckFlag);

        // A new controller going from PWR_STR to night leaves the flag unset: only night reached
        // from standby sets it.
        SystemStateController fromSuspend = new SystemStateController();
        Bundle b = new Bundle();
        b.putInt("POWER_MODE", SystemState.PWR_STR);
        fromSuspend.rcvAppInfo(POWER, b);
        b.putInt("POWER_MODE", SystemState.PWR_NIGHT);
        fromSuspend.rcvAppInfo(POWER, b);
        assertFalse(fromSuspend.mState.powerToNightCheckFlag);
    }

    @Test
    public void firstHddReadyMeansConnectedAndEndsRebootOffline() {
        // Entering OFFLINE_REBOOT is a change; the first HDD-ready report then marks the device
        // connected and returns offline to ONLINE.
        assertTrue(rcv(OFFLINE, "OFFLINE_MODE", SystemState.OFFLINE_REBOOT));
        assertTrue(rcv(HDD, "HDD_AVAILABLE", true));
        assertEquals(SystemState.TRUE, controller.mState.getIsConnected());
        assertEquals(SystemState.ONLINE, controller.mState.getOffline());
        // Known network: the same HDD state again is no change.
        assertFalse(rcv(HDD, "HDD_AVAILABLE", true));
    }

    @Test
    public void networkConnectionEndsRebootOfflineEvenWithoutChange() {
        assertTrue(rcv(NETWORK, "CONNECTED", true));
        // A repeated connected report is no change, but once OFFLINE_REBOOT is set the same report
        // returns true because it moves offline back to ONLINE.
        assertFalse(rcv(NETWORK, "CONNECTED", true));
        rcv(OFFLINE, "OFFLINE_MODE", SystemState.OFFLINE_REBOOT);
        assertTrue(rcv(NETWORK, "CONNECTED", true));
        assertEquals(SystemState.ONLINE, controller.mState.getOffline());
    }

    @Test
    public void missingOfflineModeCountsAsOnlineAndShutdownAlwaysReports() {
        controller.preparateSet();
        // A result without OFFLINE_MODE reads as online, the same as after preparation, so it is
        // no change.
        assertFalse(controller.rcvAppInfo(OFFLINE, new Bundle()));
        // SHUTDOWN_READY returns true each time, even with a null bundle and an unchanged state.
        assertTrue(controller.rcvAppInfo("jp.co.velralio.isdk.sdkservice.system.SystemManager.SHUTDOWN_READY", null));
        assertTrue(controller.rcvAppInfo("jp.co.velralio.isdk.sdkservice.system.SystemManager.SHUTDOWN_READY", null));
        assertEquals(SystemState.TRUE, controller.mState.getIsShutdownReady());
    }
}
