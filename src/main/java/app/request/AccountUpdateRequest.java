/*
 * POSTs an account update to the URL for accountId, with the default phone number and the
 * auto-renewal flag as params. As a MetricsSource it reports a count of 0, a ratio of 1 and a
 * limit of 60,000.
 */
package app.request;

import com.landeto.gdm.telephony.TelephonyApp;
import networking.request.HttpMethod;
import networking.request.MetricsSource;

import java.util.HashMap;
import java.util.Map;

public class AccountUpdateRequest extends TelephonyRequest implements MetricsSource {

    private String accountId;
    private String defaultPhoneNumber;
    private boolean autoRenewal;

    public AccountUpdateRequest(String accountId, String defaultPhoneNumber, boolean autoRenewal)
    {
        this.accountId = accountId;
        this.defaultPhoneNumber = defaultPhoneNumber;
        this.autoRenewal = autoRenewal;
    }

    @Override
    public Map<String, Object> getParams() {
        // accountId appears only in the URL. The params carry just these two keys, and autoRenewal
        // is boxed as a Boolean.
        Map<String, Object> params = new HashMap<>();
        params.put("DefaultPhoneNumber", defaultPhoneNumber);
        params.put("TurnAutoRenewalOn", autoRenewal);
        return params;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getURL() {
        return String.format(TelephonyApp.getBaseApi() + "/accounts/%s", accountId);
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public float getRatio() {
        return 1f;
    }

    @Override
    public int getLimit() {
        // 60,000, written as 1000 * 60. PurchaseRequest uses half of this.
        return 1000 * 60;
    }
}
