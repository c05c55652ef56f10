/*
 * GETs the feature products of one system, with systemId placed in the path. It sends no params,
 * because getParams is inherited and returns null.
 */
package app.request;

import com.landeto.gdm.telephony.TelephonyApp;
import networking.request.HttpMethod;

public class FeatureProductsRequest extends TelephonyRequest {

    private final String systemId;

    public FeatureProductsRequest(String systemId) {
        this.systemId = systemId;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getURL() {
        return String.format(TelephonyApp.getBaseApi() + "/systems/%s/FeatureProducts", systemId);
    }
}
