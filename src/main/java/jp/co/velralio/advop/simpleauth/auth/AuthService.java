package jp.co.velralio.advop.simpleauth.auth;

import android.os.Bundle;
import android.util.Log;

import javax.security.auth.Subject;

import jp.co.velralio.advop.simpleauth.framework.AuthApplication;

/**
 * This class instances receive Authentication Event to this application.
 * And it holds the state of the authentication.
 */
public class AuthService implements AuthApplication.IAuthEventReceiver {

  // this enum has common auth state of custom authentication service.
  public static enum AuthServiceState {
      INITIAL_WAIT("initial_wait"),
      LOGOUT("logout"),
      LOGIN_OPERATING("login_operating"),
      LOGIN("login"),
      LOGIN_CANCEL("login_cancel"),
      LOGOUT_OPERATING("logout_operating"),
      LOGOUT_CANCEL("logout_cancel"),
      LOGIN_RESTRICT("login_restrict");

      private final String name;

      private AuthServiceState(String name) {
          this.name = name;
      }

      /**
       * Matches on the lowercase wire name, not the enum constant name. Unknown or null names give
       * null.
       */
      public static AuthServiceState convert(String authStateName) {
          for (AuthServiceState state : AuthServiceState.values()) {
              if (state.name.equals(authStateName)) {
                  return state;
              }
          }
          return null;
      }

      public String getName() {
          return name;
      }
  }

    /**
     * Static fields, so every AuthService instance shares one state and one subject.
     */
    private static AuthServiceState currentAuthState = AuthServiceState.INITIAL_WAIT;
    private static Subject subject = null;

    /**
     * constructor.
     */
    public AuthService() {}

    /**
     * Gets the authentication state.
     * 
     * @return AuthServiceState, the current state of user authentication.
     */
    public AuthServiceState getAuthServiceState() {
      return currentAuthState;
    }

    /**
     * Gets the information about login user who login.
     * 
     * @return Subject, the information about login user.
     */
    public Subject getLoginSubject() {
      return subject;
    }

    @Override
    public void rcvAuthEvent(String action, Bundle bundle) {

      if(bundle == null) {
        return;
      }

      if("jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_NOTIFY_AUTH_SERVICE_STATE_CHANGED".equals(action)) {
        String state = bundle.getString("STATE");

        Log.i("SCA", "#rcvAuthEvent("+ state +")");

        // One lock for the static state and subject, so events from any thread are serialized.
        synchronized(AuthService.class) {

          AuthServiceState convertedState = AuthServiceState.convert(state);

          // An unknown state is logged and dropped, keeping the previous state and subject.
          if(convertedState == null) {
            Log.e("SCA", "Unsupported authState."+state);
            return;
          }

          // The state is stored before the switch, so even ignored states such as LOGIN_CANCEL
          // replace the current state without touching the subject.
          currentAuthState = convertedState;

          switch(currentAuthState) {
          case LOGOUT:
            // clear user info
            logout();
            break;
          case LOGIN:
            // set user info
            login(bundle);
            break;
          case LOGIN_OPERATING:
            break;
          case INITIAL_WAIT:
            // initial notification
            break;
          case LOGIN_CANCEL:
          case LOGOUT_OPERATING:
          case LOGOUT_CANCEL:
          case LOGIN_RESTRICT:
          default:
            break;
          }
        }
      }
    }

  /**
   * Store user id from this bundle.
   *
   * @param bundle information
   */
  private void login(Bundle bundle) {
    String trigger = bundle.getString("TRIGGER");

    // A login notice triggered by a failed logout keeps the existing subject instead of replacing
    // it.
    if("logout_failed".equals(trigger)) {
      return;
    }

    subject = new Subject();
    // The user id may be null when the bundle lacks USER_ID; it is stored as given.
    String id = bundle.getString("USER_ID");
    subject.getPrincipals().add(new LocalPrincipal(id));
    // Read-only, so callers of getLoginSubject cannot change the principal set.
    subject.setReadOnly();
  }

    /**
     * clear user id.
     */
    private void logout() {
        subject = null;
    }

    /** {@inheritDoc} */
    @Override
    public void processReset() {
      // Do nothing.
    }

    /** Nothing process. {@inheritDoc} */
    @Override
    public void rcvExServiceStateEvent(String action, Bundle bundle) {
      // Do nothing.
    }

    /** Nothing process. {@inheritDoc} */
    @Override
    public void rcvAppEvent(String action, Bundle bundle) {
      // Do nothing.
    }
}
