/*
 * Holds one process-wide instance that refreshes the device phone number. refreshToken looks up
 * the selected account, asks the phone number API for the linked number, and stores the parsed
 * reply in app preferences.
 */
package telephony.media;

import com.landeto.gdm.telephony.core.PhoneNumberApi;
import com.landeto.gdm.telephony.core.AppPreferences;
import com.landeto.gdm.telephony.core.SelectedAccountManager;

import app.account.Account;
import app.api.model.PhoneNumberBody;
import app.contacts2.PhoneUtils;
import networking.request.HttpResponse;
import networking.request.ResponseListener;

public class TokenManager {

    private static TokenManager instance;

    /**
     * Returns null until initialize has run; each initialize call replaces the existing instance.
     */
    public static TokenManager getInstance() {
        return instance;
    }

    public static void initialize() {
        instance = new TokenManager();
    }

    public void refreshToken() {

        Account acct = SelectedAccountManager.getInstance().getSelectedAccount();

        if (acct == null || acct.getPhoneNumber() == null) {
            return;
        }

        String phoneNumber = acct.getPhoneNumber();

        PhoneNumberApi.getInstance().requestLinkedNumber(phoneNumber, new ResponseListener() {
            @Override
            public void onSuccess(HttpResponse httpResponse) {
                // The body is parsed as JSON into PhoneNumberBody, and the stored number is the
                // one from the reply, not the account number sent. Failures are ignored, which
                // leaves the stored number unchanged.
                PhoneNumberBody response = PhoneUtils.gson.fromJson(httpResponse.getBody(), PhoneNumberBody.class);
                AppPreferences.getInstance().setDevicePhoneNumber(response.phoneNumber);
            }

            @Override
            public void onFailure(HttpResponse httpResponse) {

            }
        });
    }

}
