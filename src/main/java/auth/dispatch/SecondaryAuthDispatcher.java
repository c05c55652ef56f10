/*
 * Enqueues a create-user request under the caller's tag and sends the reply to AuthResponseHandler
 * with the ResultHandler, whether the executor reports success or failure. The handler therefore
 * decides the outcome from the HttpResponse itself, and nothing is stored in this class.
 */
package auth.dispatch;

import com.landeto.gdm.auth.core.GdmAuthRuntimeException;

import app.auth.request.CreateUserRequest;
import auth.response.AuthResponseHandler;
import app.callback.ResultHandler;
import networking.request.HttpResponse;
import networking.request.RequestExecutor;
import networking.request.ResponseListener;

public class SecondaryAuthDispatcher {

    public static void sendCreateUserRequest(Object tag, RequestExecutor requestExecutor, CreateUserRequest request, final ResultHandler listener) throws GdmAuthRuntimeException {
        requestExecutor.enqueue(tag, request, new ResponseListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                AuthResponseHandler.handleResponse(response, listener);
            }

            @Override
            public void onFailure(HttpResponse response) {
                AuthResponseHandler.handleResponse(response, listener);
            }
        });
    }
}
