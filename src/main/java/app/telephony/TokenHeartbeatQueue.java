/*
 * Holds back authenticated requests while a periodic heartbeat refreshes the session token, and
 * replays them once the heartbeat reports back. init creates the singleton and registers a
 * scheduler that calls this object back every four minutes. Callers send through execute, which
 * either sends at once or parks the request while the queueing flag is set. The flag is raised by
 * beginQueueing or by a stale token in resumeHeartbeat, and lowered only by drainQueue after a
 * heartbeat success or onDone; heartbeat failures and errors drop the queue instead.
 */
package app.telephony;

import android.content.Context;

import com.landeto.gdm.auth.core.GdmAuthSsoToken;
import com.landeto.gdm.auth.persistence.AccountStore;
import com.landeto.gdm.auth.persistence.AuthSession;
import com.landeto.gdm.auth.tokenheartbeat.responses.GdmAuthSuccessResponsePostTokenHeartbeat;
import com.landeto.gdm.gdnetworking.SsoRequestHelper;
import com.landeto.gdm.telephony.TelephonyApp;
import com.landeto.gdm.telephony.core.AppDBHelper;
import com.landeto.gdm.telephony.core.ClientRegistry;

import app.account.AuthEvent;
import app.api.model.ApiErrorResponse;

import auth.failure.ApiFailure;
import auth.heartbeat.HeartbeatCallback;
import auth.heartbeat3.HeartbeatHolder;
import auth.heartbeat3.HeartbeatScheduler;
import auth.sso.SsoTokenHolder;
import auth.sso2.AuthResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import log.Logger2;
import log.Logs;

import networking.download.DownloadCallback;
import networking.request.HttpResponse;
import networking.request.ResponseListener;

public class TokenHeartbeatQueue implements HeartbeatCallback {

    /**
     * Null until init runs, so getInstance and the retry paths in DelayedRequest need init to have
     * been called first.
     */
    private static TokenHeartbeatQueue instance;

    private static Logger2 logger = Logs.getLogger(TokenHeartbeatQueue.class);
    
    private boolean queueing = false;
    
    private final List<DelayedRequest> pendingRequests = new ArrayList<DelayedRequest>();

    protected TokenHeartbeatQueue() {
    }

    /**
     * The flag is cleared and the list replayed under one lock, so a concurrent execute waits and
     * then sends directly. Each request goes through executeRequest rather than execute, so it
     * cannot be parked again here.
     */
    private void drainQueue() {
        logger.verbose("drainQueue");
        synchronized (pendingRequests) {
            this.queueing = false;

            final Iterator<DelayedRequest> iter = pendingRequests.iterator();
            while (iter.hasNext()) {
                final DelayedRequest delayed = iter.next();
                logger.verbose("running delayed request with tag " + delayed.tag);
                delayed.executeRequest();
                iter.remove();
            }
        }
    }

    public static TokenHeartbeatQueue getInstance() {
        return instance;
    }

    public static void init() {
        instance = new TokenHeartbeatQueue();
        // The period of 4 * 60 * 1000 = 240000 ms equals the age threshold used in
        // isVerificationStale.
        HeartbeatScheduler scheduler = new HeartbeatScheduler("telephony", 4 * 60 * 1000L, instance, "com.example.telephony.android");
        HeartbeatHolder.setInstance(scheduler);
    }

    private boolean isVerificationStale() {
        AuthSession session = AccountStore.getInstance().getCurrentSession();
        // Stale means a session with a token exists and that token was not verified within the
        // last 240000 ms; with no session or no token the queue is not engaged.
        return session != null && session.getToken() != null && !session.getToken().verifiedRecently(240000);
    }

    @Override
    public void onFailure(AuthResponse authResponse, ApiFailure failure) {
        logger.verbose("onTokenHeartbeatFailureServerError");
        // The failure and error callbacks both discard every parked request and differ only in the
        // error code they report.
        clearQueue(TelephonyApp.getAppContext(), "heartbeat.servererror");
    }

    @Override
    public void onError(AuthResponse authResponse, ApiFailure failure) {
        logger.error(authResponse.toString());
        clearQueue(TelephonyApp.getAppContext(), "heartbeat.clienterror");
    }

    @Override
    public void onSuccess(AuthResponse authResponse, GdmAuthSuccessResponsePostTokenHeartbeat gdmAuthSuccessResponsePostTokenHeartbeat) {
        logger.verbose("onTokenHeartbeatSuccess");
        // The renewed token is stored as sign-in stores its token, so the drained requests send it.
        AccountStore.getInstance().saveToken(GdmAuthSsoToken.fromJwtString(gdmAuthSuccessResponsePostTokenHeartbeat.getData()), gdmAuthSuccessResponsePostTokenHeartbeat.getInfoToken(), true);
        if (this.queueing) {
            drainQueue();
        }
    }

    @Override
    public void onDone() {
        logger.verbose("onTokenHeartbeatNetworkError");

        //Try draining the queue as well even if token heart beat fails
        if (this.queueing) {
            drainQueue();
        }        
    }


