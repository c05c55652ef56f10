/*
 * Drives a second-factor sign-in screen. verifyMethodSelected records the chosen contact method
 * and asks auth for a token using the stored verificationCode, then flags verified or failed.
 * submitVerificationCode sends the user's code along with that same stored value. On success it
 * saves the session, and on failure it posts an error message. Results are exposed as LiveData,
 * and the clear methods reset them for the UI. auth, context and verificationCode must be set
 * before these calls.
 */
package app.telephony.signin

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import app.auth.GDAuth
import app.auth2.AuthError
import app.auth2.InfoToken
import app.auth2.ShopperContact
import results.AuthResult
import com.landeto.gdm.auth.core.GdmAuthSsoToken
import com.landeto.gdm.auth.persistence.AccountStore
import com.landeto.gdm.smartline.R
import com.landeto.gdm.telephony.TelephonyApp
import com.google.gson.Gson
import com.newrelic.agent.android.instrumentation.GsonInstrumentation
import com.newrelic.agent.android.instrumentation.Instrumented
import kotlinx.coroutines.launch

@Instrumented
class SignInViewModel : ViewModel() {
    private val verified = MutableLiveData(false)
    private val failed = MutableLiveData(false)
    private val codeErrorLiveData = MutableLiveData("")
    /**
     * Passed as the first argument to both auth calls. verifyMethodSelected skips its request
     * while this is null, but submitVerificationCode throws through !! if it is null.
     */
    var verificationCode: String? = null
    private val selectedMethod = MutableLiveData<ContactMethod?>(null)
    lateinit var auth: GDAuth
    lateinit var context: TelephonyApp

    val verifiedLiveData: LiveData<Boolean>
        get() = verified

    val failedLiveData: LiveData<Boolean>
        get() = failed

    val codeError: LiveData<String>
        get() = codeErrorLiveData

    /**
     * The getter builds a new mapped LiveData on each access, so observers should keep one
     * instance. "#FACTOR" becomes the hint, or an empty string when no method is selected.
     */
    val description: LiveData<String>
        get() = selectedMethod.map { contactMethod ->
            context.getString(R.string.verification_code_description).replace("#FACTOR", contactMethod?.contactHint ?: "", false)
        }

    fun clearVerificationCode() {
        verificationCode = null
    }

    fun submitVerificationCode(code: String, secondFactorCompletion: (Boolean) -> Unit) {
        // isBlank already covers empty input. Empty or whitespace-only codes return without
        // calling secondFactorCompletion.
        if (code.isNotEmpty() && !code.isBlank()) {
            viewModelScope.launch {
                val authResult = auth.submitVerificationCode(
                    verificationCode!!,
                    code,
                    "com.example.phoneapp.android"
                )
                // Results other than success or failure neither save anything nor invoke the
                // callback.
                when (authResult) {
                    is AuthResult.AuthSuccess -> {
                        // The session is stored and the app notified before the callback runs.
                        saveSession(authResult.value.jwt, authResult.value.infoToken)
                        secondFactorCompletion(true)
                    }

                    is AuthResult.AuthFailure -> {
                        postErrorMessage(authResult)
                        secondFactorCompletion(false)
                    }

                    else -> {
                        // Do nothing
                    }
                }
            }
        }
    }

    fun verifyMethodSelected(contactMethod: ContactMethod) {
        selectedMethod.setValue(contactMethod)
        viewModelScope.launch {
            // selectedMethod is already updated, so the description changes even when no request
            // is sent.
            val code = verificationCode ?: return@launch

            val authResult = auth.requestSsoToken(
                code,
                ShopperContact(contactMethod.name, contactMethod.contactHint)
            )
            when (authResult) {
                is AuthResult.AuthSuccess -> verified.setValue(true)
                is AuthResult.AuthFailure -> failed.setValue(true)
                else -> {
                    // Do nothing
                }
            }
        }
    }

    /**
     * Resends for the last chosen method; does nothing if none was selected.
     */
    fun retrySelectedMethod() {
        this.selectedMethod.value?.let {
            verifyMethodSelected(it)
        }
    }

    fun clearCodeError() {
        codeErrorLiveData.setValue("")
    }

    fun clearVerified() {
        verified.setValue(false)
    }

    fun clearFailed() {
        failed.setValue(false)
    }

    private fun saveSession(jwt: String, infoToken: InfoToken) {
        val token = GdmAuthSsoToken.fromJwtString(jwt)
        val json = GsonInstrumentation.toJson(Gson(), infoToken)
        // The info token is stored as JSON alongside the parsed SSO token.
        AccountStore.getInstance().saveToken(token, json.toString(), true)
        context.onAuthResult(true)
    }

    private fun postErrorMessage(authFailure: AuthResult.AuthFailure) {
        val error = authFailure.error
        // Only an AuthError with code -1 counts as a wrong code; any other failure shows the
        // generic network message.
        if (error is AuthError && error.code == -1) {
            codeErrorLiveData.setValue(context.getString(R.string.invalid_verification_code))
        } else {
            codeErrorLiveData.setValue(context.getString(R.string.generic_network_error))
        }
    }
}
