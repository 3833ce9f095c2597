/*
 * Wraps the value map of a usage-restriction settings response and exposes two of its entries
 * through typed getters, each reading its fixed key via the inherited Element lookups.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.copy;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * 利用制限設定情報取得サービスのレスポンスボディ。
 */
public class GetAuthRestrictionResponseBody extends Element implements ResponseBody {

	private static final String KEY_LOGIN_PERMISSION = "loginPermission";
	private static final String KEY_RESTRICTION_PANEL_ID = "restrictionPanelId";

	/**
	 * Hands the map to Element; the getters below read only through Element's lookups, never from
	 * the map directly.
	 */
	public GetAuthRestrictionResponseBody(Map<String, Object> values) {
		super(values);
	}

	/**
	 * ログインの強制の有効/無効を示すフラグを取得します。
	 * 
	 * @return ログインの強制の有効/無効
	 */
	public Boolean getLoginPermission() {
		return getBooleanValue(KEY_LOGIN_PERMISSION);
	}

	/**
	 * 表示停止設定が「する」で操作を有効にするボタンのIDの配列を取得します。
	 * 
	 * @return 操作を有効にするボタンのIDの配列
	 */
	public List<String> getRestrictionPanelId() {
		return getArrayValue(KEY_RESTRICTION_PANEL_ID);
	}
}
