package greeting;

import app.request.TelephonyRequest;
import com.landeto.gdm.telephony.TelephonyApp;
import networking.request.HttpMethod;

/**
 * Removes the recorded greeting of a system, so the default greeting plays again.
 */
public class ResetGreetingRequest extends TelephonyRequest {
    private final String systemId;

    public ResetGreetingRequest(String systemId) {
        this.systemId = systemId;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.DELETE;
    }

    @Override
    public String getURL() {
        return String.format(TelephonyApp.getBaseApi() + "/systems/%s/greeting", systemId);
    }
}
