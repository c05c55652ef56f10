/*
 * Runs phone sign-in by SMS code, publishing progress, errors and the button state through
 * LiveData. requestSmsToken sends the number; a 400 with extended status 4041 marks the user as
 * returning and requests a code through VerificationManager, keeping the string it returns in
 * phone. validateSmsCode must come after it, since it reads returningUser, phone and session:
 * returning users go through verifyCode and onLoginComplete, others send the session's authUid
 * and, on success, store the JWT and finish after one second.
 */
package sms.signin

import android.app.Application
import android.os.Handler
import android.text.SpannableString
import android.text.SpannableStringBuilder
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.landeto.gdm.auth.core.GdmAuthSsoToken
import com.landeto.gdm.auth.persistence.AccountStore
import com.landeto.gdm.smartline.R
import com.landeto.gdm.telephony.TelephonyApp
import com.landeto.gdm.telephony.core.AnalyticsTracker
import com.landeto.gdm.telephony.core.AppPreferences
import com.landeto.gdm.telephony.core.CrashlyticsHelper
import com.landeto.gdm.telephony.core.NavigationPath
import com.landeto.gdm.telephony.core.VerificationManager
import com.google.gson.JsonSyntaxException
import app.account.Account
import app.account.AuthByPhoneResponse
import app.api.model.ApiErrorResponse
import app.contacts2.PhoneUtils
import app.json2.StatusListener
import app.request.AuthenticationRequest
import app.request.SmsCodeVerifyRequest
import app.util2.StringUtils
import networking.ApiClient
import log.Logs
import callback.ResultCallback
import resource.Resource
import networking.request.HttpResponse
import networking.request.ResponseListener
import telemetry.Telemetry
import java.util.HashMap

class SmsSignInViewModel(private val app: Application) : AndroidViewModel(app) {
    private val logger = Logs.getLogger(SmsSignInViewModel::class.java)
    private val analytics = AnalyticsTracker.getInstance()

    /**
     * Set only from the returning-user code request's result and passed to verifyCode; it stays
     * empty until that callback succeeds.
     */
    private var phone = ""
    /**
     * Server reply to the code request; its authUid goes into the new-user verify request, and it
     * is cleared at the start of each new request.
     */
    private var session: AuthByPhoneResponse? = null
    /**
     * Chooses the validation path in validateSmsCode; a 4041 reply sets it to true.
     */
    private var returningUser: Boolean = false
    /**
     * Continuation handed over by onLoginComplete; until it arrives, completeSignIn does nothing.
     */
    private var signInListener: TelephonyApp.Continuation? = null
    private val sendStatus: MutableLiveData<Resource<String>> = MutableLiveData()
    private val validateStatus: MutableLiveData<Resource<String>> = MutableLiveData()
    /**
     * Enables the action button; set true when a code was sent or a failure may be retried, and
     * false on fatal errors, clearSession and resetState.
     */
    private val buttonEnabled: MutableLiveData<Boolean> = MutableLiveData()
    private val hint: MutableLiveData<String> = MutableLiveData()
    private val message: MutableLiveData<String> = MutableLiveData()

    /**
     * Reports one autoSignIn outcome to both analytics and telemetry. The empty check is on the
     * full list, so a non-empty list whose accounts are all cancelled reaches the last branch,
     * SuccessCanceled. Example: two accounts, one cancelled, leaves one active, which gives
     * SuccessSuspended if on hold, SuccessActive if it has a non-empty phone number, else
     * SuccessNoNumSetup.
     */
    private fun trackAutoSignIn(accounts: List<Account>) {
        val activeAccounts = accounts.filter { !it.isCancelled }
        if (accounts.isEmpty()) {
            AnalyticsTracker.getInstance().trackAction("autoSignIn", "SuccessNone")
            Telemetry.getInstance().trackEventWithSubtype("autoSignIn", "SuccessNone")
        } else if (activeAccounts.count() > 1) {
            AnalyticsTracker.getInstance().trackAction("autoSignIn", "SuccessMultiple")
            Telemetry.getInstance().trackEventWithSubtype("autoSignIn", "SuccessMultiple")
        } else if (activeAccounts.count() == 1) {
            if (activeAccounts[0].onHold) {
                AnalyticsTracker.getInstance().trackAction("autoSignIn", "SuccessSuspended")
                Telemetry.getInstance().trackEventWithSubtype("autoSignIn", "SuccessSuspended")
            } else {
                if (activeAccounts[0].phoneNumber != null && activeAccounts[0].phoneNumber != "") {
                    AnalyticsTracker.getInstance().trackAction("autoSignIn", "SuccessActive")
                    Telemetry.getInstance().trackEventWithSubtype("autoSignIn", "SuccessActive")
                } else {
                    AnalyticsTracker.getInstance().trackAction("autoSignIn", "SuccessNoNumSetup")
                    Telemetry.getInstance().trackEventWithSubtype("autoSignIn", "SuccessNoNumSetup")
                }
            }
        } else {
            AnalyticsTracker.getInstance().trackAction("autoSignIn", "SuccessCanceled")
            Telemetry.getInstance().trackEventWithSubtype("autoSignIn", "SuccessCanceled")
        }
    }

