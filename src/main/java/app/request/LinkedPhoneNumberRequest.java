/*
 * Shared base for linked-phone-number requests. It keeps a phone number for subclasses and builds
 * the URL from systemId. Subclasses choose the HTTP method.
 */
package app.request;

import com.landeto.gdm.telephony.TelephonyApp;

import java.util.Locale;

abstract public class LinkedPhoneNumberRequest extends TelephonyRequest {
    protected String phoneNumber;
    private String systemId;

    public LinkedPhoneNumberRequest(String phoneNumber, String systemId) {
        this.phoneNumber = phoneNumber;
    this.systemId = systemId;
    }

    @Override
    public String getURL() {
        // The locale only affects locale-sensitive conversions. These %s arguments are inserted as
        // they are.
        return String.format(Locale.getDefault(), "%s/systems/%s/linkedPhoneNumber", TelephonyApp.getBaseApi(), systemId);
    }
}
