/*
 * Drives a phone-number picker: a three-digit area code is checked against the current account
 * type and the toll-free prefixes, and then either a message is shown or numbers are fetched
 * through PhoneNumberFetcher. Fetch results go into numbersResource. numbersLiveData re-wraps each
 * value through a switchMap that trims the list to five entries while collapsed, and selections
 * flow the same way through selectedItemMutable. SessionState mirrors the list, the selected item,
 * its index and the area code, so restoreFromSession can rebuild the screen. submitSelection ends
 * by either marking provisioning complete or queueing an account update whose callback sets
 * provisionState.
 */
package numberpicker

import android.app.Application
import android.text.SpannableStringBuilder
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import app.account.Account
import app.account.AuthEvent
import app.api.model.ApiErrorResponse
import app.contacts2.PhoneUtils
import app.request.AccountUpdateRequest
import app.telephony.TokenHeartbeatQueue
import com.landeto.gdm.smartline.R
import com.landeto.gdm.telephony.core.NavigationPath
import com.landeto.gdm.telephony.core.AnalyticsTracker
import com.landeto.gdm.telephony.core.AppDBHelper
import com.landeto.gdm.telephony.core.ClientRegistry
import com.landeto.gdm.telephony.core.CrashlyticsHelper
import com.landeto.gdm.telephony.core.FeatureFlags
import com.landeto.gdm.telephony.core.LinkSpanHelper
import com.landeto.gdm.telephony.core.SelectedAccountManager
import com.landeto.gdm.telephony.core.SessionState
import log.Logs
import resource.Resource
import resource.Status
import networking.request.HttpResponse
import networking.request.ResponseListener
import telemetry.Telemetry

class NumberPickerViewModel @JvmOverloads constructor(private val app: Application, private val numberPickerRepo: PhoneNumberFetcher = PhoneNumberFetcher()) : AndroidViewModel(app) {


    private val logger = Logs.getLogger(NumberPickerViewModel::class.java)
    /**
     * Prefixes treated as toll-free; onAreaCodeEntered compares the entered code against them
     * exactly, so only three-character input can match.
     */
    private val tollFreeAreaCodes = arrayOf("800", "866", "877", "833", "844", "855", "888")

    /**
     * While true, buildNumbersLiveData exposes at most the first five numbers; only showAllNumbers
     * clears it directly, and resetSelection sets it back to true.
     */
    var isCollapsed: Boolean = true
        private set

    /**
     * Read once at construction, so later flag changes are not reflected in this instance.
     */
    val isTollFreePriceShown: Boolean = FeatureFlags.getInstance().showTollFreePrice()
    private val numbersResource = MutableLiveData<Resource<List<NumberPickerItem>>>()
    private val selectedItemMutable = MutableLiveData<NumberPickerItem>()
    /**
     * Each new resource is mapped to a fresh LiveData holding the possibly trimmed list, so
     * observers see the collapsed view while numbersResource keeps the full list.
     */
    val numbersLiveData = numbersResource.switchMap {
        buildNumbersLiveData(it)
    }

    val selectedItemLiveData = selectedItemMutable.switchMap {
        buildSelectedItemLiveData(it)
    }

    val areaCode = MutableLiveData<String>()

    val selectedPosition = MutableLiveData<Int>()

    val provisionState = MutableLiveData<ProvisionState>()

    var titleText = ""
        private set
    var topBodyText = ""
        private set
    /**
     * Has no initializer because every branch of the init block assigns it and tryAgainText; a new
     * AccountType branch must assign both.
     */
    var bottomBodyText: String
        private set

    var tryAgainText: String
        private set

    init {
        // For a NEW account with toll-free purchase enabled, titleText and topBodyText keep their
        // empty defaults.
        when (getAccountType()) {
            AccountType.NEW -> {
                if (FeatureFlags.getInstance().tollFreeIAPEnabled()) {
                    bottomBodyText = app.getString(R.string.main_body_text_bottom_toll_free_support)
                    tryAgainText = app.getString(R.string.main_body_text_bottom_try_again_new_shopper)
                } else {
                    titleText = app.getString(R.string.main_title_text)
                    topBodyText = app.getString(R.string.main_body_text_top)
                    bottomBodyText = app.getString(R.string.main_body_text_bottom)
                    tryAgainText = app.getString(R.string.main_body_text_bottom_try_again_local)
                }
            }
            AccountType.LOCAL -> {
                bottomBodyText = app.getString(R.string.main_local_unprovisioned_body_text_bottom)
                tryAgainText = app.getString(R.string.main_body_text_bottom_try_again_local)
            }
            AccountType.TOLL_FREE -> {
                bottomBodyText = app.getString(R.string.main_tollfree_unprovisioned_body_text_bottom)
                tryAgainText = app.getString(R.string.main_body_text_local_error_toll_free_unprovisioned)
            }
        }
    }

