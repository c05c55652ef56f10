/*
 * Builds a PUT that switches one system's spam filter: the system id goes into the path and the
 * flag is the single body parameter.
 */
package request;

import app.request.TelephonyRequest;
import com.landeto.gdm.telephony.TelephonyApp;
import networking.request.HttpMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns the spam filter of a system on or off.
 */
public class SetSpamFilterRequest extends TelephonyRequest {
    private final String systemId;
    private final boolean enabled;

    public SetSpamFilterRequest(String systemId, boolean enabled) {
        this.systemId = systemId;
        this.enabled = enabled;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        // The flag goes in as a boxed Boolean rather than as text, so whatever encodes the params
        // receives a boolean value.
        params.put("Enabled", enabled);
        return params;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.PUT;
    }

    @Override
    public String getURL() {
        return String.format(TelephonyApp.getBaseApi() + "/systems/%s/spamFilter", systemId);
    }
}
