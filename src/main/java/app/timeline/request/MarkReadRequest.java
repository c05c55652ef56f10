/*
 * Builds the PUT request that marks a thread read. It carries no parameters: the system and thread
 * ids in the path say everything.
 */
package app.timeline.request;

import com.landeto.gdm.telephony.TelephonyApp;

import android.net.Uri;
import app.request.TelephonyRequest;
import networking.request.HttpMethod;

/**
 * Marks every event of a thread as read.
 */
public class MarkReadRequest extends TelephonyRequest {
    private final String systemId;
    private final String threadId;
    public MarkReadRequest(String systemId, String threadId) {
        this.systemId = systemId;
        this.threadId = threadId;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.PUT;
    }

    @Override
    public String getURL() {
        // The thread id is encoded, so "a/b" becomes a%2Fb and stays one path segment.
        return String.format(TelephonyApp.getBaseApi() + "/systems/%s/timeline/threads/%s/read", systemId, Uri.encode(threadId));
    }
}
