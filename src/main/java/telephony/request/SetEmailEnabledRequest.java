/*
 * PUT request that sets whether message-notification emails are enabled for one system. The system
 * id is placed in the URL path under the telephony base API, and the flag is sent as the single
 * parameter Enabled.
 */
package telephony.request;

import com.landeto.gdm.telephony.TelephonyApp;

import java.util.HashMap;
import java.util.Map;

import app.request.TelephonyRequest;
import networking.request.HttpMethod;

public class SetEmailEnabledRequest extends TelephonyRequest {

    private final String systemId;
    private final boolean enabled;

    public SetEmailEnabledRequest(String systemId, boolean enabled) {
        this.systemId = systemId;
        this.enabled = enabled;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("Enabled", enabled);
        return paramMap;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.PUT;
    }

    @Override
    public String getURL() {
        // For systemId abc, the path ends in /systems/abc/messageNotifications/emailEnabled.
        return String.format(TelephonyApp.getBaseApi() + "/systems/%s/messageNotifications/emailEnabled", systemId);
    }
}
