/*
 * Holds the state of a cancellation survey and sends it as one request: the shuffled reason
 * strings, the index the user picked and an optional free-text response. The adapter and view
 * holders read allOptions and the selected index, row clicks call selectOption and text entry
 * calls setResponse. submitCancelSurvey must only run after an option is picked, because it reads
 * the selection with !! and throws if none is set. The request goes through TokenHeartbeatQueue
 * with a callback that only logs the outcome.
 */
package app.cancel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.request.CancelSurveyRequest
import app.telephony.TokenHeartbeatQueue
import com.landeto.gdm.smartline.R
import com.landeto.gdm.telephony.core.SelectedAccountManager
import log.Logs
import networking.request.HttpResponse
import networking.request.ResponseListener

class CancelSurveyViewModel(
    private val app: Application,
    val allOptions: ArrayList<String> = arrayListOf(
        app.getString(
            R.string.cancel_survey_option_too_many_spam_calls
        ),
        app.getString(
            R.string.cancel_survey_option_too_difficult
        ),
        app.getString(
            R.string.cancel_survey_option_performance_bugs_downtime
        ),
        app.getString(
            R.string.cancel_survey_option_missing_features
        ),
        app.getString(
            R.string.cancel_survey_option_no_need
        ),
        app.getString(
            R.string.cancel_survey_option_customer_support
        )
    ).apply {
        /**
         * The list is shuffled before "other" is appended, so "other" stays last and
         * isOtherSelected can test for the last index.
         */
        shuffle()
        add(app.getString(R.string.cancel_survey_option_other))
    }
) : AndroidViewModel(app) {

    private val selectedOptionLiveData: MutableLiveData<Int> = MutableLiveData()
    val responseLiveData: MutableLiveData<String> = MutableLiveData()

    // Picks the subscription SKU by whether the selected account is toll-free.
    fun getSubscriptionSku(): String =
        if (SelectedAccountManager.getInstance().selectedAccount.isTollFree)
            "smartline_monthly_tollfree_subscription_7day_trial"
        else
            "smartline_monthly_999_subscription_7day_trial"

    // Holds the selection made before the latest one, not the current one. After selectOption(2)
    // and then selectOption(4), this is 2 and the live data is 4.
    var selectedOption: Int? = null
        private set

    fun getSelectedOptionLiveData(): MutableLiveData<Int> = selectedOptionLiveData

    // With seven options, index 6 is "other".
    fun isOtherSelected(): Boolean = selectedOptionLiveData.value == allOptions.size - 1

    fun submitCancelSurvey() {
        val accountId = SelectedAccountManager.getInstance().selectedAccount.uid
        // Both the index and the label come from the live data, so the sent text always matches
        // the sent position.
        val option = selectedOptionLiveData.value!!
        val text = allOptions[selectedOptionLiveData.value!!]
        // The response is sent as an empty string when setResponse was never called.
        val response = responseLiveData.value ?: ""
        val request = CancelSurveyRequest(accountId, option, text, response)
        TokenHeartbeatQueue.getInstance().execute(
            app,
            "Cancel Survey Request",
            request,
            ResponseCallback()
        )
    }

    fun selectOption(optionPosition: Int) {
        selectedOption = selectedOptionLiveData.value
        selectedOptionLiveData.value = optionPosition
    }

    fun setResponse(response: String) {
        responseLiveData.value = response
    }

    // Neither branch updates the view model or the UI, so failures are only visible in the log.
    class ResponseCallback : ResponseListener {
        private val log = Logs.getLogger(ResponseCallback::class.java)
        override fun onFailure(response: HttpResponse) {
            log.error("Failure submitting cancel survey ${response.body}")
        }

        override fun onSuccess(response: HttpResponse) {
            log.verbose("Success submitting cancel survey ${response.body}")
        }
    }

    companion object
}
