/*
 * GETs the available number inventory, with areaCode and count filled into the npa and count query
 * parameters.
 */
package app.request;

import com.landeto.gdm.telephony.TelephonyApp;
import networking.request.HttpMethod;

public class InventoryRequest extends TelephonyRequest {
    private String areaCode;
    private int count;

    public InventoryRequest(String areaCode, int count) {
        this.areaCode = areaCode;
        this.count = count;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getURL() {
        // count is formatted as decimal text. For example, areaCode "212" with count 5 gives
        // ".../inventory?npa=212&count=5".
        return String.format(TelephonyApp.getBaseApi() + "/inventory?npa=%s&count=%s", areaCode, count);
    }
}
