/*
 * Sends the user's do-not-disturb setting to the server for the selected account and reports the
 * outcome through an optional callback. initialize stores the context as a weak reference in a
 * static field. setDoNotDisturb reads that context back both to look up its error message and to
 * queue the request on TokenHeartbeatQueue. getInstance returns null until initialize runs.
 */
package com.landeto.gdm.telephony.core;

import android.content.Context;

import com.landeto.gdm.smartline.R;
import com.newrelic.agent.android.instrumentation.Instrumented;

import callback.ResultCallback;
import log.Logger2;
import log.LoggerFactory;
import app.api.model.ApiErrorResponse;
import networking.request.HttpResponse;
import networking.request.ResponseListener;
import app.telephony.TokenHeartbeatQueue;
import app.request.DoNotDisturbRequest;

import java.lang.ref.WeakReference;

@Instrumented
public class DoNotDisturbManager {
    private static DoNotDisturbManager instance;
    /**
     * The field is static, so each initialize overwrites the context for every use.
     */
    private static WeakReference<Context> contextRef;
    private static Logger2 log = LoggerFactory.getLogger(DoNotDisturbManager.class);

    private DoNotDisturbManager(Context context) {
        DoNotDisturbManager.contextRef = new WeakReference<>(context);
    }

    public static DoNotDisturbManager getInstance() {
        return instance;
    }

    public static void initialize(Context context) {
        instance = new DoNotDisturbManager(context);
    }

    /**
     * Needs a selected account, because its uid is read without a null check; callback may be
     * null. On success the callback gets the requested value back, since the response body is not
     * read.
     */
    public void setDoNotDisturb(boolean doNotDisturb, final ResultCallback<Boolean> callback) {

        Context context = contextRef.get();

        ResponseListener callbacks = new ResponseListener() {

            final String errorMessage;

            {
                // The message is resolved when the listener is created, before the request is
                // sent, so the failure path does not need the context later.
                errorMessage = context.getString(R.string.settings_fetch_error_message);
            }

            @Override
            public void onSuccess(HttpResponse response) {
                log.verbose("PostDoNotDisturbRequest, success");
                if (callback != null) {
                    callback.onSuccess(doNotDisturb);
                }
            }

            @Override
            public void onFailure(HttpResponse response) {
                log.error("Error making PostDoNotDisturbRequest: " + response.getBody() + " status: " + response.getStatusCode());
                if (callback != null) {
                    callback.onFailure(ApiErrorResponse.fromResponse(response, errorMessage));
                }
            }
        };

        DoNotDisturbRequest request = new DoNotDisturbRequest(
                SelectedAccountManager.getInstance().getSelectedAccount().getUid(), doNotDisturb);

        TokenHeartbeatQueue
                .getInstance()
                .execute(context, "TAG_POST_DO_NOT_DISTURB", request, callbacks);
    }
}
