/*
 * Builds the GET request for a thread's changes since an edit time. System id and thread id fill
 * the path, and the edit time goes into the query.
 */
package app.timeline.request;

import com.landeto.gdm.telephony.TelephonyApp;

import android.net.Uri;

import java.util.Date;
import app.request.TelephonyRequest;
import networking.request.HttpMethod;

/**
 * Fetches the events of a thread changed or removed after editTime, with the thread (ThreadUpdate).
 */
public class ChangedEventsRequest extends TelephonyRequest {
    private final String systemId;
    private final String threadId;
    private final Date editTime;
    public ChangedEventsRequest(String systemId, String threadId, Date editTime) {
        this.systemId = systemId;
        this.threadId = threadId;
        this.editTime = editTime;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getURL() {
        // Uri.encode keeps the thread id one path segment ("a/b" becomes a%2Fb) and escapes the
        // time's colons, e.g. 2024-05-01T13%3A45%3A00.000Z; editTime is formatted unconditionally,
        // so it is required.
        return String.format(TelephonyApp.getBaseApi() + "/systems/%s/timeline/threads/%s/events?editTimeUtc=%s", systemId, Uri.encode(threadId), Uri.encode(TimelineDates.format(editTime)));
    }
}
