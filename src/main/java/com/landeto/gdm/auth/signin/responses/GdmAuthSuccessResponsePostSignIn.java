package com.landeto.gdm.auth.signin.responses;

import nb.c_2;

import auth.sso2.SsoIdentity;

/**
 * AbstractSignInFragment uses the data value as validation data, current username and factor
 * request input.
 */
public class GdmAuthSuccessResponsePostSignIn extends SsoIdentity {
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
