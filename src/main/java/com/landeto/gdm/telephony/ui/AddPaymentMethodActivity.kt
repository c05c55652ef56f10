/*
 * Lets the user pick a saved payment method for the selected account, or add one through a Custom
 * Tab. PaymentMethodsViewModel loads account details on create and on each resume. Its
 * payment-methods LiveData fills the list and rewires the button, and its empty-state LiveData
 * switches the button between add and confirm modes. Adding fetches a transfer token and opens the
 * SSO add-payment page. Confirming saves the chosen instrument URI with the account's phone number
 * and uid, then ends the step.
 */
package com.landeto.gdm.telephony.ui

import android.net.Uri
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.model.ApiErrorResponse
import callback.ResultCallback
import com.landeto.gdm.smartline.R
import com.landeto.gdm.telephony.core.PaymentInstrument
import com.landeto.gdm.telephony.core.SelectedAccountManager
import com.landeto.gdm.telephony.core.EnvironmentHelper
import com.landeto.gdm.telephony.core.TransferTokenApiHelper
import com.landeto.gdm.telephony.networking.request.TransferTokenResponse
import log.Logs
import onboarding.BaseActivity
import androidx.browser.customtabs.CustomTabsIntent

class AddPaymentMethodActivity : BaseActivity(), PaymentMethodAdapter.OnPaymentSelectedListener {

    private lateinit var recyclerView: RecyclerView
    private lateinit var confirmOrAddButton: Button
    private lateinit var addPaymentMethod: TextView
    private lateinit var addPaymentMethodText: TextView
    private lateinit var viewModel: PaymentMethodsViewModel
    private lateinit var phoneNumber: String
    private lateinit var accountUid: String
    /**
     * Instrument URI sent on confirm. It is set to the last item when a non-empty list arrives and
     * is overwritten by each adapter selection.
     */
    private lateinit var selectedPaymentUri: String
    private val logger = Logs.getLogger(AddPaymentMethodActivity::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_abp_add_payment)
        viewModel = ViewModelProvider(this).get(PaymentMethodsViewModel::class.java)

        recyclerView = findViewById<RecyclerView>(R.id.adm_recycler_view)!!
        confirmOrAddButton = findViewById<Button>(R.id.confirm_button)!!
        addPaymentMethod = findViewById<TextView>(R.id.add_payment)!!
        addPaymentMethodText = findViewById<TextView>(R.id.add_payment_method_text)!!

        // Underlined so it reads as a link. It starts the same token flow as the main button does
        // in empty mode.
        addPaymentMethod.paint.isUnderlineText = true
        addPaymentMethod.setOnClickListener { requestTransferToken() }

        recyclerView.layoutManager = LinearLayoutManager(this)

        observeViewModel()
        viewModel.loadAccountDetails(this)
    }

    private fun observeViewModel() {
        viewModel.getPaymentMethods().observe(this) { paymentProfiles ->
            val items = toPaymentItems(paymentProfiles)
            populateRecyclerView(items)
            // The last item is preselected. An empty list leaves any earlier choice in place.
            if (items.isNotEmpty()) selectedPaymentUri = items.last().paymentUri
            setupConfirmButton()
        }
        viewModel.getEmptyState().observe(this) { isEmpty ->
            confirmOrAddButton.text = if (isEmpty) getString(R.string.adp_add_payment_method) else getString(R.string.adp_confirm_button)
            addPaymentMethodText.visibility = if (isEmpty) View.VISIBLE else View.GONE
            addPaymentMethod.visibility = if (isEmpty) View.GONE else View.VISIBLE
            recyclerView.visibility = if (isEmpty) View.GONE else View.VISIBLE
        }
    }

    private fun setupConfirmButton() {
        // Account values are re-read on each payment-methods emission, and the click listener is
        // replaced rather than stacked.
        phoneNumber = SelectedAccountManager.getInstance().getSelectedAccount().phoneNumber ?: ""
        accountUid = SelectedAccountManager.getInstance().getSelectedAccount().uid
        confirmOrAddButton.setOnClickListener {
            if (viewModel.getEmptyState().value == true) {
                requestTransferToken()
            } else {
                // Formats against the US region, so 5551234567 becomes +15551234567. When Android
                // cannot format the number it returns null, and the raw number is sent instead.
                val normalizedPhoneNumber: String = PhoneNumberUtils.formatNumberToE164(phoneNumber, "US") ?: phoneNumber
                showProgressDialog()
                // 2004 tells OnBoardingController that the payment method was added.
                viewModel.savePaymentMethod(this, selectedPaymentUri, normalizedPhoneNumber, accountUid) { saved ->
                    if (saved) { setResult(2004); finishStep() } else progressDialog?.dismiss()
                }
            }
        }
    }

    private fun requestTransferToken() {
        // Failures are only logged, so the screen does not change when no token arrives.
        TransferTokenApiHelper.fetchTransferToken(this, object : ResultCallback<TransferTokenResponse> {
            override fun onFailure(response: ApiErrorResponse?) {
                logger.error("Transfer token request failed: code=${response?.code}, message=${response?.message}")
            }

            override fun onSuccess(data: TransferTokenResponse?) {
                loadRequestedUrl(data)
            }
        })
    }

    private fun loadRequestedUrl(data: TransferTokenResponse?) {

        try {
            val token = data?.transferToken?.key ?: ""
            // The token goes into the SSO login query string, with app=account and path pointing
            // at the add-payment page.
            val endPoint = EnvironmentHelper.getInstance().ssoUrl + "/login?jwt_transfer=" + token + "&app=account&path=payment-methods/add-payment"
            loadUrl(endPoint)
        } catch (e: Exception) {
            logger.error("loadRequestedUrl exception: " + e.message)
        }
    }

    private fun loadUrl(url: String) {
        // The launch is wrapped so that a device with nothing able to open the tab logs an error
        // instead of crashing.
        try {
            val builder = CustomTabsIntent.Builder()
            builder.setShowTitle(true)

            val customTabsIntent = builder.build()
            customTabsIntent.launchUrl(this, Uri.parse(url))
        } catch (e: Exception) {
            logger.error("loadUrl exception: " + e.message)
        }

    }

    private fun toPaymentItems(paymentMethods: List<PaymentInstrument>) = paymentMethods.map {
        // A user-supplied friendlyName containing the checked literal is used as it is. Any other
        // item reads like "Checking ending with 1234", with subCategory used in place of category
        // when the category is not Checking.
        val title = if (it.friendlyName.contains("PayPal") && it.userSuppliedFriendlyName) it.friendlyName else "${if (it.category == "Checking") it.category else it.subCategory} ending with ${it.friendlyName}"
        val subTitle = "Exp ${it.expiration}"
        // The third value is true only for the CreditCard category.
        PaymentData(title, subTitle, it.category == "CreditCard", it.paymentInstrumentUri)
    }

    private fun populateRecyclerView(items: List<PaymentData>) {
        recyclerView.adapter = PaymentMethodAdapter(items, this)
    }

    override fun onPaymentSelected(title: String, expiration: String, paymentUri: String) {
        // Only the URI is kept; the title and expiration are ignored.
        selectedPaymentUri = paymentUri
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is routed through onBackPressed and the event is consumed, so any override of
            // onBackPressed decides what happens.
            onBackPressed()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // Reloads the list when the user returns from the Custom Tab, where a method may have been
        // added. On first start this runs right after the load in onCreate.
        viewModel.loadAccountDetails(this)
    }
}
