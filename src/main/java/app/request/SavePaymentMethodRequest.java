/*
 * POSTs the chosen payment method to /accounts/{accountUid}/paymentMethod under the base API. The
 * body carries PaymentMethodUri and PhoneNumber, and the account uid appears only in the URL.
 */
package app.request;

import com.landeto.gdm.telephony.TelephonyApp;
import networking.request.HttpMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * POST of the payment method chosen for an account and its phone number.
 */
public class SavePaymentMethodRequest extends TelephonyRequest {

    private final String paymentUri;
    private final String phoneNumber;
    private final String accountUid;

    /**
     * The argument order is payment URI, phone number, then account uid. All three are Strings, so
     * swapping them is not caught at compile time.
     */
    public SavePaymentMethodRequest(String paymentUri, String phoneNumber, String accountUid) {
        this.paymentUri = paymentUri;
        this.phoneNumber = phoneNumber;
        this.accountUid = accountUid;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("PaymentMethodUri", paymentUri);
        params.put("PhoneNumber", phoneNumber);
        return params;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getURL() {
        return String.format(TelephonyApp.getBaseApi() + "/accounts/%s/paymentMethod", accountUid);
    }
}