    /**
     * Needs a non-empty list because the single-account case reads accounts[0]; the caller passes
     * only a non-empty active list. More than one account shows the multiple-accounts text; one
     * account not on hold with a number shows the active text with that number, and any other
     * single account clears the message.
     */
    private fun showAccountMessage(accounts: List<Account>) {
        if (accounts.count() > 1) {
            message.setValue(app.getString(R.string.dlg_auto_sign_in_txt_multiple))
        } else {
            val number = accounts[0].phoneNumber
            if (number != null && number.isNotEmpty()) {
                val phone = PhoneUtils.normalizeNumber(PhoneUtils.extractUsNumber(number))
                if (!accounts[0].onHold) {
                    message.setValue(app.getString(R.string.dlg_auto_sign_in_txt_active, phone))
                    return
                }
            }
            message.setValue("")
        }
    }

    /**
     * Posts an error Resource whose map holds the text under the key "error"; null posts an empty
     * string, which clearSession and resetState use to clear a shown error.
     */
    private fun postStatus(status: MutableLiveData<Resource<String>>, string: SpannableString?) {
        val map = HashMap<String, SpannableStringBuilder>()
        if (string != null) {
            map["error"] = SpannableStringBuilder(string.toString())
        } else {
            map["error"] = SpannableStringBuilder("")
        }
        status.setValue(Resource.error(map))
    }

    /**
     * Malformed JSON yields null instead of an exception, so callers compare extendedStatus
     * through a safe call.
     */
    private fun parseError(body: String?): ApiErrorResponse? =
            try {
                PhoneUtils.gson.fromJson(body, ApiErrorResponse::class.java)
            } catch (e: JsonSyntaxException) {
                null
            }

    /**
     * Starts from the generic error_code_400_1000 text and, for 400 or 403 only, looks up a string
     * resource named error_code_<status>_<extendedStatus>. Example: a 400 with extendedStatus 4045
     * selects error_code_400_4045 if that resource exists; getIdentifier returns 0 for a missing
     * name, so the default stays.
     */
    private fun buildErrorMessage(response: HttpResponse): SpannableString {
        var error: SpannableString = SpannableString(app.getString(R.string.error_code_400_1000))
        if (response?.statusCode == 400 || response?.statusCode == 403) {
            try {
                val errorResponse = PhoneUtils.gson.fromJson(response.body, ApiErrorResponse::class.java)
                val id = app.getResources().getIdentifier("error_code_" + response.statusCode + "_" + errorResponse?.extendedStatus, "string", app.packageName)
                if (id > 0) {
                    error = SpannableString(app.getString(id))
                }
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
            }
        }

        return error
    }


    fun completeSignIn() {
        signInListener?.run()
    }

    fun setSession(session: AuthByPhoneResponse?) {
        this.session = session
    }

    fun setReturningUser(returningUser: Boolean) {
        this.returningUser = returningUser
    }

    fun trackSmsAuthStarted() {
        AnalyticsTracker.getInstance().trackImpression("SMSAuth")
    }