    /**
     * The account type for the relevant account.
     * The relevant account - if available, is index 0 on the active accounts list.
     */
    private fun getAccountType(): AccountType {
        val activeAccounts = AppDBHelper.getInstance().activeAccounts

        // An empty active-account list means NEW; otherwise the first account's isTollFree chooses
        // between TOLL_FREE and LOCAL.
        return if (activeAccounts.isEmpty()) {
            AccountType.NEW
        } else if (activeAccounts[0].isTollFree) {
            AccountType.TOLL_FREE
        } else if (!activeAccounts[0].isTollFree) {
            AccountType.LOCAL
        } else {
            AccountType.NEW
        }
    }

    /**
     * Returns true and sets COMPLETED when the selected account already has a phone number;
     * otherwise it logs the account count and selection flags as a warning and returns false.
     */
    private fun isDefaultAccountProvisioned(): Boolean {
        val possibleDefaultAccount = SelectedAccountManager.getInstance().selectedAccount

        if (possibleDefaultAccount?.phoneNumber != null) {
            provisionState.value = ProvisionState.COMPLETED
            return true
        }

        val selectedAccount = SelectedAccountManager.getInstance().selectedAccount
        val hasSelectedAccount = selectedAccount != null
        val hasPhoneNumber = selectedAccount?.phoneNumber != null

        CrashlyticsHelper.getInstance()
                ?.logWarn(NumberPickerViewModel::class.java.simpleName, "Unable to get default account: " +
                        "${AppDBHelper.getInstance().activeAccounts.size} accounts, " +
                        "has selected account: $hasSelectedAccount, " +
                        "has selected account provisioned: $hasPhoneNumber")

        return false
    }

    /**
     * PROVISIONING is set before queueing so observers can show progress; the callback built for
     * the same number later moves the state to COMPLETED or FAILED.
     */
    private fun provisionAccount(phoneNumber: String, account: Account) {
        provisionState.value = ProvisionState.PROVISIONING
        val request = AccountUpdateRequest(account.uid, phoneNumber, true)
        val callback = createProvisionCallback(phoneNumber)
        TokenHeartbeatQueue.getInstance().execute(app.applicationContext, "post_provisioned_account", request, callback)
    }

    private fun buildNumbersLiveData(resource: Resource<List<NumberPickerItem>>): LiveData<Resource<List<NumberPickerItem>>> {
        val result = MutableLiveData<Resource<List<NumberPickerItem>>>()
        // Example: 8 numbers while collapsed yield the first five as a subList view; 3 numbers are
        // returned whole and isCollapsed becomes false, so a later longer list is not trimmed
        // until resetSelection; null data stays null.
        val numbers = resource.data?.let { if (isCollapsed && it.size > 5) it.subList(0, 5) else it.apply { isCollapsed = isCollapsed && it.size > 5 } }
        result.value = Resource(resource.status, numbers, resource.message)
        // SessionState receives the full untrimmed list, not the shown subset.
        SessionState.getInstance().setContacts(resource.data)

        // Timing starts on LOADING and ends on any other status, whether success or error.
        if (resource.status == Status.LOADING) {
            AnalyticsTracker.getInstance().startTiming(NavigationPath.NumberPicker_ShowNumbers)
        } else {
            AnalyticsTracker.getInstance().endTiming(NavigationPath.NumberPicker_ShowNumbers)
        }
        return result
    }

    private fun buildSelectedItemLiveData(item: NumberPickerItem?): LiveData<NumberPickerItem?> {
        val result = MutableLiveData<NumberPickerItem?>()
        result.value = item
        // Clear the previous selection in the shown list, unless it is the index stored in the session
        selectedPosition.value?.let { selected ->
            val list = numbersLiveData.value?.data
            // The size check skips a stale position after the list shrank, and -1 is the value
            // resetSelection stores to mean nothing selected.
            if (list != null && selected != -1 && selected != SessionState.getInstance().getIndex() && selected < list.size) {
                list[selected].selected = false
            }
        }
        // Sets the flag on the item object itself, so the list held by numbersResource and
        // SessionState carries the selection too.
        item?.selected = true
        SessionState.getInstance().setContacts(numbersResource.value?.data)
        SessionState.getInstance().setSelected(item)

        return result
    }

    /**
     * Keys of the telemetry label map that logSelection builds.
     */
    enum class AnalyticsKey(val value: String) {
        DATA("data"),
        POSITION("position")
    }

    /**
     * Nothing is sent when either item or position is null.
     */
    private fun logSelection(action: String, item: NumberPickerItem?, position: Int?) {
        if (item != null && position != null) {
            val labels = hashMapOf(AnalyticsKey.DATA.value to item.phoneNumber, AnalyticsKey.POSITION.value to position.toString())
            Telemetry.getInstance().trackEventFull("numberPicker", action, labels)
        }
    }

