/*
 * Builds the GET request for the account's threads changed since an edit time, with the time in
 * the query.
 */
package app.timeline.request;

import com.landeto.gdm.telephony.TelephonyApp;

import android.net.Uri;

import java.util.Date;
import app.request.TelephonyRequest;
import networking.request.HttpMethod;

/**
 * Fetches the threads changed or removed after editTime, with the new timeline edit time (TimelineDelta).
 */
public class ChangedThreadsRequest extends TelephonyRequest {
    private final String systemId;
    private final Date editTime;
    public ChangedThreadsRequest(String systemId, Date editTime) {
        this.systemId = systemId;
        this.editTime = editTime;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getURL() {
        // The edit time is formatted as UTC ISO 8601 and then encoded, so 13:45 goes out as
        // 13%3A45.
        return String.format(TelephonyApp.getBaseApi() + "/systems/%s/timeline/threads?editTimeUtc=%s", systemId, Uri.encode(TimelineDates.format(editTime)));
    }
}
