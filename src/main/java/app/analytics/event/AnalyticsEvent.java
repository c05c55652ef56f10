/*
 * Abstract base for analytics events. The constructor checks and stores a session id, an action
 * and a timestamp. toParams turns these into a parameter map, and subclasses add their own keys to
 * that map. send and sendWithCallback wrap the event in an EventRequest and enqueue it on the
 * shared ApiClient under one fixed dispatch key.
 */
package app.analytics.event;

import com.landeto.gdm.hadoop.core.GdmHadoopRuntimeException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.event.EventRequest;

import networking.ApiClient;

import networking.request.HttpResponse;
import networking.request.ResponseListener;

public abstract class AnalyticsEvent {

    private static final String dispatchKey = "a";

    private final String sessionId;
    private final String action;
    private final long timestamp;

    public AnalyticsEvent(String sessionId, String action, long timestamp) {
        if (sessionId == null || sessionId.isEmpty()) {
            throw new GdmHadoopRuntimeException("sessionId must not be null or empty.");
        }
        if (action == null || action.isEmpty()) {
            throw new GdmHadoopRuntimeException("action must not be null or empty.");
        }
        // Rejects any timestamp later than the current clock in milliseconds. A timestamp equal to
        // now passes.
        if (timestamp > new Date().getTime()) {
            throw new GdmHadoopRuntimeException("timestamp must not be in the future.");
        }

        this.sessionId = sessionId;
        this.action = action;
        this.timestamp = timestamp;
    }

    private ResponseListener emptyCallback() {
        return new ResponseListener() {
            @Override
            public void onSuccess(HttpResponse response) {
            }

            @Override
            public void onFailure(HttpResponse response) {
            }
        };
    }

    public Map<String, Object> toParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("sessionID", sessionId);
        params.put("action", action);
        // A new SimpleDateFormat is built on each call because the class is not thread safe. Z
        // writes the default time zone's offset, such as -0500.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        params.put("dateTime", sdf.format(timestamp));
        return params;
    }

    public void send() {
        // The outcome is discarded, because the listener's success and failure handlers are both
        // empty.
        sendWithCallback(emptyCallback());
    }

    public void sendWithCallback(ResponseListener listener) {
        EventRequest request = new EventRequest(this);
        ApiClient.getInstance().enqueue(dispatchKey, request, listener);
    }
}
