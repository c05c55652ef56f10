/*
 * Common base for push-token requests. It holds the system id and token, puts the token and the
 * platform "Android" into the params, and builds the system's pushNotifications URL. Subclasses
 * choose the HTTP method.
 */
package app.request;

import com.landeto.gdm.telephony.TelephonyApp;

import java.util.HashMap;
import java.util.Map;

abstract public class PushRequest extends TelephonyRequest {

    protected final String systemId;
    protected final String token;

    public PushRequest(String systemId, String token) {
        this.systemId = systemId;
        this.token = token;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("Token", token);
        params.put("MobilePlatform", "Android");
        return params;
    }

    @Override
    public String getURL() {
        // This URL ends with a slash. PushUnregisterRequest's URL does not, because it puts a
        // query string there.
        return String.format(TelephonyApp.getBaseApi() + "/systems/%s/pushNotifications/", systemId);
    }
}
