package q5;

import auth.sso2.ApiResponse;

/**
 * The body of a failed second-factor lookup: its code and message.
 */
public class SignInFailure extends ApiResponse {
}
