package auth.sso2;

import nb.c_2;

/**
 * Base response with code and message; subclasses add their own fields.
 */
public class ApiResponse {
    @c_2("code")
    private int code;
    @c_2("message")
    private String message;

    public int getCode() {
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }
}
