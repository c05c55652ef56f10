/*
 * Concrete, empty subclass of SsoIdentity that adds no behaviour of its own.
 */
package app.callbacks;

import auth.sso2.SsoIdentity;

public class DefaultVerificationCallback extends SsoIdentity { }
