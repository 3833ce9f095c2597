/*
 * Reads permission flags from a received Bundle. A permission counts as granted only when its key
 * holds exactly the string "all". A null Bundle is replaced by an empty one, so both checks simply
 * return false.
 */
package jp.co.velralio.advop.simpleauth.menu.ui;

import android.os.Bundle;

/**
 * ユーザーサービスから状態を受け取るクラス。
 *
 */
class AuthServiceState {
    /**
     * 権限があることを示す値。
     *
     * This means that the application has these permissions.
     */
    private static final String VAL_PERMISSION_ALL = "all";

    private final Bundle extras;

    AuthServiceState(Bundle extras) {
        this.extras = extras == null ? new Bundle() : extras;
    }

    boolean hasMachineAdminPermission() {
        return VAL_PERMISSION_ALL.equals(extras.getString("MACHINE_ADMIN_PERMISSION"));
    }

    boolean hasUserAdminPermission() {
        return VAL_PERMISSION_ALL.equals(extras.getString("USER_ADMIN_PERMISSION"));
    }
}
