/*
 * Classifies one token heartbeat HTTP response and reports it through the callback. An empty body
 * becomes a network error. A body whose JSON cannot be read becomes a server error. Otherwise the
 * integer "code" field picks the outcome: positive codes are parsed as a heartbeat success body,
 * zero or negative ones as an ApiFailure. Every path past the null checks ends with one outcome
 * call (onSuccess, onFailure or onError) and then onDone.
 */
package auth.heartbeat.response;

import com.landeto.gdm.auth.core.GdmAuthRuntimeException;
import com.landeto.gdm.auth.tokenheartbeat.responses.GdmAuthSuccessResponsePostTokenHeartbeat;

import app.json2.GsonHelper;
import auth.failure.ApiFailure;
import auth.heartbeat.HeartbeatCallback;
import auth.sso2.AuthResponse;
import auth.sso2.SignInStatus;
import networking.request.HttpResponse;
import org.json.JSONObject;
import resources.ids.ErrorMessages;

/**
 * Turns a token heartbeat response into one outcome call (success, failure or error), then onDone.
 */
public class HeartbeatResponseHandler {

    public static void handleResponse(HttpResponse response, HeartbeatCallback callbacks) throws GdmAuthRuntimeException {
        // Both null checks throw before any callback runs, so onDone is not called for these
        // inputs.
        if (response == null) throw new GdmAuthRuntimeException("response is null !!!");
        if (callbacks == null) throw new GdmAuthRuntimeException("callbacks is null !!!");

        // An empty body is reported with code 0 and no parse is attempted, then the method returns
        // early.
        if (response.isBodyEmpty()) {
            callbacks.onError(new AuthResponse(0, "response was empty, likely offline situation?",
                    SignInStatus.NETWORK_ERROR, ErrorMessages.networkError, false, response.getBody()), null);
            callbacks.onDone();
            return;
        }
        // -9999 is the code reported when the body is not JSON or lacks an int "code"; if the code
        // was read but Gson then fails, the read code is reported instead.
        int code = -9999;
        GdmAuthSuccessResponsePostTokenHeartbeat success = null;
        ApiFailure failure = null;
        try {
            code = new JSONObject(response.getBody()).getInt("code");
            // Any positive code parses as success, but only 1 is treated as success below; for
            // example code 2 parses here, then falls to the unsupported branch and reaches onError
            // with a null failure.
            if (code > 0) success = GsonHelper.fromJson(response.getBody(), GdmAuthSuccessResponsePostTokenHeartbeat.class);
            else failure = GsonHelper.fromJson(response.getBody(), ApiFailure.class);
        } catch (Exception e) {
            callbacks.onError(new AuthResponse(code, "failed to parse json response: " + response.getBody(),
                    SignInStatus.SERVER_ERROR, ErrorMessages.genericError, true, response.getBody()), null);
            callbacks.onDone();
            return;
        }
        if (code == 1) {
            callbacks.onSuccess(new AuthResponse(code, "Token heartbeat success", SignInStatus.TOKEN_HEARTBEAT_SUCCESS,
                    ErrorMessages.success, false, response.getBody()), success);
        } else if (code == -11 || code == -92 || code == -93) {
            // The three codes treated as a bad token go to onFailure with the parsed ApiFailure,
            // not to onError.
            callbacks.onFailure(new AuthResponse(code, "bad token. The JWT sent on the token parameter was invalid, or expired.",
                    SignInStatus.INVALID_TOKEN, ErrorMessages.invalidToken, false, response.getBody()), failure);
        } else {
            callbacks.onError(new AuthResponse(code, "unsupported error code", SignInStatus.SERVER_ERROR,
                    ErrorMessages.genericError, true, response.getBody()), failure);
        }
        // onDone always follows the single outcome call, for every code.
        callbacks.onDone();
    }
}
