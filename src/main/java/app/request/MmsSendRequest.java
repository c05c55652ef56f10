/*
 * Sends an MMS from a system with a POST. The params carry the recipient, the text, a list of
 * media ids and a client tag. Unlike SmsSendRequest, it adds no signature header; only the
 * inherited headers are sent.
 */
package app.request;

import com.landeto.gdm.telephony.TelephonyApp;
import networking.request.HttpMethod;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MmsSendRequest extends TelephonyRequest {
    private String systemId;
    protected String text;
    protected String toPhoneNumber;
    private List<String> mediaIds;
    private String clientTag;

    public MmsSendRequest(String systemId, String text, String toPhoneNumber, List<String> mediaIds, String clientTag) {
        this.systemId = systemId;
        this.text = text;
        this.toPhoneNumber = toPhoneNumber;
        this.mediaIds = mediaIds;
        this.clientTag = clientTag;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("ToPhoneNumber", toPhoneNumber);
        params.put("Text", text);
        // The list is stored in the map by reference, not copied. A null list is stored as a null
        // value.
        params.put("MediaIds", mediaIds);
        params.put("ClientTag", clientTag);
        return params;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getURL() {
        return String.format(TelephonyApp.getBaseApi() + "/systems/%s/textMessages/mms", systemId);
    }
}
