/*
 * Runs the purchase-and-setup flow for a selected phone number: the constructor reads the
 * selection from SessionState, copies display text from an OfferingContent and registers itself
 * with BillingManager. Billing callbacks move stepState to IAP when subscriptions are supported,
 * and a bought purchase is saved, acknowledged if needed and submitted through
 * TokenHeartbeatQueue, with up to three resubmissions. A successful submission refreshes accounts,
 * and RefreshAccountsCallback then either finishes or links the sign-in number before finishing.
 * The UI reads the text fields and observes stepState and errorMessage, and most paths end in
 * SetupStep.COMPLETE.
 */
package app.setup

import app.account.Account
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import billing.BillingManager
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.landeto.gdm.smartline.R
import com.landeto.gdm.telephony.TelephonyApp
import com.landeto.gdm.telephony.core.AnalyticsTracker
import com.landeto.gdm.telephony.core.AppDBHelper
import com.landeto.gdm.telephony.core.AppPreferences
import com.landeto.gdm.telephony.core.FeatureFlags
import com.landeto.gdm.telephony.core.NavigationPath
import com.landeto.gdm.telephony.core.PhoneNumberApi
import com.landeto.gdm.telephony.core.SelectedAccountManager
import com.landeto.gdm.telephony.core.SessionState
import com.landeto.gdm.telephony.entity.AccountApiEntity
import com.newrelic.agent.android.instrumentation.Instrumented
import app.contacts2.PhoneUtils
import log.Logs
import networking.request.HttpResponse
import networking.request.ResponseListener
import app.offering.OfferingContent
import app.offering.OfferingFactory
import app.request.PurchaseRequest
import telemetry.Telemetry
import app.telephony.TokenHeartbeatQueue
import app.util2.StringUtils

class PhoneSetupViewModel(val app: Application) : AndroidViewModel(app), PurchasesUpdatedListener, AcknowledgePurchaseResponseListener, BillingClientStateListener {

    private val logger = Logs.getLogger(PhoneSetupViewModel::class.java)

    var title: String = ""
        private set
    var subtitle: String = ""
        private set
    var features: List<String> = emptyList()
        private set
    var description: String = ""
        private set
    var linkStatus: String = ""
        private set
    var priceText: String = ""
        private set
    var statusText: String = ""
    private var footer: String = ""
    val stepState = MutableLiveData<SetupStep>()
    private var billingClient: BillingClient? = null
    /**
     * Counts failed submissions for the whole life of this view model and is never reset, so the
     * limit of three resubmissions is shared by every purchase it submits.
     */
    private var retryCount = 0
    val errorMessage = MutableLiveData<String>()

    /**
     * Set only when a selection exists; on the other path it stays uninitialized, and any read of
     * it would throw UninitializedPropertyAccessException.
     */
    private lateinit var provider: OfferingContent

