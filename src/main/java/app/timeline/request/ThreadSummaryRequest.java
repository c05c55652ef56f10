/*
 * Builds the GET request for one thread's summary; both ids sit in the path, with the thread id
 * encoded.
 */
package app.timeline.request;

import com.landeto.gdm.telephony.TelephonyApp;

import android.net.Uri;
import app.request.TelephonyRequest;
import networking.request.HttpMethod;

/**
 * Fetches one thread without its events (MessageThread).
 */
public class ThreadSummaryRequest extends TelephonyRequest {
    private final String systemId;
    private final String threadId;
    public ThreadSummaryRequest(String systemId, String threadId) {
        this.systemId = systemId;
        this.threadId = threadId;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getURL() {
        // Without a trailing /events, this path gives the thread without its events.
        return String.format(TelephonyApp.getBaseApi() + "/systems/%s/timeline/threads/%s", systemId, Uri.encode(threadId));
    }
}
