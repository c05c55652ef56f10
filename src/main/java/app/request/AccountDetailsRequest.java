/*
 * A telephony GET for one account, with the URL built by String.format from the base API and the
 * account id.
 */
package app.request;

import com.landeto.gdm.telephony.TelephonyApp;
import networking.request.HttpMethod;

/**
 * GET of one account's details.
 */
public class AccountDetailsRequest extends TelephonyRequest {

    private final String accountId;

    public AccountDetailsRequest(String accountId) {
        this.accountId = accountId;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getURL() {
        // For account "42" the URL ends in /accounts/42/details.
        return String.format(TelephonyApp.getBaseApi() + "/accounts/%s/details", accountId);
    }
}
