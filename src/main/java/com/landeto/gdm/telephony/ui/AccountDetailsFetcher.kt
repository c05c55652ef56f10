/*
 * Requests details for the currently selected account through TokenHeartbeatQueue and, on success,
 * parses the JSON body into AccountDetailsApiEntity and passes it to
 * SelectedAccountManager.applyAccountFlags. The account uid is read when fetchAccountDetails is
 * called, so the request targets whichever account is selected at that moment. Failures and
 * exceptions are only logged, so the caller gets no result or error signal.
 */
package com.landeto.gdm.telephony.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import app.contacts2.PhoneUtils
import app.request.AccountDetailsRequest
import app.telephony.TokenHeartbeatQueue
import com.landeto.gdm.telephony.core.SelectedAccountManager
import com.landeto.gdm.telephony.entity.AccountDetailsApiEntity
import log.Logger2
import log.Logs
import networking.request.HttpResponse
import networking.request.ResponseListener

class AccountDetailsFetcher : ViewModel() {

    private val logger: Logger2 = Logs.getLogger(PaymentMethodsViewModel::class.java)

    fun fetchAccountDetails(context: Context) {
        val accountUid = SelectedAccountManager.getInstance()
            .getSelectedAccount().uid
        TokenHeartbeatQueue.getInstance().execute(context, "ACCOUNT_DETAILS",
            AccountDetailsRequest(accountUid), object : ResponseListener {

                override fun onFailure(response: HttpResponse) {
                    logger.info("onFailure response: ${response.getBody()}")
                }

                override fun onSuccess(response: HttpResponse) {
                    // Parsing and flag application share one try, so a malformed body or a failure
                    // inside applyAccountFlags is logged and leaves the account flags unchanged.
                    try {
                        logger.info("onSuccess response: ${response.getBody()}")
                        val accountDetails = PhoneUtils.gson.fromJson(
                            response.getBody(), AccountDetailsApiEntity::class.java
                        )
                        SelectedAccountManager.getInstance()
                            .applyAccountFlags(accountDetails)
                    } catch (e: Exception) {
                        logger.error("onSuccess exception: ${e.message}")
                    }
                }

            })
    }
}
