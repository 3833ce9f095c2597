package jp.co.velralio.advop.simpleauth.menu.logic;

import android.content.Context;

import java.util.Map;

import jp.co.velralio.advop.simpleauth.wrapper.rws.property.Auth;
import jp.co.velralio.advop.simpleauth.wrapper.rws.property.AuthEx;

/**
 * Reads and updates the Auth and AuthEx setting properties, and reads and updates an auto-login
 * flag that the app keeps itself. The flag methods take a Context because that flag is stored
 * locally.
 */
public interface AuthSettingLogic {

	
	/*****************************************/
	/* Auth                                  */
	/*****************************************/
	/**
	 * 認証機能固有の設定値を取得します。
	 * 
	 * @return 認証機能固有の設定値
	 */
	public Auth getAuthProp();
	
	/**
	 * 認証機能固有の設定値を変更します。
	 * 
	 * @param authParam 認証機能固有の設定値
	 * @return authParam 認証機能固有の設定値
	 */
	public Auth updateAuthProp(Map<String,Object> authParam);
	
	/**
	 * 認証機能設定値（拡張）を取得します。
	 * 
	 * @return 認証機能設定値（拡張）
	 */
	public AuthEx getAuthExProp();
	
	/**
	 * 認証機能設定値（拡張）を変更します。
	 * 
	 * @param authExParam　認証機能設定値（拡張）
	 * @return 認証機能設定値（拡張）
	 */
	public AuthEx updateAuthExProp(Map<String,Object> authExParam);
	
	/**
	 * （アプリで独自に持つ）自動ログイン設定値を取得します。
	 * 
	 * @param context コンテキスト
	 */
	public boolean getAuthAppSetting(Context context);
	
	/**
	 * （アプリで独自にもつ）自動ログイン設定値を更新します。
	 * @param context
	 * @param isAutoLogin
	 */
	public boolean updateAuthAppSetting(Context context, boolean isAutoLogin);
	
}
