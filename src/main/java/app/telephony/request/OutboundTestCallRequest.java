package app.telephony.request;

import app.request.TelephonyRequest;
import com.landeto.gdm.telephony.TelephonyApp;
import networking.request.HttpMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * Reserves an outgoing test call of the line systemPhoneNumber, shown as callFrom and placed from the device
 * number devicePhoneNumber; the reply's SwitchboardPhoneNumber is the number the device then dials.
 */
public class OutboundTestCallRequest extends TelephonyRequest {
    private final String systemPhoneNumber;
    private final String callFrom;
    private final String devicePhoneNumber;

    public OutboundTestCallRequest(String systemPhoneNumber, String callFrom, String devicePhoneNumber) {
        this.systemPhoneNumber = systemPhoneNumber;
        this.callFrom = callFrom;
        this.devicePhoneNumber = devicePhoneNumber;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("FromPhoneNumber", callFrom);
        params.put("DevicePhoneNumber", devicePhoneNumber);
        return params;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getURL() {
        return String.format(TelephonyApp.getBaseApi() + "/systems/%s/testCalls/outbound", systemPhoneNumber);
    }
}
