/*
 * POSTs a shopper's email to that shopper's URL. The shopper id goes into the path, and the body
 * carries only the email.
 */
package app.request;

import com.landeto.gdm.telephony.TelephonyApp;
import networking.request.HttpMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * Targets the partner API host (getGodaddyApi), not the base API that the other requests use.
 */
public class ShopperRequest extends TelephonyRequest {

    private String email;
    private String shopperId;

    public ShopperRequest(String email, String shopperId) {
        this.email = email;
        this.shopperId = shopperId;
    }

    @Override
    public Map<String, Object> getParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("email", email);
        return params;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getURL() {
        // shopperId is joined into the format pattern itself, so a '%' inside it is read as a
        // format specifier and can make String.format throw.
        return String.format("%s/shoppers/" + shopperId, TelephonyApp.getGodaddyApi());
    }

    @Override
    public String getContentType() {
        return "application/json; charset=utf-8";
    }
}
