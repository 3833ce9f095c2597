/*
 * Stand-in for the device's auth service, the system side of custom authentication: at boot it
 * asks for the custom auth app and announces its state; it logs users in by asking the custom
 * auth app's logic (external auth), logs them out and cancels logins, and announces each state
 * change by broadcast. It answers the ordered broadcasts asking for the current user (its id and
 * admin permissions), and keeps the custom auth app setting (which app is chosen as the
 * custom auth app), read and updated by ordered broadcast, each update announced.
 */
package devicehost;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class AuthServiceStandIn extends BroadcastReceiver {

    private static final String UI = "jp.co.velralio.isdk.sdkservice.auth.custom.ui.";
    private static final String LOGIC = "jp.co.velralio.isdk.sdkservice.auth.custom.logic.";
    private static final String GET_AUTH_STATE = "jp.co.velralio.isdk.sdkservice.auth.GET_AUTH_STATE";
    private static final String APP_SETTING = "jp.co.velralio.advop.auth.";
    private static final String PACKAGE_NAME = "package_name";

    private final DeviceHost host;
    private String state = "initial_wait";
    private String userId;

    /** A setting of the stand-in: each logout fails, leaving the user logged in. */
    public boolean logoutFails = Boolean.getBoolean("devicehost.logoutFails");

    /** Settings of the stand-in: the admin permissions of the device's current user. */
    public boolean machineAdmin = !"false".equals(System.getProperty("devicehost.machineAdmin"));
    public boolean userAdmin = !"false".equals(System.getProperty("devicehost.userAdmin"));

    /** The custom auth app setting: the package chosen as the custom auth app, "" for none. */
    public String customAuthApp = "";

    AuthServiceStandIn(DeviceHost host) {
        this.host = host;
        IntentFilter filter = new IntentFilter();
        filter.addAction(UI + "REQ_LOGIN");
        filter.addAction(UI + "REQ_ONESHOT_AUTH_LOGIN");
        filter.addAction(UI + "REQ_LOGOUT");
        filter.addAction(UI + "REQ_CANCEL_LOGIN");
        filter.addAction(LOGIC + "RES_EXTERNAL_AUTH");
        filter.addAction(GET_AUTH_STATE);
        filter.addAction(UI + "GET_AUTH_SERVICE_STATE");
        filter.addAction(APP_SETTING + "REQUEST_GET_CUSTOM_AUTH_APP_SETTING");
        filter.addAction(APP_SETTING + "UPDATE_CUSTOM_AUTH_APP_SETTING");
        host.app.registerReceiver(this, filter);
    }

    /** The service's start at boot: the custom-auth query, then its first state and no restriction. */
    Bundle boot() {
        Bundle reply = host.ask();
        notifyState("initial_wait", null, null);
        notifyState("logout", "system_started", null);
        Intent restrict = new Intent(UI + "SYS_NOTIFY_RESTRICT_DISP_AUTH_SCREEN");
        restrict.putExtra("RESTRICT", false);
        host.deliver(restrict);
        return reply;
    }

    public String state() {
        return state;
    }

    public String userId() {
        return userId;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ((UI + "REQ_LOGIN").equals(action) || (UI + "REQ_ONESHOT_AUTH_LOGIN").equals(action)) {
            notifyState("login_operating", null, null);
            Intent ask = new Intent(LOGIC + "SYS_REQ_EXTERNAL_AUTH");
            ask.putExtra("USER_ID", intent.getStringExtra("USER_ID"));
            ask.putExtra("PASSWORD", intent.getStringExtra("PASSWORD"));
            ask.putExtra("SUPPLICANT_TERM_TYPE", "local");
            ask.putExtra("SUPPLICANT_REQUEST_APPLICATION", "global");
            host.deliver(ask);
        } else if ((LOGIC + "RES_EXTERNAL_AUTH").equals(action)) {
            // An answer after the login was cancelled is dropped.
            if (!"login_operating".equals(state)) {
                return;
            }
            boolean ok = intent.getBooleanExtra("RESULT", false);
            if (ok) {
                userId = intent.getStringExtra("USER_ID");
                Intent login = stateIntent("login", "user_login", null);
                login.putExtra("USER_ID", userId);
                login.putExtra("USER_NAME", intent.getStringExtra("USER_NAME"));
                state = "login";
                host.deliver(login);
            } else {
                notifyState("logout", "login_failed", intent.getStringExtra("ERROR"));
            }
            Intent res = new Intent(UI + "SYS_RES_LOGIN");
            res.putExtra("RESULT", ok);
            host.deliver(res);
        } else if ((UI + "REQ_LOGOUT").equals(action)) {
            // Nobody to log out: the request is refused.
            Intent res = new Intent(UI + "SYS_RES_LOGOUT");
            res.putExtra("RESULT", "login".equals(state));
            host.deliver(res);
            if (!"login".equals(state)) {
                return;
            }
            notifyState("logout_operating", null, null);
            if (logoutFails) {
                Intent login = stateIntent("login", "logout_failed", null);
                login.putExtra("USER_ID", userId);
                state = "login";
                host.deliver(login);
            } else {
                userId = null;
                notifyState("logout", "user_logout", null);
            }
        } else if ((UI + "REQ_CANCEL_LOGIN").equals(action) && "login_operating".equals(state)) {
            notifyState("logout", "login_cancelled", null);
        } else if (GET_AUTH_STATE.equals(action) || (UI + "GET_AUTH_SERVICE_STATE").equals(action)) {
            Bundle reply = getResultExtras(true);
            if (userId != null) {
                reply.putString("USER_ID", userId);
            }
            reply.putString("MACHINE_ADMIN_PERMISSION", machineAdmin ? "all" : "none");
            reply.putString("USER_ADMIN_PERMISSION", userAdmin ? "all" : "none");
        } else if ((APP_SETTING + "REQUEST_GET_CUSTOM_AUTH_APP_SETTING").equals(action)) {
            getResultExtras(true).putString(PACKAGE_NAME, customAuthApp);
        } else if ((APP_SETTING + "UPDATE_CUSTOM_AUTH_APP_SETTING").equals(action)) {
            String chosen = intent.getStringExtra(PACKAGE_NAME);
            customAuthApp = chosen == null ? "" : chosen;
            getResultExtras(true).putString(PACKAGE_NAME, customAuthApp);
            Intent notify = new Intent(APP_SETTING + "NOTIFY_CUSTOM_AUTH_APP_SETTING");
            notify.putExtra(PACKAGE_NAME, customAuthApp);
            host.deliver(notify);
        }
    }

    private Intent stateIntent(String newState, String trigger, String errorCode) {
        Intent intent = new Intent(UI + "SYS_NOTIFY_AUTH_SERVICE_STATE_CHANGED");
        intent.putExtra("STATE", newState);
        if (trigger != null) {
            intent.putExtra("TRIGGER", trigger);
        }
        if (errorCode != null) {
            intent.putExtra("ERROR_CODE", errorCode);
        }
        return intent;
    }

    private void notifyState(String newState, String trigger, String errorCode) {
        state = newState;
        host.deliver(stateIntent(newState, trigger, errorCode));
    }
}