    /**
     * An account is selected only when the current selection has no phone number and exactly one
     * active account exists; any other case just logs a warning with the account count.
     */
    private fun setDefaultAccount() {
        val possibleDefaultAccount = SelectedAccountManager.getInstance().selectedAccount
        val accounts = AppDBHelper.getInstance().activeAccounts
        if (possibleDefaultAccount?.phoneNumber == null && accounts.size == 1) {
            val account = accounts[0]
            selectAccount(account)
        } else {
            CrashlyticsHelper.getInstance()
                    ?.logWarn(NumberPickerViewModel::class.java.simpleName, "Unable to set default account: ${accounts.size}accounts")
        }
    }

    /**
     * Posts an error resource whose message map holds the title and body under the keys Title and
     * Body; it passes through numbersLiveData like any fetch result.
     */
    private fun showMessage(title: SpannableStringBuilder, body: SpannableStringBuilder) {
        val messages = hashMapOf<String, SpannableStringBuilder>()
        messages["Title"] = title
        messages["Body"] = body
        numbersResource.value = Resource.error(messages)
    }

    /**
     * The AuthEvent is posted after the account is set, so lifecycle listeners see the new
     * selection.
     */
    private fun selectAccount(account: Account) {
        SelectedAccountManager.getInstance().selectedAccount = account
        ClientRegistry.getAccountLifecycle().post(AuthEvent(AuthEvent.AuthEventType.SelectedSystemNumber))
    }

    /**
     * Runs before each search so that an earlier choice, expansion or session data does not carry
     * over to the new list.
     */
    private fun resetSelection() {
        selectedItemMutable.value = null
        selectedPosition.value = -1
        isCollapsed = true
        SessionState.getInstance().clear()
    }

    /**
     * The area code is stored in SessionState before LOADING is posted, which starts the timing
     * ahead of the fetch callbacks; tryAgain becomes the error body if the fetch fails.
     */
    private fun searchNumbers(areaCode: String, tryAgain: String) {
        resetSelection()
        SessionState.getInstance().setPhoneNumber(areaCode)
        numbersResource.value = Resource.loading()
        val context = app.applicationContext
        numberPickerRepo.fetchPhoneNumbers(context, areaCode,
                { numbersResource.value = Resource.success(it) },
                {
                    showMessage(SpannableStringBuilder(app.getString(R.string.main_title_text_search_error)),
                            SpannableStringBuilder(tryAgain))
                }
        )
    }

    /**
     * Each provisioning request gets its own listener that captures the requested phone number.
     */
    private fun createProvisionCallback(phoneNumber: String) = object : ResponseListener {
        override fun onFailure(response: HttpResponse) {
            logger.verbose("onFailure PostProvisionedAccount response: " + response.body)

            val error = ApiErrorResponse.fromResponse(response, null)
            // A 400 status with extended status 4041 counts as a duplicate; if the selected
            // account already has a number, isDefaultAccountProvisioned sets COMPLETED and the
            // failure is dropped; otherwise FAILED is set.
            val isDuplicateAccount = error.status == 400 && error.extendedStatus == 4041
            if (isDuplicateAccount && isDefaultAccountProvisioned()) return

            provisionState.value = ProvisionState.FAILED
        }

        override fun onSuccess(response: HttpResponse) {
            logger.verbose("onSuccess PostProvisionedAccount response: " + response.body)

            val accounts = arrayListOf<Account>()
            val account = SelectedAccountManager.getInstance().selectedAccount
            // The number is saved in the form returned by PhoneUtils.extractUsNumber before the
            // account is written to the database and reselected.
            account.phoneNumber = PhoneUtils.extractUsNumber(phoneNumber)
            accounts.add(account)

            AppDBHelper.getInstance().insertOrUpdateAccounts(accounts)
            selectAccount(account)
            // The session is cleared once provisioning succeeds, so restoreFromSession no longer
            // restores the picked number.
            SessionState.getInstance().clear()
            provisionState.value = ProvisionState.COMPLETED
        }
    }