    init {
        val provisionSessionState = SessionState.getInstance()
        val userData = provisionSessionState.selected
        // With no selected number, this pops the onboarding step and returns to the main activity;
        // the text fields stay empty and billing is never initialized.
        if (userData == null) {
            AppPreferences.getInstance().popOnboardingStep()
            // The cast requires the Application to be a TelephonyApp, otherwise construction
            // throws ClassCastException.
            val tn = app as TelephonyApp
            tn.startMainActivity()

        } else {
            val formattedNumberForUI = userData.displayNumber
            val accounts: List<Account> = AppDBHelper.getInstance().getAllAccounts()

            provider = OfferingFactory.create(userData, accounts, app)

            // Values are copied once. Note the mapping: description takes buttonText, linkStatus
            // takes finePrint, and priceText takes the formatted number, not a price.
            title = provider.title
            subtitle = provider.subtitle
            features = provider.bullets
            description = provider.buttonText
            linkStatus = provider.finePrint
            priceText = formattedNumberForUI
            statusText = app.getString(R.string.product_offering_status_setting_up_number)
            // setValue must run on the main thread, so the view model has to be constructed there.
            stepState.setValue(SetupStep.INITIAL)

            // This view model is passed twice. It implements PurchasesUpdatedListener and
            // BillingClientStateListener, whose callbacks follow.
            BillingManager.instance.initialize(app, this, this)

            footer = provider.productId
            AnalyticsTracker.getInstance().endTiming(NavigationPath.NumberPicker_TrySmartLine)
            provider.onClick()
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, list: List<Purchase>?) {
        val responseCode = billingResult.responseCode
        // Response code 0 is BillingResponseCode.OK in Play Billing; a null or empty list goes to
        // the else branch even when the code is OK.
        if (responseCode == 0 && list != null && list.isNotEmpty()) {
            val lastOrder: Purchase = BillingManager.instance.firstPurchase(list)
            if (lastOrder.skus.isNotEmpty()) {
                BillingManager.instance.addPurchase(lastOrder)

                // Only the first SKU and the token of the chosen purchase are saved.
                AppPreferences.getInstance()
                    .setPurchasedProduct(
                        lastOrder.skus.first(), lastOrder.purchaseToken
                    )

                // Play Billing refunds purchases that are never acknowledged. If billingClient has
                // not been stored yet, the ?. call skips acknowledgement, but the submission below
                // still runs.
                if (!lastOrder.isAcknowledged) {
                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(lastOrder.purchaseToken).build()
                    billingClient?.acknowledgePurchase(acknowledgePurchaseParams, this)
                }
                submitPurchaseInfo(lastOrder)
            }
        } else {
            // On a cancel or error this still finishes setup in two cases: exactly one active
            // account with none provisioned (for example 1 active and 0 provisioned), or a
            // selected account exists. Otherwise stepState is left unchanged.
            val hasPurchase = AppDBHelper.getInstance().getActiveAccounts().size == 1 && AppDBHelper.getInstance().getProvisionedAccounts().isEmpty()
            val hasSelectedAccount = SelectedAccountManager.getInstance().getSelectedAccount() != null
            if (hasPurchase || hasSelectedAccount) {
                stepState.postValue(SetupStep.COMPLETE)
            }
        }
    }

    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        if (billingResult.responseCode == 0) {
            logger.verbose("Successfully acknowledged purchase")
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // billingClient is null until this runs.
        billingClient = BillingManager.instance.billingClient
        logger.debug("billClient: $billingClient")
        // In-app purchase is offered only when subscriptions are supported
        if (billingClient?.isFeatureSupported("subscriptions")?.responseCode == 0) {
            stepState.postValue(SetupStep.IAP)
        }
    }

    override fun onBillingServiceDisconnected() {
    }

    override fun onCleared() {
    }

    /**
     * Each call, including every retry, restarts the timing and sets PURCHASING again. The
     * callback keeps the purchase so it can be resubmitted.
     */
    private fun submitPurchaseInfo(purchase: Purchase) {
        AnalyticsTracker.getInstance().startTiming(NavigationPath.TrySmartLine_LinkYourMobilePhone)
        stepState.setValue(SetupStep.PURCHASING)
        val request = PurchaseRequest(purchase)
        TokenHeartbeatQueue.getInstance().execute(app, "PURCHASE", request, PurchaseCallback(purchase))
    }

    @Instrumented
    private inner class PurchaseCallback(private val purchase: Purchase?) : ResponseListener {
        /**
         * SessionState is cleared on every failure, before any retry; the resubmission needs only
         * the stored purchase.
         */
        override fun onFailure(response: HttpResponse) {
            logger.error("Failure submitting purchase info: ${response.body} code: ${response.statusCode}")

            SessionState.getInstance().clear()

            AnalyticsTracker.getInstance()
                .trackImpression("IAP.error", response.statusCode.toString())

            Telemetry.getInstance().trackEventWithData(
                "accountCreation",
                "IapFailure",
                response.statusCode.toString()
            )
            // Trace: failures 1, 2 and 3 raise the count to 3 and resubmit, and the fourth failure
            // makes it 4 and sets COMPLETE, so there are at most four submissions in total.
            retryCount++
            if (retryCount <= 3) {
                purchase?.let {
                    submitPurchaseInfo(it)
                }
            } else {
                logger.error("Giving up after 3 retries")
                stepState.setValue(SetupStep.COMPLETE)
            }
        }

        override fun onSuccess(response: HttpResponse) {
            logger.verbose("Success submitting purchase info: ${response.body} code: ${response.statusCode}")
            // The response body must be account JSON; Gson throws on malformed JSON.
            val account = PhoneUtils.gson.fromJson(response.body, AccountApiEntity::class.java)

            // The next step happens in RefreshAccountsCallback, after the refresh finishes;
            // SessionState is cleared without waiting for it.
            SelectedAccountManager.getInstance().refreshAccounts(listOf(account), RefreshAccountsCallback(), null)

            AnalyticsTracker.getInstance().trackImpression("IAP.success")

            Telemetry.getInstance().trackEventWithSubtype(
                "accountCreation",
                "IapSuccess"
            )

            SessionState.getInstance().clear()
        }

    }

    /**
     * Decision: not provisioned sets the error and COMPLETE; provisioned with auto-link off sets
     * COMPLETE; provisioned with auto-link on tries to link. The first two cases are disjoint from
     * the third, so COMPLETE is set at most once per call here.
     */
    inner class RefreshAccountsCallback : SelectedAccountManager.AccountsCallback {
        override fun onAccountsLoaded(accounts: List<Account>) {
            logger.verbose("accounts callback success: $accounts")
            val isProvisioned = AppDBHelper.getInstance().getProvisionedAccounts().size > 0

            val autoLinkNumber = FeatureFlags.getInstance().getAutoLinkPhoneNumberEnabled()

            if (!isProvisioned) {
                errorMessage.setValue(app.getString(R.string.provisioning_error_message))
                stepState.setValue(SetupStep.COMPLETE)
            } else if (!autoLinkNumber) {
                stepState.setValue(SetupStep.COMPLETE)
            }

            if (isProvisioned && autoLinkNumber) {
                val phoneNumber = AppPreferences.getInstance().getSignInPhoneNumber()
                // With an empty sign-in number there is nothing to link, so setup completes here.
                if (!StringUtils.isNullOrEmpty(phoneNumber)) {
                    statusText = app.getString(R.string.product_offering_status_linking_device)
                    // Index 0 exists because the provisioned list was non-empty at the check
                    // above; the first provisioned account's number is the link target.
                    val destinationNumber = AppDBHelper.getInstance().getProvisionedAccounts()[0].phoneNumber
                    PhoneNumberApi.getInstance().updateLinkedNumber(destinationNumber, phoneNumber, LinkNumberCallback(phoneNumber))
                } else {
                    stepState.setValue(SetupStep.COMPLETE)
                }
            }
        }

        internal inner class LinkNumberCallback(private val phoneNumber: String) : ResponseListener {
            /**
             * The device number is stored only when the link succeeds.
             */
            override fun onSuccess(response: HttpResponse) {
                logger.verbose("linked number automatically")
                AppPreferences.getInstance().setDevicePhoneNumber(phoneNumber)
                stepState.setValue(SetupStep.COMPLETE)
            }

            /**
             * A failed link does not block setup: it still completes, and the device number stays
             * unset.
             */
            override fun onFailure(response: HttpResponse) {
                logger.verbose("automatic link number failure: ${response.body}")
                stepState.setValue(SetupStep.COMPLETE)
            }

        }
    }

    companion object
}
