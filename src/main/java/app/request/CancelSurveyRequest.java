/*
 * POSTs one account's cancel-survey answer to /accounts/{accountId}/cancelSurvey under the base
 * API, with the answer in three body parameters.
 */
package app.request;

import com.landeto.gdm.telephony.TelephonyApp;
import networking.request.HttpMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * POST of the answer to the cancel survey: the chosen option's index and text, and the free text.
 */
public class CancelSurveyRequest extends TelephonyRequest {

    private final String accountId;
    private final int option;
    private final String text;
    private final String response;

    public CancelSurveyRequest(String accountId, int option, String text, String response) {
        this.accountId = accountId;
        this.option = option;
        this.text = text;
        this.response = response;
    }

    @Override
    public Map<String, Object> getParams() {
        // Option holds the index as an Integer, OptionText holds the option's label and Response
        // holds the free text. The account id appears only in the URL.
        Map<String, Object> params = new HashMap<>();
        params.put("Option", option);
        params.put("OptionText", text);
        params.put("Response", response);
        return params;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getURL() {
        return String.format(TelephonyApp.getBaseApi() + "/accounts/%s/cancelSurvey", accountId);
    }
}
