/*
 * Collects what other services have reported and turns it into the screen to show at the top. The
 * supportTypes map starts with a null entry per card and smart-device type. setAvailability()
 * fills entries and recomputes cardReady and smartDeviceReady, and the map counts as complete once
 * no value is null. getTopDispState() combines that with the started flag and the address-book
 * flags set by setAddressBookInitialState().
 */
package jp.co.velralio.advop.simpleauth.ui;

import android.util.Log;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.simpleauth.device.CisConnection;
import jp.co.velralio.advop.simpleauth.menu.ui.Constant;
import jp.co.velralio.advop.simpleauth.ui.DispController.DispState;

/**
 * 外部サービスの状態を保持するクラス。
 *
 */
public class ExternalServiceStatus {
    /** 認証システムアプリの状態 */
    private boolean isStarted = false;

    /** アドレス帳サービス停止通知 **/
    private boolean isAddressBookServiceStopped = false;

    /** アドレス帳確認(LOGIN_DEVICE) */
    private boolean isLoginDevice = false;

    /** アドレス帳確認(LOGIN_INPUT) */
    private boolean isLoginInput = false;

    /** カード認証/スマートデバイス認証可能状態 */
    private boolean cardReady = false;
    /**
     * Like cardReady, true when at least one smart-device type has reported available.
     */
    private boolean smartDeviceReady = false;

    /** サポート情報保持 */
    private HashMap<String, Boolean> supportTypes = new HashMap<String, Boolean>();

    public ExternalServiceStatus() {
        // サポートタイプ状況の初期化実行
        buildSupportTypeStatus();
        // Runs after the map is filled, so the log shows every known type with a null value.
        Log.d(Constant.TAG, "buildSupportTypeStatus : " + supportTypes.toString());
    }

    /**
     * 認証システムアプリの状態を設定する。
     *
     * @param isStarted
     *            認証システムアプリの状態
     */
    void setAuthServiceStarted(boolean isStarted) {
        this.isStarted = isStarted;
    }

    /**
     * 認証システムアプリの状態を取得する。
     *
     * @return 認証システムアプリの状態
     */
    public boolean isAuthServiceStarted() {
        return isStarted;
    }

    /**
     * アドレス帳(LOGIN_INPUT)可否情報を取得する。
     *
     * @return アドレス帳(LOGIN_INPUT)可否
     */
    public boolean isLoginInput() {
        return isLoginInput;
    }

    /**
     * アドレス帳サービス状態を取得する
     *
     * @return アドレス帳サービス状態
     *            true：停止中、false：再開済み
     */
    public boolean isExServiceStopped() {
        return isAddressBookServiceStopped;
    }

    /**
     * TOP画面へ遷移する場合の表示状態を返す。<br>
     * <li>本サービスの起動前、またはサポートタイプ状況が判明前なら準備中</li>
     * <li>カード・スマートデバイス どちらも可用でないときは手入力</li>
     * <li>アドレス帳(LOGIN_DEVICE)が有効ならカードログインTOP</li>
     * <li>アドレス帳(LOGIN_INPUT)が有効なら手入力</li>
     *
     * @return DispStateのオブジェクト
     */
    public DispState getTopDispState() {
        // Any condition not met falls back to PREPARATION. Example: started, every type reported,
        // card available, smart device not, address book initialized gives LOGIN_CARD. If neither
        // card nor smart device is available, the result is LOGIN_MANUAL whatever the address-book
        // flags say. With the address book stopped but a device ready, it stays PREPARATION.
        if (isStarted) {
            // 標準認証アプリ起動後
            if (this.isSupportTypeStatusReady()) {
                // 登録アプリタイプ状況すべて判明後
                if (!cardReady && !smartDeviceReady) {
                    // カード・スマートデバイス どちらも可用でないとき
                    return DispState.LOGIN_MANUAL;
                } else if (isLoginDevice) {
                    // アドレス帳のログインが有効
                    return DispState.LOGIN_CARD;
                } else if (isLoginInput) {
                    // アドレス帳のログインが有効
                    return DispState.LOGIN_MANUAL;
                } else {
                    // # それ以外は 準備中 で待機
                    return DispState.PREPARATION;
                }
            } else {
                // 登録アプリタイプ状況 すべて判明前
                return DispState.PREPARATION;
            }
        } else {
            // 標準認証アプリ起動前
            return DispState.PREPARATION;
        }
    }

    /**
     * アドレス帳サービス初回起動状況の設定をする。
     */
    public void setAddressBookInitialState(boolean isInitialized) {
        // Both login flags follow the address-book state together. Initialized sets both true; not
        // initialized sets both false and marks the service stopped.
        isAddressBookServiceStopped = !isInitialized;
        if (isAddressBookServiceStopped) {
            isLoginDevice = false;
            isLoginInput = false;
        } else {
            isLoginDevice = true;
            isLoginInput = true;
        }
    }