    /**
     * Validates the number locally, posts loading, clears the previous session and enqueues the
     * request; all later state changes arrive through the listener. isRetry only changes whether a
     * non-fatal failure re-enables the button.
     */
    fun requestSmsToken(phoneNumber: String, isRetry: Boolean) {
        if (!PhoneUtils.isUsNumber(phoneNumber)) {
            // Invalid numbers stop here without any request, leaving the button state unchanged.
            postStatus(sendStatus, SpannableString("Please enter a valid US phone number."))
            return
        }
        sendStatus.setValue(Resource.loading(app.getString(R.string.message_sending_state)))

        // Cleared before sending so validation cannot reuse the previous request's authUid while
        // this one is pending or after it fails.
        session = null

        val payload = AuthenticationRequest(PhoneUtils.toE164Number(phoneNumber))

        val listener = object : ResponseListener {
            private fun hasStatus(response: HttpResponse?, errorNumber: Int): Boolean =
                    response?.statusCode == errorNumber

            // A 400 with extended status 1001, 4010 or 4040, a 403, or status -1 counts as fatal
            // and disables the button; any other failure, including other 400 codes, is not fatal.
            private fun isFatalError(response: HttpResponse): Boolean {
                if (hasStatus(response, 400)) {
                    val errorResponse = parseError(response.body)
                    when (errorResponse?.extendedStatus) {
                        1001, 4010, 4040 -> return true
                    }
                } else if (response.statusCode == -1 || hasStatus(response, 403)) {
                    return true
                }
                return false
            }

            override fun onFailure(response: HttpResponse) {
                logger.warn("failure responseCode: " + response?.statusCode)
                logger.warn("failure response: " + response?.body)

                var error: SpannableString? = null
                val errorResponse = parseError(response.body)
                // Extended status 4041 switches to the returning-user flow: a second code request
                // goes through VerificationManager instead of showing an error.
                if (hasStatus(response, 400) && errorResponse?.extendedStatus == 4041) {
                    setReturningUser(true)
                    AnalyticsTracker.getInstance().trackAction("autoSignInReturningUser")
                    Telemetry.getInstance().trackEvent("autoSignInReturningUser")
                    VerificationManager.getInstance().requestVerificationCode(PhoneUtils.toE164Number(phoneNumber),
                            object : ResultCallback<String> {
                                override fun onError(errorResponse: ApiErrorResponse) {
                                    error = SpannableString(app.getString(R.string.error_code_400_1000))
                                    postStatus(getSendStatus(), error)
                                }

                                override fun onSuccess(result: String) {
                                    getSendStatus().setValue(Resource.success(null))
                                    getButtonEnabled().setValue(true)
                                    // Kept for verifyCode in the returning-user path of
                                    // validateSmsCode.
                                    phone = result

                                }

                            })

                } else {
                    error = buildErrorMessage(response)
                    postStatus(getSendStatus(), error)
                }

                // Runs right after the returning-user request is started, before its callback, so
                // a 4041 reply also sets the button here: enabled on a first attempt, and on a
                // retry left as is, since 4041 is not 1000.
                if (isFatalError(response)) {
                    getButtonEnabled().setValue(false)
                } else {
                    if (!isRetry) {
                        getButtonEnabled().setValue(true)
                    } else {
                        // On a retry only a 400 with extended status 1000 re-enables the button;
                        // other non-fatal failures leave it as it was.
                        if (hasStatus(response, 400)) {
                            if (errorResponse?.extendedStatus == 1000)
                                getButtonEnabled().setValue(true)
                        }
                    }
                }
            }

            // The button is enabled only when the reply carries an authUid; otherwise sendStatus
            // stays in its loading state.
            override fun onSuccess(response: HttpResponse) {
                Telemetry.getInstance().trackEventWithSubtype("accountCreation", "EnterNumber")
                setSession(PhoneUtils.gson.fromJson(response.body, AuthByPhoneResponse::class.java))
                if (getSession()?.authUid != null) {
                    getSendStatus().setValue(Resource.success(null))
                    getButtonEnabled().setValue(true)
                }
                AnalyticsTracker.getInstance().trackAction("SMSAuth", "enterMobileNum")
            }
        }
        ApiClient.getInstance().enqueue("get-sms-token$phoneNumber", payload, listener)
    }

