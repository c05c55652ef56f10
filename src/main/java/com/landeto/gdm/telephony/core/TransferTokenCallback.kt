/*
 * Adapts a raw HTTP ResponseListener to a typed ResultCallback for transfer tokens. Failures
 * become an ApiErrorResponse, and successes parse the body with Gson.
 */
package com.landeto.gdm.telephony.core

import app.api.model.ApiErrorResponse
import callback.ResultCallback
import com.landeto.gdm.telephony.networking.request.TransferTokenResponse
import com.google.gson.Gson
import com.newrelic.agent.android.instrumentation.GsonInstrumentation
import com.newrelic.agent.android.instrumentation.Instrumented
import networking.request.HttpResponse
import networking.request.ResponseListener

@Instrumented
internal class TransferTokenCallback(private val callback: ResultCallback<TransferTokenResponse>) : ResponseListener {

    override fun onFailure(response: HttpResponse?) {
        // The response may be null here; it is passed through to fromResponse unchanged.
        val error = ApiErrorResponse.fromResponse(response, null)
        callback.onError(error)
    }

    override fun onSuccess(response: HttpResponse?) {
        // A null body gives a null result; malformed JSON throws from Gson and onSuccess is never
        // called.
        val resp = GsonInstrumentation.fromJson(Gson(), response?.body, TransferTokenResponse::class.java)
        callback.onSuccess(resp)
    }
}
