/*
 * Sends a token heartbeat for the current account session on a fixed timer and passes each outcome
 * to an optional listener. start schedules the inner runnable, beginning at once and repeating
 * every intervalMillis, and stop cancels that schedule. Each run reads the session from
 * AccountStore and builds a request from the client id, session token and session id. It hands the
 * request to AuthDispatcher with a callback that forwards the result, stamps lastSuccessTime on
 * success and clears requestInFlight.
 */
package auth.heartbeat3;

import networking.ApiClient;
import auth.dispatch.AuthDispatcher;
import auth.failure.ApiFailure;
import auth.heartbeat.HeartbeatCallback;
import auth.heartbeat2.HeartbeatRequest;
import auth.sso2.AuthResponse;
import com.landeto.gdm.auth.persistence.AccountStore;
import com.landeto.gdm.auth.persistence.AuthSession;
import com.landeto.gdm.auth.tokenheartbeat.responses.GdmAuthSuccessResponsePostTokenHeartbeat;
import log.Logs;

import java.util.Date;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HeartbeatScheduler implements Heartbeat {

    private static final String TAG = "c";

    /**
     * A fixed-rate task on this executor does not overlap itself, so a slow run delays the next
     * tick rather than running beside it.
     */
    private ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(3);

    private ScheduledFuture future;

    private HeartbeatRunnable task = new HeartbeatRunnable();

    private String clientId;

    private long intervalMillis;

    /**
     * Guards start and stop: a second start adds no second schedule, and a stop before any start
     * never touches the still-null future.
     */
    private boolean running = false;

    private long lastSuccessTime;

    private boolean requestInFlight = false;

    private HeartbeatCallback listener;

    private String sessionId;

    public HeartbeatScheduler(String clientId, long intervalMillis, HeartbeatCallback listener, String sessionId) {
        this.clientId = clientId;
        this.intervalMillis = intervalMillis;
        this.listener = listener;
        this.sessionId = sessionId;
    }

    @Override
    public void start() {
        if (!running) {
            // A delay of 0 sends the first heartbeat at once; with intervalMillis 30000, runs
            // begin at 0 s, 30 s, 60 s and so on. A period of 0 or less makes the executor throw
            // IllegalArgumentException.
            future = executor.scheduleAtFixedRate(task, 0, intervalMillis, TimeUnit.MILLISECONDS);
            running = true;
        }
    }

    @Override
    public void stop() {
        if (running) {
            // Passing true interrupts a run in progress; the executor itself stays alive, so start
            // can schedule again.
            future.cancel(true);
            running = false;
        }
    }

    private class HeartbeatRunnable implements Runnable {
        @Override
        public void run() {
            AuthSession session = AccountStore.getInstance().getCurrentSession();
            // With no session the tick sends nothing and leaves requestInFlight as it is; the next
            // tick tries again.
            if (session == null) {
                return;
            }
            requestInFlight = true;
            HeartbeatRequest request = new HeartbeatRequest(clientId, session.getToken(), sessionId);
            AuthDispatcher.sendHeartbeatRequest(TAG, ApiClient.getInstance(), request, new HeartbeatCallback() {
                @Override
                public void onFailure(AuthResponse response, ApiFailure error) {
                    if (listener != null) {
                        listener.onFailure(response, error);
                    }
                    requestInFlight = false;
                }

                @Override
                public void onError(AuthResponse response, ApiFailure error) {
                    Logs.getLogger(getClass()).error(response.toString());
                    if (listener != null) {
                        listener.onError(response, error);
                    }
                    requestInFlight = false;
                }

                @Override
                public void onSuccess(AuthResponse response, GdmAuthSuccessResponsePostTokenHeartbeat success) {
                    if (listener != null) {
                        listener.onSuccess(response, success);
                    }
                    // Stamped in epoch milliseconds, after the listener has been told.
                    lastSuccessTime = new Date().getTime();
                    requestInFlight = false;
                }

                @Override
                public void onDone() {
                    if (listener != null) {
                        listener.onDone();
                    }
                    requestInFlight = false;
                }
            });
        }
    }

}