    /**
     * 認証システムアプリの状態をクリアする。<br>
     * ただし、登録アプリタイプ状況などは初期化しない。
     */
    public void clear() {
        // Leaves the support-type map, readiness and address-book flags as they are. Calling
        // setAuthServiceStarted(true) again therefore restores the earlier getTopDispState()
        // result if nothing else changed.
        isStarted = false;
    }

    public boolean isCardReady() {
        return cardReady;
    }

    public boolean isSmartDeviceReady() {
        return smartDeviceReady;
    }

    /**
     * 登録状況されたアプリタイプについて、可用の通知をする。
     */
    public void setAvailability(List<String> supportTypes, boolean isAvailable) {

        // A null list is ignored. Each listed type is stored even if it was not in the initial
        // lists, and a new value overwrites any earlier report. Both readiness flags are then
        // recomputed under the map lock.
        if (supportTypes != null) {
            Log.d(Constant.TAG, supportTypes.toString() + ", " + isAvailable);

            // 外部サービス状態同期化
            synchronized (this.supportTypes) {
                // サポートタイプごとに可用状況を設定
                for (String supportType : supportTypes) {
                    this.supportTypes.put(supportType, isAvailable);
                }

                // カード・スマートデバイスタイプの可能状況を更新
                this.updateCardAvailability();
                this.updateSmartDeviceAvailability();
            }
        }
    }

    /**
     * 登録状況されたアプリタイプの可否状況の初期化実行。
     */
    private void buildSupportTypeStatus() {
        // 外部サービス状態同期化
        synchronized (this.supportTypes) {
            // カードタイプ状況初期化
            for (String supportTypeCard : CisConnection.SUPPORT_TYPES_CARD) {
                // Null marks a type as not yet reported. A type that appears in both lists ends up
                // as one key.
                this.supportTypes.put(supportTypeCard, null);
            }
            // スマートデバイスタイプ状況初期化
            for (String supportTypeSmartDevice : CisConnection.SUPPORT_TYPES_SMARTDEVICE) {
                this.supportTypes.put(supportTypeSmartDevice, null);
            }
        }
    }

    /**
     * カードタイプの可否状況 集約処理。
     * ＊1つでも可能状態があれば可とする
     */
    private void updateCardAvailability() {
        // Called only from setAvailability(), which holds the map lock. The scan stops at the
        // first card-type entry that is TRUE, and false and null entries do not count. For
        // example, {cardA: null, cardB: true} gives true and {cardA: false} gives false.
        Iterator<Map.Entry<String, Boolean>> entries = this.supportTypes.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, Boolean> entry = entries.next();
            String type = entry.getKey();
            Boolean available = entry.getValue();
            // カードタイプにタイプがあるか確認
            if (Arrays.asList(CisConnection.SUPPORT_TYPES_CARD).contains(type)) {
                // 可用情報がnullの場合は除く(可用かの判断ができない)
                if (Boolean.TRUE.equals(available)) {
                    // サポートカードに一致ありかつ可用がTRUEがある場合、設定して終了
                    cardReady = true;
                    return;
                }
            }
        }
        // 可用がTRUEのカードがなければ、利用不可
        cardReady = false;
    }

    /**
     * スマートデバイスタイプの可否状況 集約処理。
     * ＊1つでも可能状態があれば可とする
     */
    private void updateSmartDeviceAvailability() {
        // Same scan as the card check, run over the smart-device types.
        Iterator<Map.Entry<String, Boolean>> entries = this.supportTypes.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, Boolean> entry = entries.next();
            String type = entry.getKey();
            Boolean available = entry.getValue();
            // スマートデバイスタイプにタイプがあるか確認
            if (Arrays.asList(CisConnection.SUPPORT_TYPES_SMARTDEVICE).contains(type)) {
                // 可用情報がnullの場合は除く(可用かの判断ができない)
                if (Boolean.TRUE.equals(available)) {
                    // サポートスマートデバイスに一致ありかつ可用がTRUEがある場合、設定して終了
                    smartDeviceReady = true;
                    return;
                }
            }
        }
        // 可用がTRUEのスマートデバイスがなければ、利用不可
        smartDeviceReady = false;
    }

    /**
     * 通知されていない登録アプリタイプ確認
     *
     * @return すべての登録アプリタイプの可用状況が通知済みなら{@code true}
     */
    public boolean isSupportTypeStatusReady() {
        // Reads under the map lock that setAvailability takes, so no update runs meanwhile.
        synchronized (this.supportTypes) {
            // With an empty map, the loop finds no null and the method returns true. The logging
            // below runs after the lock is released.
            Collection<Boolean> values = this.supportTypes.values();
            for (Boolean value : values) {
                // 登録しているアプリ分通知された場合だけ有効
                if (value == null) {
                    return false;
                } // 未設定のデータあり

            } // for文
        }
        Log.d(Constant.TAG, this.supportTypes.toString());
        Log.i(Constant.TAG, "supportTypeStatusReady("
                + cardReady + ", " + smartDeviceReady + ")");
        return true;
    }
}
