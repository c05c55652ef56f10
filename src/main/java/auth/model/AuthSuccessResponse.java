package auth.model;

import com.google.gson.annotations.SerializedName;

import auth.sso2.SsoIdentity;

/**
 * The body of a successful validation: the signed JWT in data and the URL-encoded info token.
 */
public class AuthSuccessResponse extends SsoIdentity {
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
