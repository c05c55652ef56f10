package app.timeline.request;

import com.landeto.gdm.telephony.TelephonyApp;

import app.request.TelephonyRequest;
import networking.request.HttpMethod;

/**
 * Fetches the timeline edit time and deleted thread ids of the account (ThreadChanges).
 */
public class TimelineInfoRequest extends TelephonyRequest {
    private final String systemId;
    public TimelineInfoRequest(String systemId) {
        this.systemId = systemId;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getURL() {
        return String.format(TelephonyApp.getBaseApi() + "/systems/%s/timeline", systemId);
    }
}
