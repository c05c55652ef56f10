/*
 * Completes SMS authentication. It reuses the parent's POST, headers and params, adds the received
 * code, and appends the request id to the authentications URL.
 */
package app.request;

import java.util.Map;

public class SmsCodeVerifyRequest extends AuthenticationRequest {

    private String smsCode;
    private final String requestId;

    /**
     * @param phoneNumber Phone number used to authenticate
     */
    public SmsCodeVerifyRequest(String phoneNumber, String smsCode, String requestId) {
        super(phoneNumber);
        this.smsCode = smsCode;
        this.requestId = requestId;
    }

    @Override
    public Map<String, Object> getParams() {
        // Depends on the parent returning a new mutable map. The result keeps AuthenticationType
        // and PhoneNumber and adds smsCode.
        Map<String, Object> params = super.getParams();
        params.put("smsCode", smsCode);
        return params;
    }

    @Override
    public String getURL() {
        // For example, requestId "abc" gives ".../authentications/abc".
        return super.getURL() + "/" + requestId;
    }
}
