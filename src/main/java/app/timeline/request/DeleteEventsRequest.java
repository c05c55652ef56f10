/*
 * Builds the POST request that deletes some events of one thread: system and thread ids fill the
 * path, and the event ids are the only parameter.
 */
package app.timeline.request;

import com.landeto.gdm.telephony.TelephonyApp;

import android.net.Uri;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.request.TelephonyRequest;
import networking.request.HttpMethod;

/**
 * Deletes events of a thread by id.
 */
public class DeleteEventsRequest extends TelephonyRequest {
    private final String systemId;
    private final String threadId;
    private final List<String> eventIds;
    public DeleteEventsRequest(String systemId, String threadId, List<String> eventIds) {
        this.systemId = systemId;
        this.threadId = threadId;
        this.eventIds = eventIds;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getURL() {
        // The thread id is encoded so that one containing "/" or "?" stays one path segment.
        return String.format(TelephonyApp.getBaseApi() + "/systems/%s/timeline/threads/%s/events/delete", systemId, Uri.encode(threadId));
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        // The list itself is passed as the parameter value, held by reference from the
        // constructor, so changing it before the request is sent changes what is sent.
        params.put("TimelineEventIds", eventIds);
        return params;
    }
}
