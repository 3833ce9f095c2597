/*
 * Answers an ordered broadcast asking about custom auth apps. When CustomAuthUtils finds no other
 * such app, it adds a map to the result extras under this package's name, flagging this app as
 * logic part, UI part and default app, and then starts AuthPreparateService. When another app
 * exists, it leaves the result untouched and starts nothing.
 */
package jp.co.velralio.advop.simpleauth.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;

import jp.co.velralio.advop.simpleauth.common.CustomAuthUtils;

/**
 * 外部認証アプリの設定情報を返答するためのブロードキャストレシーバ
 *
 */
public class AuthCustomAskReceiver extends BroadcastReceiver {

	private static final String RES_CUSTOM_LOGIC = "login_logic";
	private static final String RES_CUSTOM_UI = "login_ui";
	private static final String RES_DEFAULT_CUTOM_APP = "isDefaultCustomAuthApp";

	@Override
	public void onReceive(Context context, Intent intent) {

		boolean isOtherAuthCustomApp = false;

		CustomAuthUtils utils = new CustomAuthUtils(context.getApplicationContext());
		isOtherAuthCustomApp = utils.existOtherAuthCustomApp();

		if (!isOtherAuthCustomApp) {
			// getResultExtras(true) creates the bundle if none exists, so entries added by earlier
			// receivers are kept and this package's entry is added beside them.
			Bundle bundle = getResultExtras(true);
			HashMap<String, Boolean> value = new HashMap<String, Boolean>();

			// 外部認証機能のロジック部として振る舞う場合はtrue
			value.put(RES_CUSTOM_LOGIC, true);
			// 外部認証機能のUI部として振る舞う場合はtrue
			value.put(RES_CUSTOM_UI,    true);
			// このアプリがデフォルト外部認証アプリの場合はtrue
			value.put(RES_DEFAULT_CUTOM_APP, true);

			// HashMap is Serializable, so the map can be stored directly in the bundle under the
			// package name.
			bundle.putSerializable(context.getPackageName(), value);
			Log.d(AuthConst.TAG, "custom: " + value.toString());

			// 他の外部認証アプリが存在しない場合のみ、AuthPreparateServiceを起動する。
			Intent servcie = new Intent(context.getApplicationContext(), AuthPreparateService.class);
			context.startService(servcie);
		}
	}
}
