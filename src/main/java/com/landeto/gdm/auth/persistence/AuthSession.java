/*
 * Holds a stored account as parsed objects, built only from a Realm row by decoding its saved JWT
 * and info token strings, with no setters.
 */
package com.landeto.gdm.auth.persistence;

import com.landeto.gdm.auth.core.GdmAuthRuntimeException;
import com.landeto.gdm.auth.core.GdmAuthSsoToken;

import auth.sso2.UserProfile;

public class AuthSession {
    private UserProfile info;
    private GdmAuthSsoToken token;
    private boolean current;

    public static AuthSession fromAccount(GdmAuthRealmAccount account) {
        try {
            GdmAuthSsoToken token = GdmAuthSsoToken.fromJwtString(account.getJwt());
            UserProfile info = UserProfile.parse(account.getInfoToken());
            return new AuthSession(token, info, account.isCurrent());
        } catch (Exception e) {
            throw new GdmAuthRuntimeException("Failed to read tokens stored in realm.", e);
        }
    }

    private AuthSession(GdmAuthSsoToken token, UserProfile info, boolean current) {
        this.token = token;
        this.info = info;
        this.current = current;
    }

    public UserProfile getInfo() {
        return this.info;
    }

    public GdmAuthSsoToken getToken() {
        return this.token;
    }
}
