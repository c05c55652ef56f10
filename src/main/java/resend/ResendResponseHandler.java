/*
 * Reads the integer "code" from the resend reply's JSON and routes it to one ResendCallback
 * method. Each outcome is wrapped in an AuthResponse with a status, a fixed message and the raw
 * body, and is paired with the same body parsed as a success or error model.
 */
package resend;

import app.json2.GsonHelper;
import auth.model.AuthErrorResponse;
import auth.model.AuthSuccessResponse;
import auth.sso2.AuthResponse;
import auth.sso2.SignInStatus;
import networking.request.HttpResponse;
import resendcallbacks.ResendCallback;
import resources.ids.ErrorMessages;

import org.json.JSONObject;

/**
 * Turns a resend response into exactly one callback call: code 1 is sent, a bad or expired token
 * needs a new sign-in, any other answer needs support, an empty or unreadable one is a network failure.
 */
public class ResendResponseHandler {

    public static void handleResponse(HttpResponse response, ResendCallback callback) {
        // An empty body is taken as no connection and gets code 0 before any JSON parsing is
        // tried.
        if (response.isBodyEmpty()) {
            callback.onNetworkFailure(new AuthResponse(0, "response was empty, likely offline situation?", SignInStatus.NETWORK_ERROR, ErrorMessages.networkError, false, response.getBody()));
            return;
        }
        int code;
        // Any body that is not JSON with an integer "code", including one where the field is
        // missing, ends here with code -9999 and the server-error status, still through
        // onNetworkFailure.
        try {
            code = new JSONObject(response.getBody()).getInt("code");
        } catch (Exception e) {
            callback.onNetworkFailure(new AuthResponse(-9999, "failed to parse json response: " + response.getBody(), SignInStatus.SERVER_ERROR, ErrorMessages.genericError, true, response.getBody()));
            return;
        }
        if (code == 1) {
            callback.onResendSuccess(new AuthResponse(code, "code sent again", SignInStatus.VALIDATION_RESEND_SUCCESS, ErrorMessages.success, false, response.getBody()),
                    GsonHelper.fromJson(response.getBody(), AuthSuccessResponse.class));
        } else if (code == -11 || code == -92 || code == -93) {
            // Only codes -11, -92 and -93 land here. Any other code besides 1, for example 0 or
            // -5, falls through to the support branch.
            callback.onReauthRequired(new AuthResponse(code, "bad token. The JWT sent on the token parameter was invalid, or expired.", SignInStatus.INVALID_TOKEN, ErrorMessages.invalidToken, false, response.getBody()),
                    GsonHelper.fromJson(response.getBody(), AuthErrorResponse.class));
        } else {
            // The body is parsed again as an error model, so the callback gets both the wrapped
            // outcome and the server's own error fields.
            callback.onCallCustomerSupport(new AuthResponse(code, "the code could not be sent again", SignInStatus.SERVER_ERROR, ErrorMessages.genericError, true, response.getBody()),
                    GsonHelper.fromJson(response.getBody(), AuthErrorResponse.class));
        }
    }
}
