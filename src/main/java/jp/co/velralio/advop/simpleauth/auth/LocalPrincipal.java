package jp.co.velralio.advop.simpleauth.auth;

import java.security.Principal;

/**
 * Represents the principal. 
 */
public class LocalPrincipal implements Principal {

  /**
   * Holds the user id exactly as received, which may be null. The class does not override equals
   * or hashCode.
   */
  private final String name;

  /**
   * Constructor.
   * @param name user id
   */
  LocalPrincipal(String name) {
    this.name = name;
  }

  /** {@inheritDoc} */
  @Override
  public String getName() {
    return name;
  }
}