    fun onAreaCodeEntered(areaCode: String) {
        // Any input that is not exactly three characters is ignored, so nothing happens until the
        // third digit arrives.
        if (areaCode.length == 3) {
            when (getAccountType()) {
                AccountType.NEW -> {
                    // Without toll-free purchase, a new user who enters a toll-free code gets an
                    // explanation with a link instead of a search; with the flag on, any code is
                    // searched.
                    if (!FeatureFlags.getInstance().tollFreeIAPEnabled() && tollFreeAreaCodes.contains(areaCode)) {
                        val body = SpannableStringBuilder().apply {
                            append("${app.getString(R.string.main_body_text_toll_free)} ")
                            LinkSpanHelper.appendLink(app.applicationContext,
                                    this, R.string.toll_free_website_text,
                                    R.string.toll_free_url, NumberPickerViewModel::class.java.simpleName)
                        }
                        showMessage(SpannableStringBuilder(""), body)
                    } else {
                        val tryAgainText = if (FeatureFlags.getInstance().tollFreeIAPEnabled()) {
                            app.getString(R.string.main_body_text_bottom_try_again_new_shopper)
                        } else {
                            app.getString(R.string.main_body_text_bottom_try_again_local)
                        }
                        searchNumbers(areaCode, tryAgainText)
                    }
                }
                AccountType.LOCAL -> {
                    // Local accounts may search only non-toll-free codes; for example, "800" here
                    // shows an error, while "212" searches.
                    if (tollFreeAreaCodes.contains(areaCode)) {
                        val body = SpannableStringBuilder(app.getString(R.string.main_body_text_toll_free_error_local_unprovisioned))
                        showMessage(SpannableStringBuilder(app.getString(R.string.main_title_text_search_error)), body)
                    } else {
                        searchNumbers(areaCode, app.getString(R.string.main_body_text_bottom_try_again_local))
                    }
                }
                AccountType.TOLL_FREE -> {
                    // Toll-free accounts are the reverse: "212" shows an error, and "800"
                    // searches.
                    if (!tollFreeAreaCodes.contains(areaCode)) {
                        val body = SpannableStringBuilder(app.getString(R.string.main_body_text_local_error_toll_free_unprovisioned))
                        showMessage(SpannableStringBuilder(app.getString(R.string.main_title_text_search_error)), body)
                    } else {
                        searchNumbers(areaCode, app.getString(R.string.main_body_text_local_error_toll_free_unprovisioned))
                    }
                }
            }
        }
    }

    fun selectNumber(position: Int, item: NumberPickerItem) {
        // Tapping the same position again does nothing, so the selection is not logged twice.
        if (selectedPosition.value == null || selectedPosition.value != position) {
            SessionState.getInstance().setIndex(position)
            SessionState.getInstance().setSelected(item)
            selectedItemMutable.value = item
            selectedPosition.value = position
            logSelection("Selected", item, position)
        }
    }

    fun showAllNumbers() {
        isCollapsed = false
        // Re-posts the current data as success, so numbersLiveData rebuilds it with the full list
        // now that isCollapsed is false.
        numbersResource.value = Resource.success(numbersResource.value?.data)
    }

    fun submitSelection() {
        // Reads the switchMap output, which holds a value only while it has an active observer, so
        // the picker must be observing it for a submit to go through.
        selectedItemLiveData.value?.let { selectedItem ->
            logSelection("Submitted", selectedItemLiveData.value, selectedPosition.value)
            // With active accounts, setDefaultAccount may select the only one; an account that
            // already has a number completes at once, an unnumbered one is provisioned with the
            // chosen number, and no selection means no change. With no accounts, completion is
            // immediate and trial timing starts.
            if (AppDBHelper.getInstance().activeAccounts.size > 0) {
                setDefaultAccount()
                SelectedAccountManager.getInstance().selectedAccount?.let {
                    if (it.phoneNumber != null) {
                        provisionState.value = ProvisionState.COMPLETED
                    } else {
                        provisionAccount(selectedItem.phoneNumber, it)
                    }
                }
            } else {
                AnalyticsTracker.getInstance().startTiming(NavigationPath.NumberPicker_TrySmartLine)
                provisionState.value = ProvisionState.COMPLETED
            }
            // Unit keeps the let result non-null, so the elvis branch runs only when no item is
            // selected.
            Unit
        } ?: CrashlyticsHelper.getInstance()?.recordException(Exception("No number selected, but Go button is visible."))
    }

    fun clearCache() {
        SessionState.getInstance().clear()
    }

    /**
     * State is restored only when a selected item was stored, while the impression and telemetry
     * events are sent on every call.
     */
    fun restoreFromSession() {
        if (SessionState.getInstance().getSelected() != null) {
            selectedItemMutable.value = SessionState.getInstance().getSelected()
            numbersResource.value = Resource.success(SessionState.getInstance().getContacts())
            areaCode.value = SessionState.getInstance().getPhoneNumber()
            selectedPosition.value = SessionState.getInstance().getIndex()
        }

        if (FeatureFlags.getInstance().showCityStateText()) {
            AnalyticsTracker.getInstance().trackImpression("numberPickerCityState")
        } else {
            AnalyticsTracker.getInstance().trackImpression("numberPicker")
        }
        Telemetry.getInstance().trackEvent("numberPicker")
    }

    /**
     * Derived by getAccountType from the first active account.
     */
    private enum class AccountType {
        NEW, LOCAL, TOLL_FREE
    }

    companion object
}
