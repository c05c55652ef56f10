/*
 * Sends a request carrying the signed-in user's SSO token and routes expired-token failures to
 * sign-in. sendAuthenticated reads the current session from AccountStore. With no session it
 * launches the sign-in activity and returns without sending. Otherwise it puts the session token
 * on the request and enqueues it on ApiClient with a wrapped listener. The wrapper passes
 * successes through unchanged and sends every failure through handleFailure. There an
 * expired-token 401 starts sign-in and the caller's onFailure is not called.
 */
package com.landeto.gdm.gdnetworking;

import android.content.Context;
import android.content.Intent;

import auth.sso.SsoTokenHolder;

import com.landeto.gdm.auth.persistence.AccountStore;
import com.landeto.gdm.auth.persistence.AuthSession;
import com.landeto.gdm.authui.signin.GdmAuthUiSignInActivity;
import com.landeto.gdm.networking.core.GdmNetworkingRuntimeException;

import networking.ApiClient;
import networking.download.DownloadCallback;
import networking.request.HttpResponse;
import networking.request.ResponseListener;

public class SsoRequestHelper {
    private static boolean isTokenExpired(HttpResponse response) {
        // Only a 401 whose non-empty body contains the expired marker counts; other 401s reach the
        // caller's listener as ordinary failures.
        return response.getStatusCode() == 401 && !response.isBodyEmpty() && response.getBody().contains("gdauth-token-expired");
    }

    private static ResponseListener wrapCallback(final Context context, final ResponseListener listener, final SignInRedirect redirect) {
        // A DownloadCallback gets a DownloadCallback wrapper, so the enqueued listener keeps that
        // type and retry decisions still come from the original callback.
        if(listener instanceof DownloadCallback){
            return new DownloadCallback() {
                @Override public boolean shouldRetry(int attemptNum) {
                    return ((DownloadCallback)listener).shouldRetry(attemptNum);
                }
                @Override public void onFailure(HttpResponse response) {
                    handleFailure(response, context, listener, redirect);
                }
                @Override public void onSuccess(HttpResponse response) {
                    listener.onSuccess(response);
                }

            };
        }else {
            return new ResponseListener() {
                @Override
                public void onSuccess(HttpResponse response) {
                    listener.onSuccess(response);
                }

                @Override
                public void onFailure(HttpResponse response) {
                    handleFailure(response, context, listener, redirect);
                }
            };
        }
    }


    private static void handleFailure(HttpResponse response, Context context, ResponseListener listener, SignInRedirect redirect) {
        if (isTokenExpired(response)) {
            redirect.startSignIn(context);
        } else {
            listener.onFailure(response);
        }
    }


    public static void sendAuthenticated(Context context, Object body, SsoTokenHolder request, ResponseListener listener) throws GdmNetworkingRuntimeException {
        // An anonymous subclass that overrides nothing, so expired tokens use the default sign-in
        // launch, which adds no task flags.
        SignInRedirect redirect = new SignInRedirect(){};

        AuthSession session = AccountStore.getInstance().getCurrentSession();
        if (session == null) {
            Intent activityIntent = new Intent(context, GdmAuthUiSignInActivity.class);
            // NEW_TASK lets the launch work from a non-Activity context, and with CLEAR_TASK the
            // task's existing activities are cleared first.
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activityIntent.putExtra("on-success-just-finish", true);
            context.startActivity(activityIntent);
            return;
        }
        // setToken rejects a session token whose JWT is null or empty by throwing, and then
        // nothing is enqueued.
        request.setToken(session.getToken());
        ApiClient.getInstance().enqueue(body, request, wrapCallback(context, listener, redirect));
    }
}
