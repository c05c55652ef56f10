/*
 * GETs the account list from the base API with showAllAccounts=true. There are no params, because
 * the inherited getParams returns null.
 */
package app.request;

import com.landeto.gdm.telephony.TelephonyApp;
import networking.request.HttpMethod;

public class AccountsRequest extends TelephonyRequest {

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getURL() {
        return TelephonyApp.getBaseApi() + "/accounts?showAllAccounts=true";
    }
}
