package com.landeto.gdm.auth.core;

import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The SSO JWT of a session with the claims the app reads from its payload: the shopper id, the
 * account name, and iat, the time (seconds) the credentials were last verified.
 */
public class GdmAuthSsoToken {

    private final String jwt;
    private final JsonObject payload;

    private GdmAuthSsoToken(String jwt, JsonObject payload) {
        this.jwt = jwt;
        this.payload = payload;
    }

    /**
     * The payload is the second, URL-safe Base64 part of the JWT.
     */
    public static GdmAuthSsoToken fromJwtString(String jwt) {
        if (jwt == null || jwt.isEmpty()) {
            throw new GdmAuthRuntimeException("token null or empty !!!");
        }
        String[] parts = jwt.split("\\.");
        JsonObject payload = JsonParser.parseString(new String(Base64.decode(parts[1], Base64.URL_SAFE))).getAsJsonObject();
        return new GdmAuthSsoToken(jwt, payload);
    }

    public String getJwt() {
        return jwt;
    }

    public String getShopperId() {
        return claim("shopperId");
    }

    public String getAccountName() {
        return claim("accountName");
    }

    /**
     * Whether the credentials were verified less than the given milliseconds ago.
     */
    public boolean verifiedRecently(long millis) {
        return payload.has("iat") && System.currentTimeMillis() - payload.get("iat").getAsLong() * 1000L < millis;
    }

    private String claim(String name) {
        return payload.has(name) && !payload.get(name).isJsonNull() ? payload.get(name).getAsString() : null;
    }
}
