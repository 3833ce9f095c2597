/*
 * Carries a new authentication service state onto the event queue; the constructor rejects null,
 * so getAuthServiceState never returns null.
 */
package jp.co.velralio.advop.simpleauth.device;

import jp.co.velralio.advop.simpleauth.auth.AuthService.AuthServiceState;

class AuthServiceStateChangeEvent implements Event {
	private final AuthServiceState state;

	AuthServiceStateChangeEvent(AuthServiceState state) {
		if (state == null) {
			throw new NullPointerException("state must not be null.");
		}

		this.state = state;
	}

	AuthServiceState getAuthServiceState() {
		return state;
	}
}
