/*
 * Writes user profile attributes to the current Braze user. setUser switches which user
 * Braze.currentUser returns, so call it before the attribute setters. setSmartlineUserAttributes
 * does its work on a new thread and returns at once. It writes the customer id, the phone number
 * count and, when an account is given, the subscription fields. When the account has a uid, it
 * also queues an account details request on TokenHeartbeatQueue, handing this helper to the
 * callbacks. setWMUserAttributes writes two attributes from account details on the caller's
 * thread.
 */
package com.landeto.gdm.telephony.core

import app.account.Account
import com.braze.Braze
import com.landeto.gdm.telephony.TelephonyApp
import com.landeto.gdm.telephony.entity.AccountDetailsApiEntity
import com.landeto.gdm.telephony.networking.request.AccountDetailsRequestCallbacks
import log.Logger2
import app.telephony.TokenHeartbeatQueue
import app.request.AccountDetailsRequest

/**
 * This class is used to set Braze user attributes
 */
class BrazeHelper(
    private val braze: Braze,
    private val logger: Logger2
) {

    /**
     * Changes the current Braze user
     * @param customerId used to identify the user
     */
    fun setUser(customerId: String) {
        braze.changeUser(customerId)
    }

    /**
     * This method sets the SL user attributes in braze SDK
     * @param customerId user id
     * @param account account details object
     * @param phoneNumbers user phone numbers as string list
     */
    fun setSmartlineUserAttributes(customerId: String?, account: Account?, phoneNumbers: List<String>) {
        // Every write below happens off the caller's thread, and nothing here waits for it to
        // finish.
        val attrRunnable = Thread {
            logger.info("BRAZE - Started setting user attributes")
            val brazeUser = braze.currentUser
            // With no current Braze user, all attribute writes are skipped but the account details
            // request is still queued.
            if (brazeUser != null) {
                // A null customer id is stored as an empty string rather than skipped.
                brazeUser.setCustomUserAttribute(CUSTOMER_ID, customerId ?: "")
                brazeUser.setCustomUserAttribute(NUMBERS_COUNT, phoneNumbers.size)
                if (account != null) {
                    brazeUser.setCustomUserAttribute(SUBSCRIPTION_TERM, account.subscriptionTerm ?: "")
                    brazeUser.setCustomUserAttribute(SUBSCRIPTION_TOLL_FREE, account.isTollFree)
                    brazeUser.setCustomUserAttribute(
                        SUBSCRIPTION_PRICE,
                        if (account.subscriptionDisplayPrice != null) {
                            // The price is stored as text, for example 9.99 becomes "9.99"; a null
                            // price becomes "".
                            java.lang.Double.toString(account.subscriptionDisplayPrice!!)
                        } else {
                            ""
                        }
                    )
                    brazeUser.setCustomUserAttribute(
                        SUBSCRIPTION_CHANNEL,
                        if (account.subscriptionStore != null) account.subscriptionStore.toString() else ""
                    )
                    brazeUser.setCustomUserAttribute(FREE_TRIAL, account.inFreeTrial)
                    brazeUser.setCustomUserAttribute(
                        RENEWAL_DATE,
                        if (account.subscriptionNextPaymentDate != null) {
                            account.subscriptionNextPaymentDate.toString()
                        } else {
                            ""
                        }
                    )
                    brazeUser.setCustomUserAttribute(
                        EXPIRED_DATE,
                        if (account.subscriptionFreeTrialExpireDate != null) {
                            account.subscriptionFreeTrialExpireDate.toString()
                        } else {
                            ""
                        }
                    )
                }

                logger.info("BRAZE - Finished setting user attributes")
            }

            // calling Account details api only if uid present in account
            if (account?.uid != null) {
                logger.info("BRAZE - selected account not null, getting account details")
                // The response goes to AccountDetailsRequestCallbacks, which receives this helper
                // and the logger.
                TokenHeartbeatQueue.getInstance().execute(
                    TelephonyApp.getAppContext(),
                    "ACCOUNT_DETAILS",
                    AccountDetailsRequest(account.uid!!),
                    AccountDetailsRequestCallbacks(this, logger)
                )
            }
        }
        // Starts the thread; attributes land in Braze some time after this method returns.
        attrRunnable.start()
    }

    /**
     * Writes nothing, though it still logs start and finish, when Braze has no current user.
     */
    fun setWMUserAttributes(accountDetails: AccountDetailsApiEntity) {
        logger.info("BRAZE - started setting account details attributes")
        val brazeUser = braze.currentUser
        if (brazeUser != null) {
            brazeUser.setCustomUserAttribute(WM_ACTIVATED_NUMBERS_COUNT, accountDetails.getTotalActivatedNumbers())
            brazeUser.setCustomUserAttribute(WM_SUBSCRIPTION_PLANS, accountDetails.getAllSubscriptionPlans())
        }
        logger.info("BRAZE - finished setting account details attributes")
    }

    /**
     * These strings are the Braze attribute keys; renaming one writes to a different attribute.
     */
    companion object {

        // user profile attributes
        const val CUSTOMER_ID = "sl_customer_id"
        const val NUMBERS_COUNT = "sl_numbers_count"
        const val SUBSCRIPTION_TERM = "sl_subscription_term"
        const val SUBSCRIPTION_TOLL_FREE = "sl_isTollFree"
        const val SUBSCRIPTION_CHANNEL = "sl_subscription_channel"
        const val SUBSCRIPTION_PRICE = "sl_subscription_price"
        const val FREE_TRIAL = "sl_inFreeTrial"
        const val RENEWAL_DATE = "sl_next_renewal_date"
        const val EXPIRED_DATE = "sl_free_trial_expiry_date"

        const val WM_ACTIVATED_NUMBERS_COUNT = "sl_number_of_activated_phone_numbers"
        const val WM_SUBSCRIPTION_PLANS = "sl_subscription_plans"

    }
}
