/*
 * Extends SsoIdentity with the JSON keys "data" and "infotoken", which Gson fills. Sign-in
 * handlers reuse data as the username and as the request payload.
 */
package com.landeto.gdm.auth.signin.responses;

import com.google.gson.annotations.SerializedName;

import auth.sso2.SsoIdentity;

public class GdmAuthSuccessResponsePostSignIn extends SsoIdentity {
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
