package signin;

import com.landeto.gdm.auth.signin.responses.GdmAuthFailureResponsePostSignIn;
import com.landeto.gdm.auth.signin.responses.GdmAuthSuccessResponsePostSignIn;

import auth.sso2.AuthResponse;

/**
 * The outcome of a sign-in request, as the sign-in response dispatchers report it. The sign-in
 * screens implement the success, failure and request-error calls; the dispatchers' finer calls
 * (no answer, invalid credentials, temporary lock) pass on to them.
 */
public interface SignInCallbacks {

    void onSignInSuccess(AuthResponse response, GdmAuthSuccessResponsePostSignIn success);

    void onSignInFailure(AuthResponse response, GdmAuthFailureResponsePostSignIn failure);

    void onSignInRequestError(AuthResponse response);

    void onSecondFactorRequired(AuthResponse response, GdmAuthSuccessResponsePostSignIn success);

    void onSecondFactorFailure(AuthResponse response, GdmAuthFailureResponsePostSignIn failure);

    void onSecondFactorRequestError(AuthResponse response);

    void onVerificationRequired(AuthResponse response, GdmAuthSuccessResponsePostSignIn success);

    void onVerificationFailure(AuthResponse response, GdmAuthFailureResponsePostSignIn failure);

    default void onNetworkError(AuthResponse response) {
        onSignInRequestError(response);
    }

    default void onSignInError(AuthResponse response, GdmAuthFailureResponsePostSignIn failure) {
        onSignInFailure(response, failure);
    }

    default void onInvalidCredentials(AuthResponse response, GdmAuthFailureResponsePostSignIn failure) {
        onSignInFailure(response, failure);
    }

    default void onAccountTemporarilyLocked(AuthResponse response, GdmAuthFailureResponsePostSignIn failure) {
        onSignInFailure(response, failure);
    }
}
