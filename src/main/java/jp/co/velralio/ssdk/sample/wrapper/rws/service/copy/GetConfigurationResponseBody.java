/*
 * Exposes copy-service configuration values from a response map as strings, one getter per
 * setting. Each getter passes a fixed key constant to the inherited getStringValue, so the
 * constants decide which map entries are read. The class holds no other state, and the getters can
 * be called in any order.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.copy;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * 
 * RWS 設定情報取得(コピー）サービスのレスポンスボディ
 *
 */
public class GetConfigurationResponseBody extends Element implements ResponseBody {
	/**
	 * Each string here is the exact map key a getter reads, as spelled; changing one changes which
	 * entry is returned, while the constant names matter only inside this class.
	 */
	private static final String KEY_PAPER_TRAY_PRIORITY = "papaerTrayPriority";
	private static final String KEY_AUTO_DENSITY_PHOTO = "autoDensityPhoto";
	private static final String KEY_AUTO_DENSITY_NONPHOTO = "autoDensityNonPhoto";
	private static final String KEY_AUTO_DENSITY_COLOR_PHOTO = "autoDensityColorPhoto";
	private static final String KEY_AUTO_DENSITY_COLOR_NONPHOTO = "autoDensityColorNonPhoto";
	private static final String KEY_COLOR_ORIGINAL_TYPE = "colorOriginalType";
	private static final String KEY_ORIGINAL_TYPE = "originalType";
	private static final String KEY_AUTO_MARGIN_WIDTH_BACK_LET_RIGHT = "autoMarginWidthBackLeftRight";
	private static final String KEY_AUTO_MARGIN_WIDTH_BACK_TOP_BOTTOM = "autoMarginWidthBackTopBottom";
	private static final String KEY_COMBINE_ORDER = "combineOrder";
	private static final String KEY_AUTO_RESET_TIMER = "autoResetTimer";
	private static final String KEY_AUTHENTICATION_REQUIRED = "authenticationRequired";
	private static final String KEY_MENU_PROTECT = "menuProtect";

	/**
	 * Passes the map to Element; no key is checked here, so a map lacking any setting is still
	 * accepted, and what a getter returns for it is left to getStringValue.
	 */
	public GetConfigurationResponseBody(Map<String, Object> values) {
		super(values);
	}

	/**
	 * @return papaerTrayPriority 原稿サイズが異なるときのペーパートレイ優先の
	 *         設定
	 */
	public String getPapaerTrayPriority() {
		// Every getter in this class returns the string exactly as getStringValue gives it, with
		// no parsing into numbers or enums, so callers interpret levels and flags themselves.
		return getStringValue(KEY_PAPER_TRAY_PRIORITY);
	}

	/**
	 * @return autoDensityPhoto 写真モードの濃度の設定
	 */
	public String getAutoDensityPhoto() {
		return getStringValue(KEY_AUTO_DENSITY_PHOTO);
	}

	/**
	 * @return autoDensityNonPhoto 非写真モードの濃度の設定
	 */
	public String getAutoDensityNonPhoto() {
		return getStringValue(KEY_AUTO_DENSITY_NONPHOTO);
	}

	/**
	 * @return autoDensityColorPhoto カラーモードが「自動」のときの写真モードで
	 *         の濃度レベルの設定
	 */
	public String getAutoDensityColorPhoto() {
		return getStringValue(KEY_AUTO_DENSITY_COLOR_PHOTO);
	}

	/**
	 * @return autoDensityColorNonPhoto カラーモードが「自動」のときの非写真モー
	 *         ドでの濃度レベルの設定
	 */
	public String getAutoDensityColorNonPhoto() {
		return getStringValue(KEY_AUTO_DENSITY_COLOR_NONPHOTO);
	}

	/**
	 * @return colorOriginalType カラーモードが自動選択時の原稿種別が写真モード
	 *         の時の設定
	 */
	public String getColorOriginalType() {
		return getStringValue(KEY_COLOR_ORIGINAL_TYPE);
	}

	/**
	 * @return originalType 原稿種別の設定
	 */
	public String getOriginalType() {
		return getStringValue(KEY_ORIGINAL_TYPE);
	}

	/**
	 * @return autoMarginWidthBackLeftRight 用紙種類がタブ用紙の場合の、タブ用紙
	 *         の左右の空白部分の幅の設定
	 */
	public String getAutoMarginWidthBackLeftRight() {
		return getStringValue(KEY_AUTO_MARGIN_WIDTH_BACK_LET_RIGHT);
	}

	/**
	 * @return autoMarginWidthBackTopBottom 用紙種類がタブ用紙の場合の、タブ用紙
	 *         の上側の空白部分の幅の設定
	 */
	public String getAutoMarginWidthBackTopBottom() {
		return getStringValue(KEY_AUTO_MARGIN_WIDTH_BACK_TOP_BOTTOM);
	}

	/**
	 * @return combineOrder 片面⇒集約の原稿の配置順の設定
	 */
	public String getCombineOrder() {
		return getStringValue(KEY_COMBINE_ORDER);
	}

	/**
	 * @return menuProtect 機能の表示設定
	 */
	public String getMenuProtect() {
		return getStringValue(KEY_MENU_PROTECT);
	}

	/**
	 * @return autoResetTimer ファンクションリセットタイマー時間の設定
	 */
	public String getAutoResetTimer() {
		return getStringValue(KEY_AUTO_RESET_TIMER);
	}

	/**
	 * @return authenticationRequired 管理者認証の有効/無効の設定
	 */
	public String getAuthenticationRequired() {
		// Unlike the Boolean getter of the restriction response, this enabled/disabled setting
		// comes back as a String from getStringValue, so callers compare text rather than test a
		// flag.
		return getStringValue(KEY_AUTHENTICATION_REQUIRED);
	}

}
