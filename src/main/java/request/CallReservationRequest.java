package request;

import app.request.TelephonyRequest;
import com.landeto.gdm.telephony.TelephonyApp;
import networking.request.HttpMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * Reserves an outgoing call of an account to phoneNumber, shown as callFrom and placed from the device number
 * callingFrom; the reply's SwitchboardPhoneNumber is the number the device then dials.
 */
public class CallReservationRequest extends TelephonyRequest {
    private final String accountUid;
    private final String callFrom;
    private final String callingFrom;
    private final String phoneNumber;

    public CallReservationRequest(String accountUid, String callFrom, String callingFrom, String phoneNumber) {
        this.accountUid = accountUid;
        this.callFrom = callFrom;
        this.callingFrom = callingFrom;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("FromPhoneNumber", callFrom);
        params.put("DevicePhoneNumber", callingFrom);
        params.put("ToPhoneNumber", phoneNumber);
        return params;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getURL() {
        return String.format(TelephonyApp.getBaseApi() + "/accounts/%s/callReservations", accountUid);
    }
}
