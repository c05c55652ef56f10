/*
 * A PUT whose only body parameter, PhoneNumber, is the number held by the parent request.
 */
package app.request;

import networking.request.HttpMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * PUT of the system's linked phone number.
 */
public class LinkedPhoneNumberUpdateRequest extends LinkedPhoneNumberRequest {

    public LinkedPhoneNumberUpdateRequest(String systemId, String phoneNumber) {
        // The parent receives the phone number first and the system id second, the reverse of this
        // constructor's order.
        super(phoneNumber, systemId);
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("PhoneNumber", phoneNumber);
        return params;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.PUT;
    }
}
