package auth.callback;

import auth.model.AuthErrorResponse;
import auth.model.AuthSuccessResponse;
import auth.sso2.AuthResponse;

/**
 * The outcome of a validation (challenge code) request, as AuthResponseRouter reports it. The
 * router's empty, invalid-code and auth-failed calls pass on to the calls implementers make.
 */
public interface AuthCallbacks {

    void onSuccess(AuthResponse response, AuthSuccessResponse success);

    void onError(AuthResponse response, AuthErrorResponse error);

    void onInvalidCode(AuthResponse response, AuthErrorResponse error);

    void onTooManyTries(AuthResponse response, AuthErrorResponse error);

    void onFailure(AuthResponse response);

    default void onEmptyResponse(AuthResponse response) {
        onFailure(response);
    }

    default void onInvalidValidationCode(AuthResponse response, AuthErrorResponse error) {
        onInvalidCode(response, error);
    }

    /**
     * A locked second factor or a bad token: an error whose user message the router has set.
     */
    default void onAuthFailed(AuthResponse response, AuthErrorResponse error) {
        onError(response, error);
    }
}
