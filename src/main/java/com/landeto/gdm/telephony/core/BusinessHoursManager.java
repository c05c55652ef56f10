/*
 * Keeps one shared manager that turns business-hours JSON into a ScheduleConfig and sends new
 * business hours for the selected account through TokenHeartbeatQueue. init must run before
 * getInstance returns anything but null. The constructor keeps the context only weakly, and
 * updateBusinessHours reads it back to build the error text and to run the request. Update results
 * arrive later through a ResultCallback: true on success, or an ApiErrorResponse on failure.
 */
package com.landeto.gdm.telephony.core;

import android.content.Context;

import app.account.Account;
import app.account.ScheduleConfig;
import app.api.model.ApiErrorResponse;
import app.contacts2.PhoneUtils;
import app.request.BusinessHoursRequest;
import app.telephony.TokenHeartbeatQueue;
import com.landeto.gdm.smartline.R;
import com.google.gson.JsonSyntaxException;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import log.Logger2;
import log.Logs;
import callback.ResultCallback;
import networking.request.HttpResponse;
import networking.request.ResponseListener;

import java.lang.ref.WeakReference;

@Instrumented
public class BusinessHoursManager {

    private static final Object getBusinessHoursTag = "req_get_business_hours";
    /**
     * Tag passed to the queue with each business-hours update request.
     */
    private static final Object putBusinessHoursTag = "req_put_business_hours";

    /**
     * Held weakly so the manager does not keep the context alive by itself.
     */
    private static WeakReference<Context> contextRef;

    private static BusinessHoursManager instance;

    private static Logger2 LOG = Logs.getLogger(BusinessHoursManager.class);

    /**
     * Returns null until init has been called, and each later init replaces the instance.
     */
    public static BusinessHoursManager getInstance() {
        return BusinessHoursManager.instance;
    }

    public static void init(Context context) {
        BusinessHoursManager.instance = new BusinessHoursManager(context);
    }

    private BusinessHoursManager(Context context) {
        this.contextRef = new WeakReference<Context>(context);
    }

    /**
     * Returns null when the JSON is malformed, because the JsonSyntaxException is caught and only
     * logged.
     */
    public ScheduleConfig parseBusinessHours(String json)
    {
        LOG.verbose("parsing business hours " + json);
        ScheduleConfig state = null;
        try {
            state = GsonInstrumentation.fromJson(PhoneUtils.gson, json, ScheduleConfig.class);
        } catch (JsonSyntaxException e) {
            LOG.verbose("exception in parsing business hours " + e);
        }
        return state;
    }

    /**
     * Sends the businessHours string unchanged, paired with the selected account's phone number.
     * With no selected account it only logs a warning, and the callback is never called.
     */
    public void updateBusinessHours(String businessHours, final ResultCallback<Boolean> callback) {

        Context context = contextRef.get();

        Account account = SelectedAccountManager.getInstance().getSelectedAccount();
        if (account != null) {

            BusinessHoursRequest putRequest = new BusinessHoursRequest(account.getPhoneNumber(), businessHours);

            ResponseListener responseListener = new ResponseListener() {
                // Resolved once, when the listener is built, and used as the fallback text for the
                // ApiErrorResponse on failure.
                String errorMessage = context.getString(R.string.settings_put_error_message);

                @Override
                public void onFailure(HttpResponse httpResponse) {
                    LOG.debug("onFailure updateBusinessHours response: " + httpResponse.getBody());
                    // The callback is optional; without one, the outcome is only logged.
                    if (callback != null) {
                        callback.onError(ApiErrorResponse.fromResponse(httpResponse, errorMessage));
                    }
                }

                @Override
                public void onSuccess(HttpResponse httpResponse) {
                    LOG.verbose("onSuccess updateBusinessHours response: " + httpResponse.getBody());
                    LOG.verbose("onSuccess updateBusinessHours statusCode: " + httpResponse.getStatusCode());
                    if (callback != null) {
                        callback.onSuccess(true);
                    }
                }
            };

            TokenHeartbeatQueue.getInstance().execute(context, putBusinessHoursTag, putRequest, responseListener);
        } else {
            LOG.warn("Missing account for business hours preference");
        }
    }
}
