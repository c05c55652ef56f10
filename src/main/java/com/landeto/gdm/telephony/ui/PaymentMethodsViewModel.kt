/*
 * Loads the selected account's details, turns them into payment instruments exposed as LiveData
 * together with an empty-list flag, and saves a chosen payment method on the server. Both requests
 * go through TokenHeartbeatQueue and finish in callbacks. Results therefore arrive through
 * postValue or the launchActivity callback, not as return values. Because LiveData replays its
 * latest value, observers get the loaded list whether they subscribe before or after the load
 * finishes.
 */
package com.landeto.gdm.telephony.ui

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.contacts2.PhoneUtils
import app.request.AccountDetailsRequest
import app.request.SavePaymentMethodRequest
import app.telephony.TokenHeartbeatQueue
import com.landeto.gdm.telephony.core.PaymentInstrument
import com.landeto.gdm.telephony.core.SelectedAccountManager
import com.landeto.gdm.telephony.entity.AccountDetailsApiEntity
import log.Logger2
import log.Logs
import networking.request.HttpResponse
import networking.request.ResponseListener

class PaymentMethodsViewModel : ViewModel() {

    /**
     * Stays unset until the first successful load, so observers receive nothing when the request
     * fails.
     */
    private val paymentMethodsData = MutableLiveData<List<PaymentInstrument>>()
    /**
     * True when the loaded list is empty; it is posted right after the list so the two describe
     * the same response.
     */
    private val emptyStateData = MutableLiveData<Boolean>()

    private val logger: Logger2 = Logs.getLogger(PaymentMethodsViewModel::class.java)

    fun loadAccountDetails(context: Context) {
        val accountUid = SelectedAccountManager.getInstance().getSelectedAccount().uid
        TokenHeartbeatQueue.getInstance().execute(
            context, "ACCOUNT_DETAILS", AccountDetailsRequest(accountUid),
            object : ResponseListener {
                override fun onFailure(response: HttpResponse) {
                    logger.info("onFailure response: ${response.getBody()}")
                }

                override fun onSuccess(response: HttpResponse) {
                    try {
                        logger.info("onSuccess response: ${response.getBody()}")
                        val accountDetails = PhoneUtils.gson.fromJson(response.getBody(), AccountDetailsApiEntity::class.java)
                        // A null parse result, such as Gson returns for an empty body, falls back
                        // to an empty list, which makes the empty state true.
                        val paymentProfiles = accountDetails?.let {
                            SelectedAccountManager.getInstance().getPaymentProfiles(it)
                        } ?: listOf()

                        SelectedAccountManager.getInstance().applyAccountFlags(accountDetails)

                        // postValue, unlike setValue, may be called from a background thread, so
                        // this works on whatever thread the callback runs.
                        paymentMethodsData.postValue(paymentProfiles)
                        emptyStateData.postValue(paymentProfiles.isEmpty())
                    } catch (e: Exception) {
                        // Any exception is only logged, so neither LiveData is updated and
                        // observers keep the previous values.
                        logger.error("onSuccess exception: ${e.message}")
                    }
                }
            }
        )
    }

    /**
     * Exposes the list as read-only LiveData, so only this ViewModel can post to it.
     */
    fun getPaymentMethods(): LiveData<List<PaymentInstrument>> {
        return paymentMethodsData
    }

    fun getEmptyState(): LiveData<Boolean> {
        return emptyStateData
    }

    /**
     * The account uid comes from the caller here, whereas loadAccountDetails reads it from
     * SelectedAccountManager.
     */
    fun savePaymentMethod(context: Context, selectedPaymentUri: String, phoneNumber: String, accountUid: String, launchActivity: (Boolean) -> Unit) {
        val savePaymentMethodRequest = SavePaymentMethodRequest(selectedPaymentUri, phoneNumber, accountUid)
        // The caller is told the outcome: true once the server saved the method, false on failure.
        TokenHeartbeatQueue.getInstance().execute(context, "SAVE_PAYMENT_METHOD", savePaymentMethodRequest, object : ResponseListener {
            override fun onFailure(response: HttpResponse) {
                logger.info("SavePaymentMethodRequest on Failure: ${response.getBody()}")
                launchActivity(false)
            }

            override fun onSuccess(response: HttpResponse) {
                logger.info("SavePaymentMethodRequest on Success: ${response.getBody()}")
                launchActivity(true)
            }
        })
    }
}
