/*
 * POSTs one phone number, as the PhoneNumber body field, to the system's blockedNumbers path under
 * the telephony base API.
 */
package blocked;

import app.request.TelephonyRequest;
import com.landeto.gdm.telephony.TelephonyApp;
import networking.request.HttpMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds one number to the blocked numbers of a system.
 */
public class AddBlockedNumberRequest extends TelephonyRequest {
    private final String systemId;
    private final String phoneNumber;

    public AddBlockedNumberRequest(String systemId, String phoneNumber) {
        this.systemId = systemId;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("PhoneNumber", phoneNumber);
        return params;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getURL() {
        // The system id fills the single %s; for example system "42" gives
        // <base>/systems/42/blockedNumbers.
        return String.format(TelephonyApp.getBaseApi() + "/systems/%s/blockedNumbers", systemId);
    }
}
