/*
 * Decides which onboarding screen comes next and turns each screen's result into the following
 * step. resolveNextStep reads account lists from AppDBHelper, flags from AppPreferences, and
 * billing, permission and phone-auth state, then picks one OnBoardingStepType through an ordered
 * chain of tests. createStep maps that type to an OnBoardingStep that carries the activity to
 * launch. getCurrentStep also sends an account-details request, and the reply comes back to this
 * same object through onSuccess or onFailure. processStepResult records finished steps on a back
 * stack kept in AppPreferences, so any result code other than 2000 to 2005 pops back to the
 * previous step.
 */
package onboarding

import android.content.Intent
import app.contacts2.PhoneUtils
import app.request.AccountDetailsRequest
import app.telephony.TokenHeartbeatQueue
import app.util2.StringUtils
import billing.BillingManager
import com.landeto.gdm.telephony.TelephonyApp
import com.landeto.gdm.telephony.core.AnalyticsTracker
import com.landeto.gdm.telephony.core.AppDBHelper
import com.landeto.gdm.telephony.core.AppPreferences
import com.landeto.gdm.telephony.core.PermissionManager
import com.landeto.gdm.telephony.core.PhoneAuthHelper
import com.landeto.gdm.telephony.core.SelectedAccountManager
import com.landeto.gdm.telephony.core.SessionState
import com.landeto.gdm.telephony.entity.AccountDetailsApiEntity
import com.landeto.gdm.telephony.ui.AddPaymentMethodActivity
import com.landeto.gdm.telephony.ui.AuthByPhoneActivity
import com.landeto.gdm.telephony.ui.ContentActivity
import com.landeto.gdm.telephony.ui.ConversationsMigrationActivity
import com.landeto.gdm.telephony.ui.EnterEmailActivity
import com.landeto.gdm.telephony.ui.errors.MultipleUnprovisionedAccountsErrorActivity
import com.landeto.gdm.telephony.ui.errors.ProvisionFailureErrorActivity
import com.landeto.gdm.telephony.ui.numberpicker.NumberPickerActivity
import com.landeto.gdm.telephony.ui.onboarding.GettingCallsActivity
import com.landeto.gdm.telephony.ui.onboarding.MakingCallsActivity
import com.landeto.gdm.telephony.ui.setup.ContactsPermissionActivity
import com.landeto.gdm.telephony.ui.setup.SelectAccountActivity
import com.landeto.gdm.telephony.ui.setup.SetNumberActivity
import com.newrelic.agent.android.instrumentation.Instrumented
import log.Logger2
import log.Logs
import networking.request.HttpResponse
import networking.request.ResponseListener

@Instrumented
class OnBoardingController : ResponseListener {
    /**
     * Holds one shared instance. initialize must run before get, because reading an unset lateinit
     * property throws, and each later initialize call replaces the instance.
     */
    companion object {
        private lateinit var instance : OnBoardingController
        @JvmStatic
        fun initialize() {
            instance = OnBoardingController()
        }

        @JvmStatic
        fun get(): OnBoardingController {
            return instance
        }
    }
    /**
     * These are looked up once, when the controller is constructed, and reused on every call.
     */
    private val prefs: AppPreferences = AppPreferences.getInstance()
    private val tracker: AnalyticsTracker = AnalyticsTracker.getInstance()
    private val logger: Logger2 = Logs.getLogger(OnBoardingController::class.java)

    /**
     * Sends the request only when a selected account with a uid exists; otherwise this call sends
     * nothing and no callback follows from it.
     */
    private fun requestAccountDetails() {
        if (SelectedAccountManager.getInstance() != null &&
                SelectedAccountManager.getInstance().selectedAccount != null &&
                SelectedAccountManager.getInstance().selectedAccount.uid != null) {

            // The controller itself is the listener, so the reply arrives in onSuccess or
            // onFailure below.
            TokenHeartbeatQueue.getInstance().execute(
                    TelephonyApp.getAppContext(),
                    "ACCOUNT_DETAILS",
                    AccountDetailsRequest(SelectedAccountManager.getInstance().selectedAccount.uid),
                    this)
        }
    }

