/*
 * Turns the HTTP reply to a sign-in factor lookup into exactly one call on the supplied callbacks.
 * The integer code is read first with org.json. Gson then binds the body to SignInResult when the
 * code is positive, or to SignInFailure otherwise. A switch on the code picks a success,
 * invalid-token or error callback, each given an AuthResponse with the code, a status, a message
 * id and the raw body.
 */
package app.auth.response;

import com.landeto.gdm.auth.core.GdmAuthRuntimeException;

import n5.FactorDetailsCallbacks;
import app.json2.GsonHelper;
import q5.SignInFailure;
import q5.SignInResult;

import auth.sso2.AuthResponse;
import auth.sso2.SignInStatus;

import networking.request.HttpResponse;

import org.json.JSONObject;

import resources.ids.ErrorMessages;

public class FactorResponseHandler {

    /**
     * Both arguments are checked first, so a null throws GdmAuthRuntimeException before any
     * callback runs.
     */
    public static void handleResponse(HttpResponse response, FactorDetailsCallbacks callbacks) throws GdmAuthRuntimeException {
        if (response == null) {
            throw new GdmAuthRuntimeException("response is null !!!");
        }

        if (callbacks == null) {
            throw new GdmAuthRuntimeException("callbacks is null !!!");
        }

        // an empty body is reported as a network error
        if (response.isBodyEmpty()) {
            callbacks.onEmptyResponse(new AuthResponse(0, "response was empty, likely offline situation?", SignInStatus.NETWORK_ERROR, ErrorMessages.networkError, false, response.getBody()));
            return;
        }

        // Stays -9999 when the body is not JSON or lacks an integer code, and that value is what
        // the parse-error response then reports.
        int code = -9999;

        // Only one of these is filled, chosen by the sign of the code; the other stays null when
        // handed to the callbacks.
        SignInResult signInResult = null;
        SignInFailure errorResult = null;

        try {
            JSONObject jsonObject = new JSONObject(response.getBody());
            code = jsonObject.getInt("code");
            if (code > 0) {
                signInResult = GsonHelper.fromJson(response.getBody(), SignInResult.class);
            } else {
                errorResult = GsonHelper.fromJson(response.getBody(), SignInFailure.class);
            }
        }
        catch (Exception e) {
            // Any failure above, from org.json or from Gson, lands in this single server-error
            // path with no failure object.
            callbacks.onError(new AuthResponse(code, "failed to parse json response: " + response.getBody(), SignInStatus.SERVER_ERROR, ErrorMessages.requestFailed, true, response.getBody()), null);
            return;
        }

        switch (code) {

            case 1:
                // A code of 1 without a factors array is treated like -5; errorResult is null on
                // this path because positive codes only fill signInResult.
                if (signInResult.getFactors() != null) {
                    callbacks.onSuccess(new AuthResponse(code, "User is authenticated, no additional data needed. Data element will be an array of factor objects.", SignInStatus.VALIDATION_FACTOR_DETAILS_SUCCESS, ErrorMessages.success, false, response.getBody()), signInResult);
                } else {
                    callbacks.onError(new AuthResponse(code, "user but did not have any factors, or, they don't have a default factor", SignInStatus.FACTOR_ERROR, ErrorMessages.requestFailed, true, response.getBody()), errorResult);
                }
                break;

            case -5:
                callbacks.onError(new AuthResponse(code, "user but did not have any factors, or, they don't have a default factor", SignInStatus.FACTOR_ERROR, ErrorMessages.requestFailed, true, response.getBody()), errorResult);
                break;

            // invalid token.
            case -2:
                // Codes -2, -92 and -93 all go to onInvalidToken; only -2 uses the shopperInvalid
                // message, the other two use tokenInvalid.
                callbacks.onInvalidToken(new AuthResponse(code, "bad token. Shopper id in the JWT is invalid.", SignInStatus.INVALID_TOKEN, ErrorMessages.shopperInvalid, false, response.getBody()), errorResult);
                break;

            // expired token
            case -92:
                callbacks.onInvalidToken(new AuthResponse(code, "bad token. The JWT sent on the token parameter was expired.", SignInStatus.INVALID_TOKEN, ErrorMessages.tokenInvalid, false, response.getBody()), errorResult);
                break;

            // invalid token
            case -93:
                callbacks.onInvalidToken(new AuthResponse(code, "bad token. The JWT sent on the token parameter was invalid.", SignInStatus.INVALID_TOKEN, ErrorMessages.tokenInvalid, false, response.getBody()), errorResult);
                break;

            // missing auth header
            case -91:
                callbacks.onError(new AuthResponse( code, "missing auth header.", SignInStatus.CLIENT_ERROR, ErrorMessages.requestFailed, true, response.getBody()), errorResult);
                break;

            default:
                // Positive codes other than 1 also land here with a null errorResult; for example
                // a body {"code":3} is bound to SignInResult and then reported as an unsupported
                // server error.
                callbacks.onError(new AuthResponse(code, "unsupported error code", SignInStatus.SERVER_ERROR, ErrorMessages.requestFailed, true, response.getBody()), errorResult);
        }
    }
}
