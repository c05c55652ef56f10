/*
 * Acknowledges that an incoming-call push arrived by POSTing a JSON body built in getBody. The
 * body always holds the UTC receive time. When the push's data map is present, it also holds an
 * IncomingCallPushInfo object copied from four of the map's entries. With a null map only the time
 * is sent, and a warning is logged.
 */
package app.request;

import com.landeto.gdm.telephony.TelephonyApp;
import networking.request.BodyStringRequest;
import networking.request.HttpMethod;
import log.Logger2;
import log.Logs;
import app.util2.DateUtils;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.Map;

public class IncomingCallAcknowledgeRequest extends TelephonyRequest implements BodyStringRequest {
    private static Logger2 logger = Logs.getLogger(IncomingCallAcknowledgeRequest.class);
    private String systemId;

    private Date receiveDate;
    private Map<String, String> dataMap;

    public IncomingCallAcknowledgeRequest(String systemId, Date receiveDate, Map<String, String> dataMap) {
        this.systemId = systemId;

        this.receiveDate = receiveDate;
        this.dataMap = dataMap;
    }

    @Override
    public String getBody() {
        // The Date captured at construction is formatted each time the body is built, not when the
        // request is created.
        String utcDate = DateUtils.formatUtc(receiveDate);
        JsonObject json = new JsonObject();
        json.addProperty("PushReceiveDateTimeUtc", utcDate);
        JsonObject incomingCallPush = new JsonObject();
        if (dataMap != null) {
            // The map key is "PushID" but the JSON property is "PushId"; they differ in case. A
            // missing key gives null, which Gson stores as a JSON null property instead of leaving
            // it out.
            incomingCallPush.addProperty("PushId", dataMap.get("PushID"));
            incomingCallPush.addProperty("FromPhoneNumber", dataMap.get("FromPhoneNumber"));
            incomingCallPush.addProperty("ToPhoneNumber", dataMap.get("ToPhoneNumber"));
            incomingCallPush.addProperty("PushCreateDateTimeUtc", dataMap.get("PushCreateDateTimeUtc"));
            // The nested object is attached only in this branch. Otherwise the body is just
            // {"PushReceiveDateTimeUtc": ...}.
            json.add("IncomingCallPushInfo", incomingCallPush);
        } else {
            logger.warn("dataMap is null, server wont receive acknowledgment");
        }

        return json.toString();
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getURL() {
        return String.format("%s/systems/%s/pushNotifications/incomingCallInfo/acknowledge", TelephonyApp.getBaseApi(), systemId);
    }
}
