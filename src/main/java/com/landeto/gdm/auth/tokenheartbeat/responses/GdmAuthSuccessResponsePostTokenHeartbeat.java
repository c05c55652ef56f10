/*
 * Extends SsoIdentity with the JSON keys "data" and "infotoken" for a token heartbeat reply. Gson
 * fills both, and they can only be read through the getters.
 */
package com.landeto.gdm.auth.tokenheartbeat.responses;

import com.google.gson.annotations.SerializedName;

import auth.sso2.SsoIdentity;

public class GdmAuthSuccessResponsePostTokenHeartbeat extends SsoIdentity {
    @SerializedName("data")
    private String data;
    @SerializedName("infotoken")
    private String infoToken;

    public String getData() {
        return data;
    }

    public String getInfoToken() {
        return infoToken;
    }
}
