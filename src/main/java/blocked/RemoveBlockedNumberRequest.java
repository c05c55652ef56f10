/*
 * Sends a DELETE for one number, naming the number in the path; no body params are built.
 */
package blocked;

import android.net.Uri;

import app.request.TelephonyRequest;
import com.landeto.gdm.telephony.TelephonyApp;
import networking.request.HttpMethod;

/**
 * Removes one number from the blocked numbers of a system.
 */
public class RemoveBlockedNumberRequest extends TelephonyRequest {
    private final String systemId;
    private final String phoneNumber;

    public RemoveBlockedNumberRequest(String systemId, String phoneNumber) {
        this.systemId = systemId;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.DELETE;
    }

    @Override
    public String getURL() {
        // Uri.encode escapes the number so characters such as + or a space don't break the path;
        // for example "+1 555" becomes "%2B1%20555".
        return String.format(TelephonyApp.getBaseApi() + "/systems/%s/blockedNumbers/%s", systemId, Uri.encode(phoneNumber));
    }
}
