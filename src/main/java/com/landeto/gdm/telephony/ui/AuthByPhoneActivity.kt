/*
 * Offers to open the SSO security page in a Custom Tab. Continue fetches a transfer token and
 * launches a login URL that carries it. The close icon and the back key both set abpOnClose in
 * AppPreferences before the screen is left. Each resume asks AccountDetailsFetcher to fetch
 * account details.
 */
package com.landeto.gdm.telephony.ui

import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.api.model.ApiErrorResponse
import callback.ResultCallback
import com.landeto.gdm.smartline.R
import com.landeto.gdm.telephony.core.AppPreferences
import com.landeto.gdm.telephony.core.EnvironmentHelper
import com.landeto.gdm.telephony.core.TransferTokenApiHelper
import com.landeto.gdm.telephony.networking.request.TransferTokenResponse
import log.Logs
import onboarding.BaseActivity
import androidx.browser.customtabs.CustomTabsIntent

class AuthByPhoneActivity : BaseActivity() {

    private lateinit var closeButton: ImageView
    private lateinit var continueButton: Button
    private lateinit var title: TextView
    private lateinit var viewModel: AccountDetailsFetcher
    private val logger = Logs.getLogger(AuthByPhoneActivity::class.java)
    /**
     * Preferences singleton. abpOnClose is set true when the screen is dismissed by the close icon
     * or by back, but not when Continue is used.
     */
    private val authPreferences = AppPreferences.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth_by_phone)
        viewModel = ViewModelProvider(this).get(AccountDetailsFetcher::class.java)

        continueButton = findViewById(R.id.continue_button)!!
        title = findViewById(R.id.abp_title)!!
        closeButton = findViewById(R.id.abp_close_icon)!!

        closeButton.setOnClickListener {
            authPreferences.setAbpOnClose(true)
            closeScreen()
        }
        continueButton.setOnClickListener { requestTransferToken() }
    }

    private fun requestTransferToken() {
        TransferTokenApiHelper.fetchTransferToken(this, object : ResultCallback<TransferTokenResponse> {
            // Failures are only logged, and the screen stays as it is.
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
            // Same login URL as the payment screen but with app=sso and path=security, so a
            // different page follows login.
            val endPoint = EnvironmentHelper.getInstance().ssoUrl + "/login?jwt_transfer=" + token + "&app=sso&path=security"
            loadUrl(endPoint)
        } catch (e: Exception) {
            logger.error("loadRequestedUrl exception: " + e.message)
        }
    }

    private fun loadUrl(url: String) {
        // A launch failure, such as no app able to show the tab, is logged instead of crashing the
        // activity.
        try {
            val builder = CustomTabsIntent.Builder()
            builder.setShowTitle(true)

            val customTabsIntent = builder.build()
            customTabsIntent.launchUrl(this, Uri.parse(url))
        } catch (e: Exception) {
            logger.error("loadUrl exception: " + e.message)
        }

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed()
            // The flag is set after onBackPressed here, whereas the close icon sets it before
            // closeScreen.
            authPreferences.setAbpOnClose(true)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // Runs on first start and again whenever the user returns, for example from the Custom
        // Tab.
        viewModel.fetchAccountDetails(this)
    }
}
