/*
 * PUTs a string supplied by the caller, unchanged, as the raw body to a system's business-hours
 * URL. Its static getClientHeaderKey also supplies the prefix of the signature header name that
 * SmsSendRequest builds.
 */
package app.request;

import com.landeto.gdm.telephony.TelephonyApp;
import networking.request.HttpMethod;
import networking.request.BodyStringRequest;

public class BusinessHoursRequest extends TelephonyRequest implements BodyStringRequest {

    String systemId;
    String value;

    public BusinessHoursRequest(String systemId, String value) {
        this.systemId = systemId;
        this.value = value;
    }

    @Override
    public String getBody() {
        return value;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.PUT;
    }

    @Override
    public String getURL() {
        return String.format(TelephonyApp.getBaseApi() + "/systems/%s/businessHours", systemId);
    }

    /**
     * SmsSendRequest uses this as the first part of its signature header name.
     */
    public static final String getClientHeaderKey() {
        return "X-GD";
    }

}
