/*
 * Reads the integer code of a CRUD response body and routes it to one CrudOperations method. The
 * body is parsed into the model that method expects: DefaultVerificationCallback for update,
 * DefaultResultCallback for deleteWithCallback, and nothing for delete.
 */
package app.auth.response2;

import api.crud.CrudOperations;
import app.callbacks.DefaultResultCallback;
import app.callbacks.DefaultVerificationCallback;
import app.json2.GsonHelper;
import auth.sso2.AuthResponse;
import auth.sso2.SignInStatus;
import com.landeto.gdm.auth.core.GdmAuthRuntimeException;
import networking.request.HttpResponse;
import org.json.JSONObject;
import resources.ids.ErrorMessages;

/**
 * Turns a CRUD response into one CrudOperations call: a positive code updates with the answer, any
 * other code deletes with the error body, and an empty or unreadable body deletes without one.
 */
public class AuthResponseDispatcher {

    public static void dispatchResponse(HttpResponse response, CrudOperations listener) throws GdmAuthRuntimeException {
        if (response == null) throw new GdmAuthRuntimeException("response is null !!!");
        if (listener == null) throw new GdmAuthRuntimeException("listener is null !!!");
        int code = 0;
        try {
            // The empty check comes first so no JSON parse is tried on an empty body, and code
            // stays 0 there.
            code = response.isBodyEmpty() ? 0 : new JSONObject(response.getBody()).getInt("code");
        } catch (Exception e) {
            // -9999 flags a body that is not JSON or has no integer code, so it takes the delete
            // branch just like an empty body.
            code = -9999;
        }
        if (response.isBodyEmpty() || code == -9999) {
            listener.delete(new AuthResponse(code, "response was empty or not json", SignInStatus.NETWORK_ERROR,
                    ErrorMessages.networkError, false, response.getBody()));
        } else if (code > 0) {
            listener.update(new AuthResponse(code, "success", SignInStatus.SIGN_IN_SUCCESS, ErrorMessages.success, false,
                    response.getBody()), GsonHelper.fromJson(response.getBody(), DefaultVerificationCallback.class));
        } else {
            // A readable body with code 0 or any negative code, such as -2, lands here.
            listener.deleteWithCallback(new AuthResponse(code, "error", SignInStatus.SERVER_ERROR, ErrorMessages.genericError,
                    true, response.getBody()), GsonHelper.fromJson(response.getBody(), DefaultResultCallback.class));
        }
    }
}
