/*
 * Implementers write the two verification-specific methods. The default onSuccess and onError pass
 * straight to them, so a handler can call the generic names.
 */
package n5;

import app.compat.GetVerificationDetailsResponse;
import auth.sso2.AuthResponse;

/**
 * The outcome of a verification details lookup, as VerificationResponseHandler reports it.
 */
public interface VerificationDetailsCallbacks {

    void onVerificationDetailsSuccess(AuthResponse response, GetVerificationDetailsResponse details);

    void onVerificationDetailsError(AuthResponse response);

    default void onSuccess(AuthResponse response, GetVerificationDetailsResponse details) {
        onVerificationDetailsSuccess(response, details);
    }

    default void onError(AuthResponse response) {
        onVerificationDetailsError(response);
    }
}
