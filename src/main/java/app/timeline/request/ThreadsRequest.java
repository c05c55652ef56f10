package app.timeline.request;

import com.landeto.gdm.telephony.TelephonyApp;

import app.request.TelephonyRequest;
import networking.request.HttpMethod;

/**
 * Fetches every timeline thread of the account with the timeline edit time (TimelineSyncResponse).
 */
public class ThreadsRequest extends TelephonyRequest {
    private final String systemId;
    public ThreadsRequest(String systemId) {
        this.systemId = systemId;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getURL() {
        return String.format(TelephonyApp.getBaseApi() + "/systems/%s/timeline/threads", systemId);
    }
}
