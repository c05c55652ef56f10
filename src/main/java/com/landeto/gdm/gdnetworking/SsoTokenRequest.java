/*
 * Base for requests that send an SSO JWT. setToken validates and stores the token, and getHeaders
 * turns it into one header. That header is a Cookie when useCookieValueForAuth set a cookie name,
 * else an Authorization header.
 */
package com.landeto.gdm.gdnetworking;

import auth.sso.SsoTokenHolder;

import com.landeto.gdm.auth.core.GdmAuthSsoToken;
import com.landeto.gdm.gdnetworking.core.GdmGdNetworkingRuntimeException;

import java.util.HashMap;
import java.util.Map;

public abstract class SsoTokenRequest implements SsoTokenHolder {
    public static String COOKIE_HEADER_NAME = "Cookie";

    /**
     * Valid means a non-null token whose JWT is non-null and non-empty.
     */
    public static boolean isTokenValid(GdmAuthSsoToken token) {
        return token != null && token.getJwt() != null && !token.getJwt().isEmpty();
    }

    protected GdmAuthSsoToken token;

    private String cookieName;

    @Override
    public Map<String, String> getHeaders() {
        // Fails here if setToken was never called, because the token field is still null.
        if (!isTokenValid(token)) {
            throw new GdmGdNetworkingRuntimeException("token null or empty !!!");
        }

        Map<String, String> headers = new HashMap<>();
        if (cookieName != null) {
            // For example, cookie name "sid" gives a Cookie value of "sid=" followed by the JWT;
            // with no name the value is "sso-jwt " plus the JWT.
            headers.put(COOKIE_HEADER_NAME, cookieName + "=" + token.getJwt());
        }else{
            headers.put("Authorization", "sso-jwt " + token.getJwt());
        }
        return headers;
    }

    @Override
    public void setToken(GdmAuthSsoToken token) {
        if (!isTokenValid(token)) {
            throw new GdmGdNetworkingRuntimeException("token null or empty !!!");
        }
        this.token = token;
    }

    public void useCookieValueForAuth(String cookieName) {
        this.cookieName = cookieName;
    }

    @Override
    public String getContentType() {
        return null;
    }

    @Override
    public String getMockDataFilename() {
        return null;
    }
}
