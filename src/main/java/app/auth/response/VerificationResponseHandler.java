/*
 * Turns the HTTP reply to a verification-details request into one call on the supplied callbacks.
 * The integer code is read with org.json. Gson then binds the body to
 * GetVerificationDetailsResponse when the code is positive, or to CompatBase otherwise. Only code
 * 1 reaches onSuccess. Empty bodies, parse failures and every other code go to onError, which
 * takes no failure object.
 */
package app.auth.response;

import com.landeto.gdm.auth.core.GdmAuthRuntimeException;

import n5.VerificationDetailsCallbacks;
import app.compat.CompatBase;
import app.compat.GetVerificationDetailsResponse;
import app.json2.GsonHelper;

import auth.sso2.AuthResponse;
import auth.sso2.SignInStatus;

import networking.request.HttpResponse;

import org.json.JSONObject;

import resources.ids.ErrorMessages;

public class VerificationResponseHandler {

    public static void handleResponse(HttpResponse response, VerificationDetailsCallbacks callbacks) throws GdmAuthRuntimeException {

        if (response == null) {
            throw new GdmAuthRuntimeException("response is null !!!");
        }

        if (callbacks == null) {
            throw new GdmAuthRuntimeException("callbacks is null !!!");
        }

        // an empty body is reported as a network error
        if (response.isBodyEmpty()) {
            // Unlike the factor handler, an empty body goes to onError rather than to a separate
            // empty-response callback.
            callbacks.onError(new AuthResponse(0, "response was empty, likely offline situation?", SignInStatus.NETWORK_ERROR, ErrorMessages.networkError, false, response.getBody()));
            return;
        }

        GetVerificationDetailsResponse verificationDetailsResponse = null;
        CompatBase responseBase = null;

        // Remains -9999 if parsing fails before the code is read, and that value is reported.
        int code = -9999;

        try {
            JSONObject jsonObject = new JSONObject(response.getBody());
            code = jsonObject.getInt("code");
            if (code > 0) {
                verificationDetailsResponse = GsonHelper.fromJson(response.getBody(), GetVerificationDetailsResponse.class);
            } else {
                responseBase = GsonHelper.fromJson(response.getBody(), CompatBase.class);
            }
        }
        catch (Exception e) {
            callbacks.onError(new AuthResponse(code, "failed to parse json response: " + response.getBody(), SignInStatus.SERVER_ERROR, ErrorMessages.requestFailed, true, response.getBody()));
            return;
        }

        switch (code) {

            // success
            case 1:
                callbacks.onSuccess(new AuthResponse(code, "User is authenticated, no additional data needed. Data element will be an array of factor objects.", SignInStatus.VERIFICATION_DETAILS_SUCCESS, ErrorMessages.success, false, response.getBody()), verificationDetailsResponse);
                break;

            default:
                // Positive codes other than 1, such as 2, also end here even though their body was
                // bound as verification details.
                callbacks.onError(new AuthResponse(code, "error", SignInStatus.SERVER_ERROR, ErrorMessages.requestFailed, true, response.getBody()));
        }
    }
}
