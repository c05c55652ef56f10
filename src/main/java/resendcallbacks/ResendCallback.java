package resendcallbacks;

import auth.model.AuthErrorResponse;
import auth.model.AuthSuccessResponse;
import auth.sso2.AuthResponse;

/**
 * The outcome of a request to send the second-factor code again.
 */
public interface ResendCallback {

    void onResendSuccess(AuthResponse response, AuthSuccessResponse successResponse);

    /** The token was bad or expired: the user has to sign in again. */
    void onReauthRequired(AuthResponse response, AuthErrorResponse errorResponse);

    /** Any other refusal: the code cannot be sent, the user needs support. */
    void onCallCustomerSupport(AuthResponse response, AuthErrorResponse errorResponse);

    void onNetworkFailure(AuthResponse response);
}