    public void execute(Context context, Object tag, SsoTokenHolder request, ResponseListener listener) {
        logger.verbose("execute: " + request);

        DelayedRequest delayed;
        if (listener instanceof DownloadCallback) {
            delayed = new DelayedAuthenticatedRequest(context, tag, request, (DownloadCallback) listener);
        } else {
            delayed = new DelayedRequest(context, tag, request, listener);
        }

        // Only the check-and-add is locked; the immediate send happens outside the lock.
        synchronized (pendingRequests) {
            if (this.queueing) {
                logger.verbose("queueing request with tag " + tag);
                pendingRequests.add(delayed);
                return;
            }
        }
        delayed.executeRequest();
    }

    void clearQueue(Context context, String errorCode) {
        synchronized (pendingRequests) {
            // Parked requests are discarded without calling their listeners; only
            // TelephonyApp.handleApiError is told, with the given code.
            pendingRequests.clear();
        }
        TelephonyApp.handleApiError(errorCode);
    }
    
    public void beginQueueing() {
        // The flag is set between stop and start, so requests arriving from now on are parked
        // until a heartbeat callback drains or clears them.
        stopHeartbeat();
        this.queueing = true;
        resumeHeartbeat();
    }
    
    /**
     * Only ever raises the flag; a recently verified token leaves its current value unchanged
     * before the heartbeat restarts.
     */
    public void resumeHeartbeat() {

        //Check if the verification is stale 
        if (isVerificationStale()) {

            /*
             * It means that it is not verified recently enough and we should 
             * start queueing until it is verified
             */
            queueing = true;

        }

        HeartbeatHolder.getInstance().start();
    }
    
    public void stopHeartbeat() {
        HeartbeatHolder.getInstance().stop();
    }

    /**
     * Adds shouldRetry delegation so a download listener's retry policy survives the wrapping;
     * responses still pass through DelayedRequest's handlers.
     */
    private static class DelayedAuthenticatedRequest extends DelayedRequest implements DownloadCallback {

        private DownloadCallback retryListener;

        DelayedAuthenticatedRequest(Context context, Object tag, SsoTokenHolder request, DownloadCallback listener) {
            super(context, tag, request, listener);
            this.retryListener = listener;
        }

        @Override
        public boolean shouldRetry(int attempt) {
            return retryListener.shouldRetry(attempt);
        }
    }

    private static class DelayedRequest implements ResponseListener {

        Context context;
        Object tag;
        SsoTokenHolder requestParams;
        ResponseListener listener;

        DelayedRequest(Context context, Object tag, SsoTokenHolder request, ResponseListener listener) {
            this.context = context;
            this.tag = tag;
            requestParams = request;
            this.listener = listener;
        }

        /**
         * Passes this wrapper rather than the caller's listener, so failures are inspected here
         * before being forwarded.
         */
        void executeRequest() {
            logger.verbose("(" + context + ") executing request: " + requestParams);
            SsoRequestHelper.sendAuthenticated(context, tag, requestParams, this);
        }

        @Override
        public void onFailure(HttpResponse response) {

            logger.verbose("TelephonyNetworkingApi.onFailure: " + response.getStatusCode());

            ApiErrorResponse apiErrorResponse = ApiErrorResponse.fromResponse(response, null);
            // Example: a 401 with extendedStatus 4003 starts queueing and calls execute with the
            // same parameters and listener, which parks a new wrapper; the caller's listener skips
            // this failure and later gets the replayed request's outcome.
            if (response.getStatusCode() == 401) {
                logger.verbose("extendedStatus: " + apiErrorResponse.extendedStatus);
                if (apiErrorResponse.extendedStatus == 4003) {
                    logger.verbose("refreshToken " + apiErrorResponse.extendedStatus);
                    TokenHeartbeatQueue.getInstance().beginQueueing();
                    TokenHeartbeatQueue.getInstance().execute(context, tag, requestParams, listener);
                    return;
                } else {
                    logger.verbose("requireReauth " +apiErrorResponse.extendedStatus);
                    // Any other 401 drops the queue, then still falls through to the caller's
                    // onFailure below.
                    TokenHeartbeatQueue.getInstance().clearQueue(context, "api.error.401");
                }
            } else if (response.getStatusCode() == 402) {
                if (apiErrorResponse.extendedStatus == 4005) {
                    logger.verbose("account suspended, sending event.  " +apiErrorResponse.extendedStatus);
                    // A 402 notifies the account lifecycle only for 4005, and the caller's
                    // onFailure runs for every 402.
                    ClientRegistry.getAccountLifecycle().post(new AuthEvent(AuthEvent.AuthEventType.AccountSuspended));
                }
            } else if (response.getStatusCode() == 403) {
                if (apiErrorResponse.extendedStatus == 4006) {
                     List<?> DemoCleanAccountsList = AppDBHelper.getInstance().getActiveAccounts();
                     // With more than one active account the dialog is shown and the caller's
                     // listener never hears of this failure; with one or none the queue is dropped
                     // and the failure forwarded.
                     if(DemoCleanAccountsList.size() > 1){
                         TelephonyApp.showCanceledAccountDialog();
                         return;
                     } else {
                         logger.verbose("requireReauth " + apiErrorResponse.extendedStatus);
                         TokenHeartbeatQueue.getInstance().clearQueue(context, "api.error.403.4006");
                     }
                }
            }
            listener.onFailure(response);
        }

        @Override
        public void onSuccess(HttpResponse response) {
            listener.onSuccess(response);
        }
    }

}
