/*
 * Static entry points that enqueue each kind of auth request on a RequestExecutor under a caller
 * tag and route the reply to a matching handler. Each method wraps the caller's callback in an
 * anonymous ResponseListener whose onSuccess and onFailure make the same handler call. The handler
 * must therefore tell success from error by inspecting the HttpResponse. No state is kept between
 * calls; the callback is only captured by the listener.
 */
package auth.dispatch;

import com.landeto.gdm.auth.core.GdmAuthRuntimeException;

import api.crud.CrudOperations;
import api.request.CrudRequest;
import app.auth.challenge.PhoneChallengeResponseHandler;
import app.auth.phone.PhoneChallengeRequest;
import app.auth.response.FactorResponseHandler;
import app.auth.response.VerificationResponseHandler;
import app.auth.response2.AuthResponseDispatcher;
import app.auth3.TokenRequest;
import app.auth3.UsernameSignInRequest;
import n5.FactorDetailsCallbacks;
import n5.VerificationDetailsCallbacks;
import p5.FactorDetailsRequest;
import p5.VerificationDetailsRequest;
import signin.SignInCallbacks;
import app.signin.response.SignInResponseDispatcher;
import app.signin.response.SignInSsoResponseDispatcher;
import auth.callback.AuthCallbacks;
import auth.heartbeat.HeartbeatCallback;
import auth.heartbeat.response.HeartbeatResponseHandler;
import auth.heartbeat2.HeartbeatRequest;
import auth.response2.AuthResponseRouter;
import auth.validate.SecondaryValidateRequest;
import auth.validate.ValidateRequest;
import networking.request.HttpResponse;
import networking.request.RequestExecutor;
import networking.request.ResponseListener;
import resend.ResendRequest;
import resend.ResendResponseHandler;
import resendcallbacks.ResendCallback;
import signin.callback.SignInListener;

public class AuthDispatcher {

