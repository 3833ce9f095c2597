/*
 * Holds a snapshot of device state as int codes: power mode and its previous value, offline mode,
 * panel, shutdown readiness, HDD availability and network connection. The yes/no fields use TRUE,
 * FALSE or UNKNOWN, and every int field starts as UNKNOWN until SystemStateController fills it
 * from system broadcasts. getClone returns a separate object, so changes made to the copy do not
 * reach the original.
 */
package jp.co.velralio.advop.simpleauth.framework;

import android.util.Log;

public class SystemState implements Cloneable {
	/* true/false */
	static public final int FALSE = 0;
	/**
	 * UNKNOWN is -1, so it differs from FALSE, TRUE and every power, LCD and offline code, all of
	 * which are non-negative.
	 */
	static public final int UNKNOWN = -1;
	static public final int TRUE = 1;

	/* power mode values */
	static public final int PWR_STBY = 0;
	static public final int PWR_LOW = 1;
	static public final int PWR_TOFF = 2;
	static public final int PWR_NIGHT = 3;
	static public final int PWR_CUT = 4;
	static public final int PWR_STR = 5;

	/* LCD state values */
	/** LCD ON */
	static public final int LCD_ON = 0;
	/** LCD OFF */
	static public final int LCD_OFF = 1;
	/** LCD Sleep */
	static public final int LCD_SLEEP = 2;

	/* offline values */
	/** online */
	static public final int ONLINE = 0;
	/** offline */
	static public final int OFFLINE = 1;
	/** offline related to making condition */
	static public final int OFFLINE_CONDITION = 2;
	/** offline related to rebooting */
	static public final int OFFLINE_REBOOT = 3;

	/** before power mode */
	int beforePower;
	/** present power mode */
	int power;
	/** offline or online */
	int offline;
	/** Panel state */
	int panel;

	/**
	 * SystemStateController only ever sets this to TRUE, on a shutdown-ready notification; until
	 * then it stays UNKNOWN.
	 */
	int isShutdownReady;
	/** HDD available */
	int isHddReady;
	/** network connected */
	int isConnected;
	
	/**
	 * Becomes true when power changes to PWR_NIGHT from PWR_STBY, PWR_LOW or PWR_TOFF;
	 * SystemStateController never clears it.
	 */
	boolean powerToNightCheckFlag;

	public SystemState(){
		beforePower = UNKNOWN;
		power = UNKNOWN;
		offline = UNKNOWN;
		panel = UNKNOWN;
		isShutdownReady = UNKNOWN;
		isHddReady = UNKNOWN;
		isConnected = UNKNOWN;
		powerToNightCheckFlag = false;
	}

	public int getBeforePower() {
		return beforePower;
	}

	public int getPower() {
		return power;
	}

	public int getOffline() {
		return offline;
	}

	public int getPanel() {
		return panel;
	}

	public int getIsShutdownReady() {
		return isShutdownReady;
	}

	public int getIsHddReady() {
		return isHddReady;
	}

	public int getIsConnected() {
		return isConnected;
	}

	/**
	 * Every field is a primitive, so the copy from clone shares nothing with this object; the
	 * fallback branch copies each field by hand, including the night-check flag.
	 */
	SystemState getClone() {
		SystemState result = null;
		try {
			result = (SystemState) this.clone();
		} catch (CloneNotSupportedException e) {
			Log.e("F", "SystemState::getClone " + e.getClass().getSimpleName() + "#" + e.getMessage());
			result = new SystemState();
			result.beforePower = this.beforePower;
			result.power = this.power;
			result.offline = this.offline;
			result.panel = this.panel;
			result.isShutdownReady = this.isShutdownReady;
			result.isHddReady = this.isHddReady;
			result.isConnected = this.isConnected;
			result.powerToNightCheckFlag = this.powerToNightCheckFlag;
		}
		return result;
	}

	@Override
	public String toString() {
		// beforePower and powerToNightCheckFlag are left out of the text.
		return "power=" + power + ",offline=" + offline + ",panel=" + panel + ",isShutdownReady=" + isShutdownReady + ",isHddReady="
				+ isHddReady + ",isConnected=" + isConnected;
	}
}
