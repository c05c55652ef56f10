/*
 * A mockable request that accepts an SSO token through setToken.
 */
package auth.sso;

import com.landeto.gdm.auth.core.GdmAuthSsoToken;

import networking.request.MockableRequest;

public interface SsoTokenHolder extends MockableRequest {

    void setToken(final GdmAuthSsoToken token);
}