    /**
     * Returns silently, posting no status, when the code fails isCodeValid or is null or empty.
     * returningUser picks the path: verifyCode with the stored phone, or a verify request carrying
     * the session's authUid; newUserFinish runs only on the new-user path, one second after
     * success.
     */
    fun validateSmsCode(smsCode: String, phoneNumber: String, newUserFinish: () -> Unit) {
        if (!VerificationManager.getInstance().isCodeValid(smsCode) || StringUtils.isNullOrEmpty(smsCode))
            return

        analytics.startTiming(NavigationPath.SmsAuthentication_EnterYourEmail)
        validateStatus.setValue(Resource.loading(app.getString(R.string.validating_token_status)))
        if (returningUser) {
            if (smsCode.isEmpty()) {
                return
            }
            VerificationManager.getInstance().verifyCode(phone,
                    smsCode, object : ResponseListener {
                override fun onFailure(response: HttpResponse) {
                    logger.warn("token failure " + response?.body)
                    val errorMessage = buildErrorMessage(response)
                    postStatus(getValidateStatus(), errorMessage)
                    // Re-enabled so another code can be entered after a rejected one.
                    getButtonEnabled().setValue(true)
                    // The invalid-code event fires only when the error message shown is that
                    // resource's text.
                    if (errorMessage.toString() == app.getString(R.string.error_code_400_4045)) {
                        AnalyticsTracker.getInstance().trackAction("autoSignInInvalidCode")
                        Telemetry.getInstance().trackEvent("autoSignInInvalidCode")
                    }

                }

                // A null response does nothing, leaving validateStatus in its loading state.
                override fun onSuccess(response: HttpResponse?) {
                    response?.let {
                        AnalyticsTracker.getInstance().trackAction("autoSignInSuccess")
                        Telemetry.getInstance().trackEvent("autoSignInSuccess")

                        (app as TelephonyApp).onLoginComplete(true, false) { accounts, listener ->
                            getValidateStatus().setValue(Resource.success(app.getString(R.string.token_status_confirmed)))
                            // Stored before tracking so completeSignIn can run it right away when
                            // no active accounts remain, or later once the account message is
                            // shown.
                            signInListener = listener
                            trackAutoSignIn(accounts)
                            val activeAccounts = accounts.filter { !it.isCancelled }
                            if (activeAccounts.isNotEmpty()) {
                                showAccountMessage(activeAccounts)
                            } else {
                                completeSignIn()
                            }
                        }
                    }

                }

            }
            )

        } else {
            // If no code request succeeded since the session was last cleared, session is null and
            // null is passed as the uid.
            val payload = SmsCodeVerifyRequest(VerificationManager.getInstance().normalizePhoneNumber(phoneNumber), smsCode, session?.authUid    //auth by phone uid
            )
            val listener = object : ResponseListener {
                override fun onFailure(response: HttpResponse) {
                    Telemetry.getInstance().trackEventWithSubtype("accountCreation", "InvalidCode")
                    logger.warn("token failure " + response?.body)
                    postStatus(getValidateStatus(), buildErrorMessage(response))
                    getButtonEnabled().setValue(true)
                }

                override fun onSuccess(response: HttpResponse) {
                    Telemetry.getInstance().trackEventWithSubtype("accountCreation", "ValidCode")

                    // Any exception from parsing, storing preferences or decoding the JWT lands in
                    // the catch, which treats the success reply as a failure and re-enables the
                    // button.
                    try {
                        val phoneSession = PhoneUtils.gson.fromJson(response.body,
                                AuthByPhoneResponse::class.java)
                        AppPreferences.getInstance().setAuthByPhoneData(phoneSession)
                        AppPreferences.getInstance().setSignInPhoneNumber(phoneNumber)

                        val session = GdmAuthSsoToken.fromJwtString(phoneSession.jwt)
                        AccountStore.getInstance().saveToken(session, "", true)
                        AnalyticsTracker.getInstance().trackAction("SMSAuth", "enterSMSCode")

                        getValidateStatus().setValue(Resource.success(app.getString(R.string.token_status_confirmed)))

                        // Handler() binds to the calling thread's looper, so this callback must
                        // arrive on a looper thread; after 1000 ms the app is told the state
                        // changed and newUserFinish runs.
                        Handler().postDelayed({
                            (app as StatusListener).onStateChanged(true, true)
                            newUserFinish()
                        }, 1000)

                    } catch (e: Exception) {
                        val errorText = "Got successful response, but unable to set new user session.  e=" + e
                        CrashlyticsHelper.getInstance()!!.logWarn(javaClass.simpleName, errorText)
                        logger.warn(errorText)
                        // With a success status such as 200, buildErrorMessage skips the resource
                        // lookup and yields the generic error text.
                        postStatus(getValidateStatus(), buildErrorMessage(response))
                        getButtonEnabled().setValue(true)
                    }
                }
            }
            Telemetry.getInstance().trackEventWithSubtype("accountCreation", "EnterCode")
            ApiClient.getInstance().enqueue("validate-sms-token$smsCode", payload, listener)
        }
    }

    fun getSession(): AuthByPhoneResponse? = session

    fun getSendStatus(): MutableLiveData<Resource<String>> = sendStatus

    fun getMessage(): MutableLiveData<String> = message

    fun getButtonEnabled(): MutableLiveData<Boolean> = buttonEnabled

    fun getHint(): MutableLiveData<String> = hint

    fun getValidateStatus(): MutableLiveData<Resource<String>> = validateStatus

    /**
     * Returns whether a session existed; only then clears the shown error, disables the button and
     * drops the session.
     */
    fun clearSession(): Boolean {
        if (session != null) {
            postStatus(sendStatus, null)
            buttonEnabled.setValue(false)
            session = null
            return true
        }

        return false
    }

    /**
     * Unlike clearSession, keeps the session and runs unconditionally.
     */
    fun resetState() {
        postStatus(sendStatus, null)
        buttonEnabled.setValue(false)
    }
}
