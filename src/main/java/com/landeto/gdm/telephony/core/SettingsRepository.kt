/*
 * Sends settings requests through TokenHeartbeatQueue and turns the raw HTTP replies into
 * ResultCallback results. fetchAllSettings reads the selected phone number and fails at once when
 * there is none, while setSpamFilter takes the number as an argument. Each request carries a
 * string tag and a private listener. The fetch listener parses JSON and keeps the raw body, while
 * the spam-filter listener reports success with no payload.
 */
package com.landeto.gdm.telephony.core

import android.content.Context
import app.api.model.ApiErrorResponse
import app.api.model.SettingsResponse
import callback.ResultCallback
import com.newrelic.agent.android.instrumentation.GsonInstrumentation
import com.newrelic.agent.android.instrumentation.Instrumented
import networking.request.HttpResponse
import networking.request.ResponseListener
import app.telephony.TokenHeartbeatQueue
import request.FetchAllSettingsRequest
import request.SetSpamFilterRequest
import app.contacts2.PhoneUtils

object SettingsRepository {

    fun fetchAllSettings(context: Context, callback: ResultCallback<SettingsResponse>) {
        val selectedPhoneNumber = SelectedAccountManager.getInstance()
            .getSelectedPhoneNumber()
        // The failure is delivered synchronously on the caller's thread, and no request is queued.
        if (selectedPhoneNumber == null) {
            callback.onFailure(ApiErrorResponse.emptyResponse("No selected phone number"))
            return
        }
        val request = FetchAllSettingsRequest(selectedPhoneNumber)
        TokenHeartbeatQueue.getInstance()
            .execute(context, "FETCH_ALL_SETTINGS", request, FetchSettingsCallback(callback))
    }

    fun setSpamFilter(
        context: Context,
        spamFilter: Boolean,
        systemNumber: String,
        callback: ResultCallback<Void?>,
    ) {
        val request = SetSpamFilterRequest(systemNumber, spamFilter)
        TokenHeartbeatQueue.getInstance().execute(
            context,
            "SET_SPAM_FILTER_SETTING",
            request,
            SetSpamFilterCallback(callback)
        )
    }

    @Instrumented
    private class FetchSettingsCallback(private val callback: ResultCallback<SettingsResponse>) :
        ResponseListener {

        override fun onFailure(response: HttpResponse) {
            callback.onFailure(ApiErrorResponse.fromResponse(response, null))
        }

        override fun onSuccess(response: HttpResponse) {
            try {
                val mGson = PhoneUtils.gson
                // The New Relic Gson wrapper performs the parse.
                val settingsResponse =
                    GsonInstrumentation.fromJson(
                        mGson,
                        response.body,
                        SettingsResponse::class.java
                    )
                // Stores the unparsed body on the result next to the parsed fields.
                settingsResponse.setRawBody(response.body)
                callback.onSuccess(settingsResponse)
            } catch (e: Exception) {
                callback.onFailure(ApiErrorResponse.unknownStatus(e.toString()))
            }

        }
    }

    private class SetSpamFilterCallback(private val callback: ResultCallback<Void?>) :
        ResponseListener {

        override fun onFailure(response: HttpResponse?) {
            callback.onFailure(ApiErrorResponse.fromResponse(response, null))
        }

        override fun onSuccess(response: HttpResponse?) {
            // The result type is Void?, so success always carries null.
            callback.onSuccess(null)
        }

    }

}
