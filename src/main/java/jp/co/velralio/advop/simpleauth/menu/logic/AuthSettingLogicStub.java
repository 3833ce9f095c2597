/*
 * Stands in for the REST implementation with no network access. Each property call logs, sleeps
 * one second so callers see a delay, and returns a new Auth or AuthEx: getters wrap
 * Utils.createElementMap() and updates wrap the caller's map. The app-setting methods return
 * false.
 */
package jp.co.velralio.advop.simpleauth.menu.logic;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import jp.co.velralio.advop.simpleauth.wrapper.rws.property.Auth;
import jp.co.velralio.advop.simpleauth.wrapper.rws.property.AuthEx;
import jp.co.velralio.ssdk.sample.wrapper.common.Utils;

/**
 * 認証アプリのRESTアクセス機能スタブ実装
 *
 */
public class AuthSettingLogicStub implements AuthSettingLogic {

	/**
	 * Milliseconds: 1 * 1000 = 1000 ms per call.
	 */
	private static final long SLEEP_TIME = 1 * 1000;

	public AuthSettingLogicStub() {
	}

	@Override
	public Auth getAuthProp() {
		Log.i("SCA", "AuthSettingLogicStub#getAuthProp()");
		try {
			Thread.sleep(SLEEP_TIME);
		} catch (InterruptedException e) {
			// An interrupted sleep is only logged; the method still returns its object.
			Log.e("SCA", new StringBuilder(this.getClass().getSimpleName()).append("#").append(e.getClass().getSimpleName()).append(": ").append(e.getMessage()).toString());
		}
		return new Auth(Utils.createElementMap());
	}

	@Override
	public AuthEx getAuthExProp() {
		Log.i("SCA", "AuthSettingLogicStub#getAuthExProp()");
		try {
			Thread.sleep(SLEEP_TIME);
		} catch (InterruptedException e) {
			Log.e("SCA", new StringBuilder(this.getClass().getSimpleName()).append("#").append(e.getClass().getSimpleName()).append(": ").append(e.getMessage()).toString());
		}
		return new AuthEx(Utils.createElementMap());
	}

	@Override
	public Auth updateAuthProp(Map<String, Object> authParam) {
		Log.i("SCA", "AuthSettingLogicStub#updateAuthProp()");
		try {
			Thread.sleep(SLEEP_TIME);
		} catch (InterruptedException e) {
			Log.e("SCA", new StringBuilder(this.getClass().getSimpleName()).append("#").append(e.getClass().getSimpleName()).append(": ").append(e.getMessage()).toString());
		}
		// The result is built from the caller's map, so it reports the requested values as if the
		// update were applied.
		return new Auth(authParam);
	}

	@Override
	public AuthEx  updateAuthExProp(Map<String, Object> authExParam) {
		Log.i("SCA", "AuthSettingLogicStub#updateAuthExProp()");
		try {
			Thread.sleep(SLEEP_TIME);
		} catch (InterruptedException e) {
			Log.e("SCA", new StringBuilder(this.getClass().getSimpleName()).append("#").append(e.getClass().getSimpleName()).append(": ").append(e.getMessage()).toString());
		}
		return new AuthEx(authExParam);
	}

	@Override
	public boolean getAuthAppSetting(Context context) {
		// スタブ実装のため常にfalseを返す
		return false;
	}

	@Override
	public boolean updateAuthAppSetting(Context context, boolean enabled) {
		// スタブ実装のため常にfalseを返す
		return false;
	}

}
