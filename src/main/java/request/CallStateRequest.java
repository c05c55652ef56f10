/*
 * Builds a PATCH that sets the state of one call: the session and call ids go into the path and
 * the state string is the only body parameter.
 */
package request;

import app.request.TelephonyRequest;
import com.landeto.gdm.telephony.TelephonyApp;
import networking.request.HttpMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * Changes the state of one call of a call session (e.g. Answered, Declined).
 */
public class CallStateRequest extends TelephonyRequest {
    private final String sessionId;
    private final String callId;
    private final String callState;

    public CallStateRequest(String sessionId, String callId, String callState) {
        this.sessionId = sessionId;
        this.callId = callId;
        this.callState = callState;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("State", callState);
        return params;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.PATCH;
    }

    @Override
    public String getURL() {
        // For session "s1" and call "c2" the URL ends in /sessions/s1/calls/c2; both ids are
        // inserted as given, with no encoding.
        return String.format(TelephonyApp.getBaseApi() + "/sessions/%s/calls/%s", sessionId, callId);
    }
}