    /**
     * Returns null for types with no branch here, such as LOGIN_STEP and CHECK_GOOGLEPLAY_SUBS.
     * Callers then fall back to CONTENT_ACTIVITY, throw through !!, or pass the null on. Only
     * MIGRATE_TO_CONVERSATIONS_CLEAR_BACKSTACK sets clearBackStack to true.
     */
    private fun createStep(stepType: OnBoardingStepType): OnBoardingStep? {
        when (stepType) {
            OnBoardingStepType.NUMBER_PICKER_STEP -> return OnBoardingStep(NumberPickerActivity::class.java, OnBoardingStepType.NUMBER_PICKER_STEP)
            OnBoardingStepType.NUMBER_PICKER_BEFORE_PURCHASE -> return OnBoardingStep(NumberPickerActivity::class.java, OnBoardingStepType.NUMBER_PICKER_BEFORE_PURCHASE)
            OnBoardingStepType.SET_NUMBER_STEP -> return OnBoardingStep(SetNumberActivity::class.java, OnBoardingStepType.SET_NUMBER_STEP)
            OnBoardingStepType.ENTER_EMAIL -> return OnBoardingStep(EnterEmailActivity::class.java, OnBoardingStepType.ENTER_EMAIL)
            OnBoardingStepType.CONTACTS_PERMISSION_STEP -> return OnBoardingStep(ContactsPermissionActivity::class.java, OnBoardingStepType.CONTACTS_PERMISSION_STEP)
            OnBoardingStepType.ADP_CONFIRM_PAYMENT_STEP -> return OnBoardingStep(AddPaymentMethodActivity::class.java, OnBoardingStepType.ADP_CONFIRM_PAYMENT_STEP)
            OnBoardingStepType.ABP_SIGNIN -> return OnBoardingStep(AuthByPhoneActivity::class.java, OnBoardingStepType.ABP_SIGNIN)
            OnBoardingStepType.MAKING_CALL_STEP -> return OnBoardingStep(MakingCallsActivity::class.java, OnBoardingStepType.MAKING_CALL_STEP)
            OnBoardingStepType.RECEIVING_CALL_STEP -> return OnBoardingStep(GettingCallsActivity::class.java, OnBoardingStepType.RECEIVING_CALL_STEP)
            OnBoardingStepType.SELECT_ACCOUNT_STEP -> return OnBoardingStep(SelectAccountActivity::class.java, OnBoardingStepType.SELECT_ACCOUNT_STEP)
            OnBoardingStepType.MIGRATE_TO_CONVERSATIONS -> return OnBoardingStep(ConversationsMigrationActivity::class.java, OnBoardingStepType.MIGRATE_TO_CONVERSATIONS)
            OnBoardingStepType.MIGRATE_TO_CONVERSATIONS_CLEAR_BACKSTACK -> return OnBoardingStep(ConversationsMigrationActivity::class.java, OnBoardingStepType.MIGRATE_TO_CONVERSATIONS_CLEAR_BACKSTACK, true)
            OnBoardingStepType.CONTENT_ACTIVITY -> return OnBoardingStep(ContentActivity::class.java, OnBoardingStepType.CONTENT_ACTIVITY)
            OnBoardingStepType.ERROR_STEP_PROVISION -> return OnBoardingStep(ProvisionFailureErrorActivity::class.java, OnBoardingStepType.ERROR_STEP_PROVISION)
            OnBoardingStepType.ERROR_STEP_MULTIPLE_UNPROVISION -> return OnBoardingStep(MultipleUnprovisionedAccountsErrorActivity::class.java, OnBoardingStepType.ERROR_STEP_MULTIPLE_UNPROVISION)

            // This step carries no activity class; processStepResult returns it when the user
            // exits from the email or payment step.
            OnBoardingStepType.EXIT_APP_STEP -> return OnBoardingStep(null, OnBoardingStepType.EXIT_APP_STEP)
            else -> return null
        }
    }

