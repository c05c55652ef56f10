/*
 * Queues a transfer token request on TokenHeartbeatQueue under the "FETCH_TRANSFER_TOKEN" tag. The
 * caller's callback is wrapped in TransferTokenCallback, which parses the response or builds the
 * error.
 */
package com.landeto.gdm.telephony.core

import android.content.Context
import callback.ResultCallback
import com.landeto.gdm.telephony.networking.request.GetTransferTokenRequest
import com.landeto.gdm.telephony.networking.request.TransferTokenResponse
import app.telephony.TokenHeartbeatQueue

object TransferTokenApiHelper {

    fun fetchTransferToken(context: Context, callback: ResultCallback<TransferTokenResponse>) {

        val requestListener = GetTransferTokenRequest()

        TokenHeartbeatQueue.getInstance().execute(
            context,
            "FETCH_TRANSFER_TOKEN",
            requestListener,
            TransferTokenCallback(callback)
        )
    }
}
