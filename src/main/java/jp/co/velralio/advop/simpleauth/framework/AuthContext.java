/*
 * Names an authentication context so AuthApplication can store it and look it up by that name.
 */
package jp.co.velralio.advop.simpleauth.framework;

public interface AuthContext {

	String getContextName();
}