    /**
     * Reads the current state on every call and stores nothing itself, so the answer changes as
     * preferences, accounts and permissions change.
     */
    fun resolveNextStep(): OnBoardingStepType {
        val active = AppDBHelper.getInstance().activeAccounts
        val provisioned = AppDBHelper.getInstance().provisionedAccounts

        val hasNoActiveAccounts = active.isEmpty()
        val hasNoProvisionedAccounts = provisioned.isEmpty()

        val isAuthbyPhone = PhoneAuthHelper.getInstance().hasPhoneAuth()
        val hasEmailAddress = !StringUtils.isNullOrEmpty(prefs.shopperEmail)
        val hasPurchases = BillingManager.instance.hasPurchases()

        val hasPhoneNumber = SessionState.getInstance().selected != null
        val canSelectAccount = SelectedAccountManager.getInstance().selectedAccount != null

        val needsPhoneNumber = StringUtils.isNullOrEmpty(prefs.devicePhoneNumber)
        val hasContactsPermissions = PermissionManager.getInstance().hasWriteContactsPermission() && PermissionManager.getInstance().hasReadContactsPermission()
        val skipContactsPermissions = AppPreferences.getInstance().skipContactsPermissions
        val isAddPaymentMethodCompleted = AppPreferences.getInstance().isAddPaymentMethodCompleted
        // True only when an account is selected, its hasPaymentMethodInMigrationDb is false and
        // its abpIsInAppPurchase is true.
        val needsAddPaymentMethodStep = (canSelectAccount &&
                !SelectedAccountManager.getInstance().selectedAccount.hasPaymentMethodInMigrationDb &&
                SelectedAccountManager.getInstance().selectedAccount.abpIsInAppPurchase)
        // Stays false when no account is selected, because reading a property of a null
        // selectedAccount would throw.
        var needsAuthByPhoneSignIn = false
        if (canSelectAccount) {
            needsAuthByPhoneSignIn = SelectedAccountManager.getInstance().selectedAccount.isAuthByPhoneUser
        }

        // The tests run top to bottom and the first match wins, so reordering branches changes
        // which screen users see. Worked examples: 0 active accounts and no purchases gives
        // MIGRATE_TO_CONVERSATIONS. 2 active accounts with 0 provisioned gives
        // ERROR_STEP_MULTIPLE_UNPROVISION, while 1 active with 0 provisioned gives
        // NUMBER_PICKER_STEP.
        val nextStep = if (hasNoActiveAccounts && !hasPurchases) {
            OnBoardingStepType.MIGRATE_TO_CONVERSATIONS
        } else if (hasNoActiveAccounts && isAuthbyPhone && !hasEmailAddress) {
            OnBoardingStepType.ENTER_EMAIL
        } else if (hasNoActiveAccounts && hasPurchases) {
            OnBoardingStepType.ERROR_STEP_PROVISION
        } else if (hasNoActiveAccounts && !hasPhoneNumber) {
            OnBoardingStepType.NUMBER_PICKER_BEFORE_PURCHASE
        } else if (hasNoActiveAccounts && hasPhoneNumber) {
            OnBoardingStepType.MIGRATE_TO_CONVERSATIONS_CLEAR_BACKSTACK
        } else if (hasNoProvisionedAccounts && active.size > 1) {
            OnBoardingStepType.ERROR_STEP_MULTIPLE_UNPROVISION
        } else if (hasNoProvisionedAccounts) {
            OnBoardingStepType.NUMBER_PICKER_STEP
        } else if (provisioned.size > 1 && !canSelectAccount) {
            OnBoardingStepType.SELECT_ACCOUNT_STEP
        } else if (needsPhoneNumber) {
            OnBoardingStepType.SET_NUMBER_STEP
        } else if (!hasContactsPermissions && !skipContactsPermissions) {
            OnBoardingStepType.CONTACTS_PERMISSION_STEP
        } else if (needsAddPaymentMethodStep && !isAddPaymentMethodCompleted) {
            OnBoardingStepType.ADP_CONFIRM_PAYMENT_STEP
        } else if (needsAuthByPhoneSignIn) {
            OnBoardingStepType.ABP_SIGNIN
        } else {
            OnBoardingStepType.CONTENT_ACTIVITY
        }

        return nextStep
    }

    /**
     * Besides resolving the step, each call sends a fresh account-details request as a side
     * effect.
     */
    fun getCurrentStep(): OnBoardingStep {

        requestAccountDetails()
        val nextStep = resolveNextStep()

        // Prompt user for add payment profile since we know its no complete and we went through all other onboarding steps
        if (!prefs.isAddPaymentMethodCompleted && nextStep == OnBoardingStepType.CONTENT_ACTIVITY) {
            var onBoardingStep = createStep(OnBoardingStepType.ADP_CONFIRM_PAYMENT_STEP)
            if (onBoardingStep == null) {
                onBoardingStep = createStep(nextStep)!!
            }
            return onBoardingStep
        } else {
            // if add payment is not complete re-set !prefs.isOnBoardingCompleted
            if (nextStep == OnBoardingStepType.ADP_CONFIRM_PAYMENT_STEP) {
                prefs.setOnBoardingCompleted(false)
                createStep(OnBoardingStepType.ADP_CONFIRM_PAYMENT_STEP)
            }
        }

        var onBoardingStep = createStep(nextStep)
        // Any type that createStep does not map falls back to the content screen.
        if (onBoardingStep == null) {
            onBoardingStep = createStep(OnBoardingStepType.CONTENT_ACTIVITY)!!
        }

        return onBoardingStep
    }

    fun isContentStep(step: OnBoardingStepType): Boolean {
        return step == OnBoardingStepType.CONTENT_ACTIVITY
    }

