package auth.failure;

import auth.sso2.ApiResponse;

/**
 * The body of a failed token heartbeat: its code and message.
 */
public class ApiFailure extends ApiResponse {
}
