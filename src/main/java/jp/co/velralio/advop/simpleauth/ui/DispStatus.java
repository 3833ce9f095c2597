/*
 * Holds mutable, public display-state flags: app restriction starts on, notifications start off,
 * and no restrict-after state is pending. clear() resets only the two notification flags and
 * restrictAfterDisp, leaving both restriction flags and panelMode unchanged.
 */
package jp.co.velralio.advop.simpleauth.ui;

import jp.co.velralio.advop.simpleauth.ui.DispController.DispState;

/**
 * 画面表示状態に応じた情報を保持するクラス。
 *
 */
public class DispStatus {

    /** アプリ制限状態 */
    public boolean isRestrict = true;

    /** アプリ制限状態（ワンショット） */
    public boolean isRestrictOneshot = true;

    /** サービス認証ログイン通知 */
    public boolean isNotifiedServiceLogin = false;

    /** パネルオフ通知 */
    public boolean isNotifiedPanelOff = false;

    /** 制限を掛ける表示状態 */
    public DispState restrictAfterDisp = null;

    /** パネル動作モード */
    public int panelMode = 0;

    /**
     * 通知状態と制限を掛ける表示状態をクリアする。
     */
    public void clear() {
        isNotifiedPanelOff = false;
        restrictAfterDisp = null;
        isNotifiedServiceLogin = false;
    }
}