    /**
     * Takes the result code an onboarding activity returned and the step that launched it, and
     * returns the next step to show. It returns null for failure, for skip, and for exits from
     * steps other than email or payment.
     */
    fun processStepResult(stepResult: Int, resultIntent: Intent?, requestStep: OnBoardingStepType): OnBoardingStep? {
        logger.info("processStepResult: $stepResult $requestStep")
        logger.debug("resultIntent: $resultIntent")
        when (stepResult) {
            // step succeeded
            2000 -> {
                // requestStep must be a type that createStep maps, or !! throws. The finished step
                // is pushed before the next step is resolved, so a later unlisted code can pop
                // back to it; a clear-backstack step empties the stack instead.
                val onBoardingStep = createStep(requestStep)!!
                if (onBoardingStep.clearBackStack) {
                    AppPreferences.getInstance().clearOnboardingBackStack()
                } else {
                    AppPreferences.getInstance().pushOnboardingStep(requestStep)
                }

                val nextStep = resolveNextStep()
                if (isContentStep(nextStep)) {
                    prefs.setOnBoardingCompleted(true)
                }
                // Saves the value of the newly resolved step, not the finished one, as the current
                // onboarding step.
                prefs.setOnBoardingStep(nextStep.value)
                return createStep(nextStep)
            }
            // step failed
            2001 -> logger.warn("got a fail back from an onboardingActivity!")
            // step skipped
            2002 -> {
                // Because toString is overridden, the tracked action reads, for example,
                // "skiponboarding.Onboarding step: ENTER_EMAIL". The code then falls through and
                // returns null.
                tracker.trackAction("skiponboarding.$requestStep")
                prefs.setOnBoardingCompleted(true)
            }
            // exit requested: on the enter email or add payment step the app is closed
            2003 -> {
                // Saves the step the user left as the current step, then returns EXIT_APP_STEP. An
                // exit from any other step falls through and returns null.
                if (requestStep == OnBoardingStepType.ENTER_EMAIL) {
                    logger.info("Last step was Enter Email, bailing out")
                    prefs.setOnBoardingStep(OnBoardingStepType.ENTER_EMAIL.value)
                    return createStep(OnBoardingStepType.EXIT_APP_STEP)
                } else if (requestStep == OnBoardingStepType.ADP_CONFIRM_PAYMENT_STEP) {
                    logger.info("Last step was Enter Email, bailing out")
                    prefs.setOnBoardingStep(OnBoardingStepType.ADP_CONFIRM_PAYMENT_STEP.value)
                    return createStep(OnBoardingStepType.EXIT_APP_STEP)
                }
            }
            // add payment method completed
            2004 -> {
                prefs.setAddPaymentMethodCompleted(true)
                // Completion is flagged only if the resolver, now run with the payment flag set,
                // lands on the content screen.
                if (isContentStep(resolveNextStep())) {
                    prefs.setOnBoardingCompleted(true)
                }

                // Only ABP_SIGNIN or CONTENT_ACTIVITY can be returned here. Any other resolved
                // step, such as CONTACTS_PERMISSION_STEP, is replaced by the content screen.
                val nextStep = resolveNextStep()
                return if (nextStep == OnBoardingStepType.ABP_SIGNIN) {
                    createStep(OnBoardingStepType.ABP_SIGNIN)
                } else {
                    createStep(OnBoardingStepType.CONTENT_ACTIVITY)
                }
            }
            // go straight to the content step
            2005 -> {
                // The content screen is returned either way; only the completed flag depends on
                // the resolver's answer.
                if (isContentStep(resolveNextStep())) {
                    prefs.setOnBoardingCompleted(true)
                }

                return createStep(OnBoardingStepType.CONTENT_ACTIVITY)
            }
            else -> {
                // Any code not listed above reopens the last pushed step and saves it as the
                // current one.
                val previousStep = AppPreferences.getInstance().popOnboardingStep()
                prefs.setOnBoardingStep(previousStep.value)
                return createStep(previousStep)
            }
        }
        // Reached after failure, skip, or an exit from a step other than email or payment; the
        // caller gets no step to move to.
        return null
    }

    /**
     * A failed request only logs the body; the selected account keeps its current state.
     */
    override fun onFailure(response: HttpResponse) {
        logger.info("onFailure response: "+response.body)
    }

    /**
     * Parses the body into AccountDetailsApiEntity with the shared Gson instance, then applies the
     * account flags and payment profiles to the selected account.
     */
    override fun onSuccess(response: HttpResponse) {
        try {
            logger.info("AccountDetailsRequestCallbacks on Success response: "+response.body)
            val accountDetails = PhoneUtils.gson.fromJson(response.body, AccountDetailsApiEntity::class.java)
            if (accountDetails != null) {
                SelectedAccountManager.getInstance().applyAccountFlags(accountDetails)
                SelectedAccountManager.getInstance().getPaymentProfiles(accountDetails)
            }
            // Runs even when parsing gave null; if the selected account is not an auth-by-phone
            // user, the username step is marked done.
            if (!SelectedAccountManager.getInstance().selectedAccount.isAuthByPhoneUser) {
                prefs.setAuthByPhoneUsernameCompleted(true)
            }
        } catch (e: Exception) {
            // Any exception, including one from parsing or from a missing selected account, is
            // logged and dropped. Whatever was applied before it stays in place.
            logger.error("AccountDetailsRequestCallbacks on Success response: " + e.message)
        }
    }
}
