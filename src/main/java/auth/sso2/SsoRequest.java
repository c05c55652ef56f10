/*
 * Base for SSO requests that authenticate with a JWT. Either constructor rejects a missing or
 * empty token with a runtime exception, so every instance holds a non-empty token. getHeaders
 * turns that token into the Authorization header.
 */
package auth.sso2;

import com.landeto.gdm.auth.core.GdmAuthRuntimeException;
import com.landeto.gdm.auth.core.GdmAuthSsoToken;

import java.util.HashMap;
import java.util.Map;

public abstract class SsoRequest extends SsoEndpoint {
    private String token;

    public SsoRequest(String token) {
        if (token == null || token.isEmpty()) {
            throw new GdmAuthRuntimeException("token null or empty !!!");
        }
        this.token = token;
    }

    @Override // networking.request.HttpRequest
    public Map<String, String> getHeaders() {
        // Builds a new map on each call, so callers can add headers without touching other
        // requests. For token "abc", it holds Authorization: sso-jwt abc.
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "sso-jwt " + this.token);
        return headers;
    }

    public SsoRequest(GdmAuthSsoToken ssoToken) {
        // A null wrapper, a null JWT and an empty JWT all fail the same way as with the string
        // constructor.
        if (ssoToken == null || ssoToken.getJwt() == null || ssoToken.getJwt().isEmpty()) {
            throw new GdmAuthRuntimeException("token null or empty !!!");
        }
        this.token = ssoToken.getJwt();
    }

    @Override // networking.request.HttpRequest
    public String getContentType() {
        return null;
    }
}
