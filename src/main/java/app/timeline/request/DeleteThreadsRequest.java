/*
 * Builds the POST request that deletes whole threads: the system id fills the path and the thread
 * ids are the only parameter.
 */
package app.timeline.request;

import com.landeto.gdm.telephony.TelephonyApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.request.TelephonyRequest;
import networking.request.HttpMethod;

/**
 * Deletes threads of the account by id.
 */
public class DeleteThreadsRequest extends TelephonyRequest {
    private final String systemId;
    private final List<String> threadIds;
    public DeleteThreadsRequest(String systemId, List<String> threadIds) {
        this.systemId = systemId;
        this.threadIds = threadIds;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getURL() {
        return String.format(TelephonyApp.getBaseApi() + "/systems/%s/timeline/threads/delete", systemId);
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        // The caller's list is kept by reference and passed as it is; an empty list sends no
        // thread ids.
        params.put("TimelineThreadIds", threadIds);
        return params;
    }
}
