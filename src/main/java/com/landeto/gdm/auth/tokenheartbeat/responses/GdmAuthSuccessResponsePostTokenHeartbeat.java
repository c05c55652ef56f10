package com.landeto.gdm.auth.tokenheartbeat.responses;

import nb.c_2;

import auth.sso2.SsoIdentity;

/**
 * Holds the same data and infotoken fields as the sign-in success response, used for the token
 * heartbeat.
 */
public class GdmAuthSuccessResponsePostTokenHeartbeat extends SsoIdentity {
    @c_2("data")
    private String data;
    @c_2("infotoken")
    private String infoToken;

    public String getData() {
        return data;
    }

    public String getInfoToken() {
        return infoToken;
    }
}
