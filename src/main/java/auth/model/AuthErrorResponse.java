package auth.model;

import auth.sso2.ApiResponse;

/**
 * The body of a failed validation: its code and message.
 */
public class AuthErrorResponse extends ApiResponse {
}