    /**
     * Phone challenge replies go to PhoneChallengeResponseHandler with the SignInListener, and tag
     * is passed to enqueue unchanged.
     */
    public static void sendPhoneChallengeRequest(Object tag, RequestExecutor requestExecutor, PhoneChallengeRequest request, final SignInListener listener) throws GdmAuthRuntimeException {
        requestExecutor.enqueue(tag, request, new ResponseListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                PhoneChallengeResponseHandler.handleResponse(response, listener);
            }

            // Failure goes to the same handler as success, so dropping this branch would leave the
            // listener unanswered whenever the executor reports an error.
            @Override
            public void onFailure(HttpResponse response) {
                PhoneChallengeResponseHandler.handleResponse(response, listener);
            }
        });
    }

    /**
     * CRUD replies reach AuthResponseDispatcher together with the CrudOperations listener, which
     * acts here as the response target rather than part of the request.
     */
    public static void sendCrudRequest(Object tag, RequestExecutor requestExecutor, CrudRequest request, final CrudOperations listener) throws GdmAuthRuntimeException {
        requestExecutor.enqueue(tag, request, new ResponseListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                AuthResponseDispatcher.dispatchResponse(response, listener);
            }

            @Override
            public void onFailure(HttpResponse response) {
                AuthResponseDispatcher.dispatchResponse(response, listener);
            }
        });
    }

    /**
     * Token requests take the SSO sign-in path through SignInSsoResponseDispatcher, unlike the
     * username sign-in below, which uses the same SignInCallbacks type but another dispatcher.
     */
    public static void sendTokenRequest(Object tag, RequestExecutor requestExecutor, TokenRequest request, final SignInCallbacks listener) throws GdmAuthRuntimeException {
        requestExecutor.enqueue(tag, request, new ResponseListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                SignInSsoResponseDispatcher.handleSsoSignInResponse(response, listener);
            }

            @Override
            public void onFailure(HttpResponse response) {
                SignInSsoResponseDispatcher.handleSsoSignInResponse(response, listener);
            }
        });
    }
    /**
     * Username sign-in replies go through SignInResponseDispatcher.handleSignInResponse, so the
     * same SignInCallbacks instance can serve both sign-in methods.
     */
    public static void sendUsernameSignInRequest(Object tag, RequestExecutor requestExecutor, UsernameSignInRequest request,
                                                 final SignInCallbacks listener) throws GdmAuthRuntimeException {
        requestExecutor.enqueue(tag, request, new ResponseListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                SignInResponseDispatcher.handleSignInResponse(response, listener);
            }

            @Override
            public void onFailure(HttpResponse response) {
                SignInResponseDispatcher.handleSignInResponse(response, listener);
            }
        });
    }

    /**
     * Heartbeat replies, whether success or failure, are passed to HeartbeatResponseHandler
     * together with the HeartbeatCallback.
     */
    public static void sendHeartbeatRequest(Object tag, RequestExecutor requestExecutor, HeartbeatRequest request, final HeartbeatCallback listener) throws GdmAuthRuntimeException {
        requestExecutor.enqueue(tag, request, new ResponseListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                HeartbeatResponseHandler.handleResponse(response, listener);
            }

            @Override
            public void onFailure(HttpResponse response) {
                HeartbeatResponseHandler.handleResponse(response, listener);
            }
        });
    }

    /**
     * Factor detail replies go to FactorResponseHandler, which receives the FactorDetailsCallbacks
     * captured by the listener.
     */
    public static void sendFactorRequest(Object tag, RequestExecutor requestExecutor, FactorDetailsRequest request, final FactorDetailsCallbacks listener) throws GdmAuthRuntimeException {
        requestExecutor.enqueue(tag, request, new ResponseListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                FactorResponseHandler.handleResponse(response, listener);
            }

            @Override
            public void onFailure(HttpResponse response) {
                FactorResponseHandler.handleResponse(response, listener);
            }
        });
    }

    /**
     * Primary validation shares AuthResponseRouter.handleAuthResponse and the AuthCallbacks type
     * with the secondary validation below; only the request type differs.
     */
    public static void sendValidateRequest(Object tag, RequestExecutor requestExecutor, ValidateRequest request, final AuthCallbacks listener) throws GdmAuthRuntimeException {
        requestExecutor.enqueue(tag, request, new ResponseListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                AuthResponseRouter.handleAuthResponse(response, listener);
            }

            @Override
            public void onFailure(HttpResponse response) {
                AuthResponseRouter.handleAuthResponse(response, listener);
            }
        });
    }

    /**
     * Secondary validation reuses the primary path unchanged, so any change to AuthResponseRouter
     * affects both kinds of validation.
     */
    public static void sendSecondaryValidateRequest(Object tag, RequestExecutor requestExecutor, SecondaryValidateRequest request, final AuthCallbacks listener) throws GdmAuthRuntimeException {
        requestExecutor.enqueue(tag, request, new ResponseListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                AuthResponseRouter.handleAuthResponse(response, listener);
            }

            @Override
            public void onFailure(HttpResponse response) {
                AuthResponseRouter.handleAuthResponse(response, listener);
            }
        });
    }

    /**
     * Verification detail replies are handed to VerificationResponseHandler along with the
     * VerificationDetailsCallbacks.
     */
    public static void sendVerificationRequest(Object tag, RequestExecutor requestExecutor, VerificationDetailsRequest request, final VerificationDetailsCallbacks listener) throws GdmAuthRuntimeException {
        requestExecutor.enqueue(tag, request, new ResponseListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                VerificationResponseHandler.handleResponse(response, listener);
            }

            @Override
            public void onFailure(HttpResponse response) {
                VerificationResponseHandler.handleResponse(response, listener);
            }
        });
    }

    /**
     * Resend responses of either outcome reach the ResendCallback through its handler.
     */
    public static void sendResend(Object tag, RequestExecutor requestExecutor, ResendRequest request, final ResendCallback listener) throws GdmAuthRuntimeException {
        // As in every other method here, the failure branch repeats the success call instead of
        // reporting the error separately.
        requestExecutor.enqueue(tag, request, new ResponseListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                ResendResponseHandler.handleResponse(response, listener);
            }

            @Override
            public void onFailure(HttpResponse response) {
                ResendResponseHandler.handleResponse(response, listener);
            }
        });
    }
}
