/*
 * Keeps a single SystemState and updates it from system service broadcasts. rcvAppInfo maps each
 * known action's extras onto fields and returns whether the caller should report a change. Some
 * actions also fix up related fields, for example turning OFFLINE_REBOOT back to ONLINE.
 * preparateSet forces standby power and online mode directly.
 */
package jp.co.velralio.advop.simpleauth.framework;

import android.os.Bundle;

class SystemStateController {
	SystemState mState;

	SystemStateController() {
		mState = new SystemState();
	}

	/**
	 * @param action received action
	 * @param ext received extras
	 * @return true : notify state change to user, false : not notify state
	 *         change to user.
	 */
	boolean rcvAppInfo(String action, Bundle ext) {
		// Unknown actions return true, and SHUTDOWN_READY returns true even when the flag is
		// already set.
		boolean result = true;
		if ("jp.co.velralio.isdk.sdkservice.system.PowerMode.POWER_MODE_RESULT".equals(action)) {
			// A missing POWER_MODE extra reads as 0, which is PWR_STBY.
			int tmpPow = ext.getInt("POWER_MODE");
			// beforePower moves only on a real change: from STBY (0) to NIGHT (3), beforePower
			// becomes 0, power becomes 3 and the night flag is set; a repeated 3 returns false and
			// keeps beforePower.
			if (tmpPow != mState.power){
				mState.beforePower = mState.power;
				mState.power = tmpPow;
				if (tmpPow == SystemState.PWR_NIGHT) {
					if ((mState.beforePower == SystemState.PWR_STBY) || (mState.beforePower == SystemState.PWR_LOW) || (mState.beforePower == SystemState.PWR_TOFF)) {
						mState.powerToNightCheckFlag = true;
					}
				}
			} else {
				result = false;
			}
		} else if ("jp.co.velralio.isdk.sdkservice.system.Hdd.CTL_HDD_AVAILABILITY".equals(action)) {
			boolean tmp = ext.getBoolean("HDD_AVAILABLE");
			int tmpHdd = tmp ? SystemState.TRUE : SystemState.FALSE;
			if (tmpHdd != mState.isHddReady) {
				mState.isHddReady = tmpHdd;
			} else  {
				result = false;
			}
			// first NETWORK_CONNECTED lost , and come back... system boot start
			if ( (mState.isConnected == SystemState.UNKNOWN) && (tmpHdd == SystemState.TRUE) ){
				mState.isConnected = SystemState.TRUE;
				if ( mState.offline == SystemState.OFFLINE_REBOOT ) {
					mState.offline = SystemState.ONLINE;
				}
				result = true;
			}			
		} else if ("jp.co.velralio.isdk.sdkservice.system.OfflineManager.OFFLINE_RESULT".equals(action)) {
			// A missing OFFLINE_MODE extra counts as ONLINE.
			int tmpOnline = ext.getInt("OFFLINE_MODE", SystemState.ONLINE);
			if (tmpOnline != mState.offline) {
				mState.offline = tmpOnline;
			} else {
				result = false;
			}
		} else if ("jp.co.velralio.isdk.sdkservice.system.SystemManager.SHUTDOWN_READY".equals(action)) {
			mState.isShutdownReady = SystemState.TRUE;
		} else if ("jp.co.velralio.isdk.sdkservice.system.SystemManager.NETWORK_CONNECTED".equals(action)) {
			boolean tmp = ext.getBoolean("CONNECTED");
			int tmpNetwork = tmp ? SystemState.TRUE : SystemState.FALSE;
			if (tmpNetwork != mState.isConnected) {
				mState.isConnected = tmpNetwork;
			} else {
				result = false;
			}
			// A connected report clears OFFLINE_REBOOT to ONLINE and forces a notification even
			// when the connection was already TRUE.
			if ( (mState.offline == SystemState.OFFLINE_REBOOT) &&
				 (tmpNetwork == SystemState.TRUE) ){
				mState.offline = SystemState.ONLINE;
				result = true;
			}		
		}

		return result;
	}

	/**
	 * beforePower and the night-check flag are left unchanged, so no power transition is recorded.
	 */
	void preparateSet() {
		// set power mode to standby
		mState.power = SystemState.PWR_STBY;
		// set online
		mState.offline = SystemState.ONLINE;
	}
}
