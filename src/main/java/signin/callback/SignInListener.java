/*
 * Callback contract for a sign-in attempt: success carries the post-sign-in response, while
 * failure and error each carry a result callback alongside the AuthResponse.
 */
package signin.callback;

import com.landeto.gdm.auth.signin.responses.GdmAuthSuccessResponsePostSignIn;

import auth.sso2.AuthResponse;
import auth.sso2.BaseResultCallback;

public interface SignInListener {
    void onFailure(AuthResponse authResponse, BaseResultCallback callback);

    void onSuccess(AuthResponse authResponse, GdmAuthSuccessResponsePostSignIn response);

    void onError(AuthResponse authResponse, BaseResultCallback callback);
}
