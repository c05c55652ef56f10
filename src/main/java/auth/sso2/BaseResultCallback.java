package auth.sso2;

import com.google.gson.annotations.SerializedName;

/**
 * The body of a failed SSO call (code, message, id, type and HTTP-style status), handed to the
 * failure and error callbacks.
 */
public class BaseResultCallback extends SsoIdentity {
    @SerializedName("status")
    private int status;

    public int getStatus() {
        return this.status;
    }
}
