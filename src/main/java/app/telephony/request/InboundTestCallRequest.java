/*
 * Builds the POST request that starts an inbound test call. The system's line number fills the
 * path and the device's number is the only parameter.
 */
package app.telephony.request;

import app.request.TelephonyRequest;
import com.landeto.gdm.telephony.TelephonyApp;
import networking.request.HttpMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the system of the line systemPhoneNumber to place a test call to the device's number toPhoneNumber.
 */
public class InboundTestCallRequest extends TelephonyRequest {
    private final String systemPhoneNumber;
    private final String toPhoneNumber;

    public InboundTestCallRequest(String systemPhoneNumber, String toPhoneNumber) {
        this.systemPhoneNumber = systemPhoneNumber;
        this.toPhoneNumber = toPhoneNumber;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        // ToPhoneNumber is the device's number, the one the test call goes to.
        params.put("ToPhoneNumber", toPhoneNumber);
        return params;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getURL() {
        // The line number is placed in the path unencoded, e.g.
        // /systems/5551234/testCalls/inbound.
        return String.format(TelephonyApp.getBaseApi() + "/systems/%s/testCalls/inbound", systemPhoneNumber);
    }
}
