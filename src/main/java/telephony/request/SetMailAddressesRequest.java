/*
 * PUT request that sends a system's message-notification mail addresses. The system id is placed
 * in the URL path under the telephony base API, and the list is sent as the parameter Emails.
 */
package telephony.request;

import com.landeto.gdm.telephony.TelephonyApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.request.TelephonyRequest;
import log.Logger2;
import log.Logs;
import networking.request.HttpMethod;

public class SetMailAddressesRequest extends TelephonyRequest {

    /**
     * Resolved when the class loads, so LogConfig must already hold a logger factory by then or
     * Logs throws.
     */
    private static Logger2 logger = Logs.getLogger(SetMailAddressesRequest.class);

    private final String systemId;
    private final List<String> emails;

    public SetMailAddressesRequest(String systemId, List<String> addresses) {
        this.systemId = systemId;
        // The list is stored as given, not copied, so later changes by the caller show up in
        // getParams.
        this.emails = addresses;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("Emails", emails);
        // Writes the full address list at verbose level on every getParams call.
        logger.verbose("getParams for putMailAddressesRequest: " + paramMap);
        return paramMap;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.PUT;
    }

    @Override
    public String getURL() {
        return String.format(TelephonyApp.getBaseApi() + "/systems/%s/messageNotifications/mailAddresses", systemId);
    }
}
