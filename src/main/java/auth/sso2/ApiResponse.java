/*
 * Base response body filled by Gson, which maps the JSON fields "code" and "message" into private
 * fields that are exposed only through getters.
 */
package auth.sso2;

import com.google.gson.annotations.SerializedName;

public class ApiResponse {
    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;

    public int getCode() {
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }
}
