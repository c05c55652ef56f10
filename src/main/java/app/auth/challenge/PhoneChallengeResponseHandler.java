/*
 * Parses the server's answer to a phone challenge and reports it to a SignInListener. An empty
 * body is a network failure, a body without an integer code is a parse failure, and otherwise the
 * code picks onSuccess, onFailure or onError. A positive code is parsed into the success model and
 * any other code into the failure model, and that model goes with the callback.
 */
package app.auth.challenge;

import com.landeto.gdm.auth.core.GdmAuthRuntimeException;
import com.landeto.gdm.auth.signin.responses.GdmAuthFailureResponsePostSignIn;
import com.landeto.gdm.auth.signin.responses.GdmAuthSuccessResponsePostSignIn;

import app.json2.GsonHelper;
import auth.sso2.AuthResponse;
import auth.sso2.SignInStatus;
import networking.request.HttpResponse;
import org.json.JSONObject;
import resources.ids.ErrorMessages;
import signin.callback.SignInListener;

/**
 * Turns a phone challenge response into one SignInListener call: code 1 (the SMS was sent, data is
 * the challenge id) is a success, an unusable number a failure, anything else an error.
 */
public class PhoneChallengeResponseHandler {

    public static void handleResponse(HttpResponse response, SignInListener listener) throws GdmAuthRuntimeException {
        // A null response or listener throws GdmAuthRuntimeException before any callback runs.
        if (response == null) throw new GdmAuthRuntimeException("response is null !!!");
        if (listener == null) throw new GdmAuthRuntimeException("listener is null !!!");

        if (response.isBodyEmpty()) {
            listener.onFailure(new AuthResponse(0, "response was empty, likely offline situation?",
                    SignInStatus.NETWORK_ERROR, ErrorMessages.networkError, false, response.getBody()), null);
            return;
        }
        // -9999 marks that no code was read, so a body that is not JSON or lacks an integer code
        // reports a parse failure with this value.
        int code = -9999;
        GdmAuthSuccessResponsePostSignIn success = null;
        GdmAuthFailureResponsePostSignIn failure = null;
        try {
            code = new JSONObject(response.getBody()).getInt("code");
            // Only one model is set, for example code 1 fills success and code -3 fills failure.
            if (code > 0) success = GsonHelper.fromJson(response.getBody(), GdmAuthSuccessResponsePostSignIn.class);
            else failure = GsonHelper.fromJson(response.getBody(), GdmAuthFailureResponsePostSignIn.class);
        } catch (Exception e) {
            listener.onFailure(new AuthResponse(code, "failed to parse json response: " + response.getBody(),
                    SignInStatus.SERVER_ERROR, ErrorMessages.genericError, true, response.getBody()), null);
            return;
        }
        switch (code) {
            case 1:
                listener.onSuccess(new AuthResponse(code, "SMS sent.", SignInStatus.SMS_SENT, ErrorMessages.SMS_CODE_SENT,
                        false, response.getBody()), success);
                break;
            // Codes -1, -3, -4 and -5 all mean an unusable phone number and are reported through
            // onFailure as a client error.
            case -1:
            case -3:
            case -4:
            case -5:
                listener.onFailure(new AuthResponse(code, "phone number is not valid", SignInStatus.CLIENT_ERROR,
                        ErrorMessages.genericError, false, response.getBody()), failure);
                break;
            // -13 goes to onError instead of onFailure, with the phone-quota status.
            case -13:
                listener.onError(new AuthResponse(code, "phone quota reached", SignInStatus.PHONE_QUOTA_REACHED,
                        ErrorMessages.genericError, true, response.getBody()), failure);
                break;
            default:
                // A positive code other than 1, such as 2, was parsed only as a success, so the
                // failure model is parsed here before onError.
                if (failure == null) failure = GsonHelper.fromJson(response.getBody(), GdmAuthFailureResponsePostSignIn.class);
                listener.onError(new AuthResponse(code, "unsupported error code", SignInStatus.SERVER_ERROR,
                        ErrorMessages.genericError, true, response.getBody()), failure);
        }
    }
}
