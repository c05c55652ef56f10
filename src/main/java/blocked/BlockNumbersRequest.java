/*
 * POSTs a list of numbers as the PhoneNumbers body field to the system's blockedNumbers/block
 * path. systemId is protected so a subclass can keep this body and method and change only the
 * path.
 */
package blocked;

import app.request.TelephonyRequest;
import com.landeto.gdm.telephony.TelephonyApp;
import networking.request.HttpMethod;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adds several numbers to the blocked numbers of a system in one request.
 */
public class BlockNumbersRequest extends TelephonyRequest {
    /**
     * Visible to subclasses, which format it into their own URL.
     */
    protected final String systemId;
    private final List<String> phoneNumbers;

    public BlockNumbersRequest(String systemId, List<String> phoneNumbers) {
        this.systemId = systemId;
        this.phoneNumbers = phoneNumbers;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        // The whole list goes in as one value under one key, not one entry per number.
        params.put("PhoneNumbers", phoneNumbers);
        return params;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getURL() {
        return String.format(TelephonyApp.getBaseApi() + "/systems/%s/blockedNumbers/block", systemId);
    }
}
