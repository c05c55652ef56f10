/*
 * Gson model for an identity reply. It adds id and type to the inherited code and message, which
 * Gson fills from the same JSON object.
 */
package auth.sso2;

import com.google.gson.annotations.SerializedName;

public class SsoIdentity extends ApiResponse {
    @SerializedName("id")
    private String id;
    @SerializedName("type")
    private String type;

    public String getId() {
        return this.id;
    }

    public String getType() {
        return this.type;
    }
}
