/*
 * Extends SsoIdentity with a getResult method that returns null.
 */
package app.base;

import auth.sso2.SsoIdentity;

public class BaseResult extends SsoIdentity {
    public Result getResult() {
        return null;
    }
}
