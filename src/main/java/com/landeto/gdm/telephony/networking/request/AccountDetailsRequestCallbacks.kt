/*
 * Handles the reply to an account-details HTTP request. Failures are only logged. On success the
 * body is logged and parsed with the shared Gson into AccountDetailsApiEntity, and that one object
 * is passed to brazeHelper for user attributes and then to the SelectedAccountManager singleton.
 */
package com.landeto.gdm.telephony.networking.request

import com.landeto.gdm.telephony.core.BrazeHelper
import com.landeto.gdm.telephony.core.SelectedAccountManager
import com.landeto.gdm.telephony.entity.AccountDetailsApiEntity
import com.newrelic.agent.android.instrumentation.Instrumented
import log.Logger2
import networking.request.HttpResponse
import networking.request.ResponseListener
import app.contacts2.PhoneUtils

@Instrumented
class AccountDetailsRequestCallbacks(
    private val brazeHelper: BrazeHelper, private val logger: Logger2
) : ResponseListener {

    override fun onFailure(response: HttpResponse) {
        logger.info("onFailure response: ${response.body}")
    }

    override fun onSuccess(response: HttpResponse) {
        logger.info("AccountDetailsRequestCallbacks on Success response: ${response.body}")

        // If Gson returns null, none of the three updates below run and only the log line remains.
        PhoneUtils.gson.fromJson(response.body, AccountDetailsApiEntity::class.java)
            ?.let { accountDetails ->
                brazeHelper.setWMUserAttributes(accountDetails)
                SelectedAccountManager.getInstance().applyReadonly(accountDetails)
                SelectedAccountManager.getInstance().applyOnBoardingStatus(accountDetails)
            }
    }
}
