/*
 * Registers a store subscription purchase by POSTing to the accounts endpoint. The params carry
 * the store name, the purchase's first product id, its purchase token and, when one is selected in
 * SessionState, a phone number. As a MetricsSource it reports a count of 0, a ratio of 1 and a
 * limit of 30,000.
 */
package app.request;

import com.android.billingclient.api.Purchase;
import com.landeto.gdm.telephony.TelephonyApp;
import com.landeto.gdm.telephony.core.SessionState;
import networking.request.HttpMethod;
import networking.request.MetricsSource;
import numberpicker.NumberPickerItem;

import java.util.HashMap;
import java.util.Map;

public class PurchaseRequest extends TelephonyRequest implements MetricsSource {

    private final Purchase purchase;

    public PurchaseRequest(Purchase purchase) {
        this.purchase = purchase;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("Store", "GooglePlayStore");
        // Only element 0 of the list from purchase.getSkus() is sent. An empty list throws
        // IndexOutOfBoundsException.
        params.put("SubscriptionProductId", purchase.getSkus().get(0));
        params.put("ReceiptToken", purchase.getPurchaseToken());

        // Read from the singleton when getParams runs, so the number sent is whatever is selected
        // at that moment.
        NumberPickerItem phoneNumber = SessionState.getInstance().getSelected();

        // When nothing is selected, the PhoneNumber key is left out entirely instead of being sent
        // as null.
        if (phoneNumber != null) {
            params.put("PhoneNumber", phoneNumber.getPhoneNumber());
        }

        return params;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getURL() {
        return String.format("%s/accounts", TelephonyApp.getBaseApi());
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
        // 30,000, half the 60,000 limit of AccountUpdateRequest.
        return 1000 * 30;
    }
}
