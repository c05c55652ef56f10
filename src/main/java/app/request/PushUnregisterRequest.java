/*
 * Removes a push token with a DELETE. It replaces the inherited URL with one that carries the
 * token as the Token query parameter.
 */
package app.request;

import com.landeto.gdm.telephony.TelephonyApp;
import networking.request.HttpMethod;

public class PushUnregisterRequest extends PushRequest {
    public PushUnregisterRequest(String systemId, String token) {
        super(systemId, token);
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.DELETE;
    }

    @Override
    public String getURL() {
        return String.format(TelephonyApp.getBaseApi() + "/systems/%s/pushNotifications?Token=%s", systemId, token);
    }
}
