/*
 * Starts SMS authentication for a phone number by POSTing AuthenticationType "Sms" and the number
 * to the authentications endpoint. It implements HttpRequest directly instead of extending
 * TelephonyRequest, so it sets its own app header and JSON content type. SmsCodeVerifyRequest
 * extends it to send the code. DoNotDisturbRequest also uses its static UTF-8 helper.
 */
package app.request;

import com.landeto.gdm.telephony.TelephonyApp;
import networking.request.HttpMethod;
import networking.request.HttpRequest;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AuthenticationRequest implements HttpRequest {

    private String phoneNumber;

    /**
     * @param phoneNumber Phone number used to authenticate
     */
    public AuthenticationRequest(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public static byte[] toUtf8Bytes(String str) {
        // A null str throws NullPointerException.
        return str.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public Map<String, String> getHeaders() {
        // A new map is built on each call, so callers can add entries without affecting later
        // calls.
        Map<String, String> headers = new HashMap<>();
        headers.put("X-GD-App", "smartline-android-4.36.14");
        return headers;
    }

    @Override
    public Map<String, Object> getParams() {

        // Returned as a mutable HashMap. SmsCodeVerifyRequest depends on this when it adds its
        // code.
        HashMap<String, Object> params = new HashMap<>();
        params.put("AuthenticationType", "Sms");
        params.put("PhoneNumber", phoneNumber);

        return params;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getURL() {
        return String.format("%s/authentications", TelephonyApp.getBaseApi());
    }

    @Override
    public String getContentType() {
        return "application/json; charset=utf-8";
    }
}
