/*
 * Sends an SMS from a system with a POST carrying the recipient, the text and a client tag.
 * getHeaders adds a signature header. Its name joins BusinessHoursRequest's key with a label from
 * ErrorCategory.buildLabel, and its value is the DoNotDisturbRequest digest over the system id,
 * text and recipient. Any exception during signing is reported to Crashlytics and printed, and the
 * headers are then returned without the signature.
 */
package app.request;

import com.landeto.gdm.telephony.TelephonyApp;
import com.landeto.gdm.telephony.core.CrashlyticsHelper;
import app.telephony.ErrorCategory;
import networking.request.HttpMethod;

import java.util.HashMap;
import java.util.Map;

public class SmsSendRequest extends TelephonyRequest {

    private String systemId;
    protected String text;
    protected String toPhoneNumber;
    private String clientTag;

    public SmsSendRequest(String systemId, String text, String toPhoneNumber, String clientTag) {
        this.systemId = systemId;
        this.text = text;
        this.toPhoneNumber = toPhoneNumber;
        this.clientTag = clientTag;
    }

    // Adds a signature header computed from the message fields
    @Override
    public Map<String, String> getHeaders() {
        String httpAppHackHeaderKey = ErrorCategory.buildLabel();
        StringBuilder bld = new StringBuilder();

        String text = this.text;
        Map<String,Object> params = this.getParams();
        Map<String,String> headers = super.getHeaders();
        String toPhoneNumber = this.toPhoneNumber;


        // getParams always builds three keys, and HashMap keeps null values, so the size is 3 and
        // the prefix is always appended.
        if(params.size()>0) {
            bld.append(BusinessHoursRequest.getClientHeaderKey());
        }
        // Puts the same app header and value that TelephonyRequest.getHeaders has already added.
        headers.put(TelephonyRequest.HTTP_APP_HEADER_KEY, TelephonyRequest.HTTP_APP_HEADER_VALUE);
        try {
            // A null recipient throws NullPointerException here. The catch below handles it, so no
            // signature header is added. An empty recipient skips the label, and the header name
            // is then only the prefix.
            if (toPhoneNumber.length() > 0) {
                bld.append(httpAppHackHeaderKey);
                getParams();
            }
            // Always true, for the same reason as the size check above, so the signature is
            // computed whenever the recipient check did not throw.
            if (getParams().size() > 0) {
                String httpAppHackValue = DoNotDisturbRequest.computeSha256Signature(systemId,text,toPhoneNumber);
                headers.put(bld.toString(), httpAppHackValue);
            }
        }catch(Exception e){
            // The exception is swallowed after reporting, so sending continues with the headers
            // gathered so far.
            CrashlyticsHelper.getInstance().recordException(e);
            e.printStackTrace();
        }
        return headers;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("ToPhoneNumber", toPhoneNumber);
        params.put("Text", text);
        params.put("ClientTag", clientTag);
        return params;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getURL() {
        return String.format(TelephonyApp.getBaseApi() + "/systems/%s/textMessages/sms", systemId);
    }
}
