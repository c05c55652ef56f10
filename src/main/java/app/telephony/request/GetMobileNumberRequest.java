/*
 * Builds the GET request for a system's onboarding phone number; only the system id varies, and it
 * goes straight into the path.
 */
package app.telephony.request;

import app.request.TelephonyRequest;
import com.landeto.gdm.telephony.TelephonyApp;
import networking.request.HttpMethod;

/**
 * Fetches the mobile phone number given while setting up (onboarding) the system.
 */
public class GetMobileNumberRequest extends TelephonyRequest {
    private final String systemId;

    public GetMobileNumberRequest(String systemId) {
        this.systemId = systemId;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getURL() {
        // For system id "abc" the path ends in /systems/abc/onboardingPhoneNumber under the app's
        // base API.
        return String.format(TelephonyApp.getBaseApi() + "/systems/%s/onboardingPhoneNumber", systemId);
    }
}
