/*
 * Builds a GET for all settings of one system; it defines only the method and the URL, which ends
 * in /systems/{id}/settings with the id inserted as given.
 */
package request;

import app.request.TelephonyRequest;
import com.landeto.gdm.telephony.TelephonyApp;
import networking.request.HttpMethod;

/**
 * Fetches every setting of a system at once (SettingsResponse).
 */
public class FetchAllSettingsRequest extends TelephonyRequest {
    private final String systemId;

    public FetchAllSettingsRequest(String systemId) {
        this.systemId = systemId;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getURL() {
        return String.format(TelephonyApp.getBaseApi() + "/systems/%s/settings", systemId);
    }
}
