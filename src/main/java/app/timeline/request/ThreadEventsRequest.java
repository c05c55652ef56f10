/*
 * Builds the GET request for one thread with its events; both ids sit in the path, with the thread
 * id encoded.
 */
package app.timeline.request;

import com.landeto.gdm.telephony.TelephonyApp;

import android.net.Uri;
import app.request.TelephonyRequest;
import networking.request.HttpMethod;

/**
 * Fetches a thread with all its events (EventsResponse).
 */
public class ThreadEventsRequest extends TelephonyRequest {
    private final String systemId;
    private final String threadId;
    public ThreadEventsRequest(String systemId, String threadId) {
        this.systemId = systemId;
        this.threadId = threadId;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getURL() {
        // The path differs from the summary request's only by its trailing /events.
        return String.format(TelephonyApp.getBaseApi() + "/systems/%s/timeline/threads/%s/events", systemId, Uri.encode(threadId));
    }
}
