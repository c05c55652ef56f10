package n5;

import auth.sso2.AuthResponse;
import q5.SignInFailure;
import q5.SignInResult;

/**
 * The outcome of a second-factor lookup, as FactorResponseHandler reports it. Its empty, error and
 * invalid-token calls pass on to the calls the sign-in screens make.
 */
public interface FactorDetailsCallbacks {

    void onFactorDetailsSuccess(AuthResponse response, SignInResult result);

    void onFactorDetailsError(AuthResponse response, SignInFailure failure);

    void onFactorDetailsFailure(AuthResponse response, SignInFailure failure);

    default void onSuccess(AuthResponse response, SignInResult result) {
        onFactorDetailsSuccess(response, result);
    }

    default void onError(AuthResponse response, SignInFailure failure) {
        onFactorDetailsError(response, failure);
    }

    default void onEmptyResponse(AuthResponse response) {
        onFactorDetailsError(response, null);
    }

    default void onInvalidToken(AuthResponse response, SignInFailure failure) {
        onFactorDetailsFailure(response, failure);
    }
}
