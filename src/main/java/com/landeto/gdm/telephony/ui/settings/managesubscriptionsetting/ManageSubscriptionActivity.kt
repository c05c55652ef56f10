/*
 * Shows the account's subscription details and sends the screen's actions to a
 * ManageSubscriptionPresenter. The presenter calls back through ManageSubscriptionView to display
 * the account, confirm unsubscribing, open the cancel survey or open the Google Play subscription
 * page. onCreate binds every view before asking the presenter to load the account, because
 * displayAccount writes to those views. displayAccount also records whether the account is
 * toll-free, and openPlayStoreSubscriptions later uses that flag to choose the SKU. Most actions
 * are also logged to AnalyticsTracker, and the unsubscribe dialog flow to Telemetry as well.
 */
package com.landeto.gdm.telephony.ui.settings.managesubscriptionsetting

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import app.account.Account
import app.settings.BasePresenterActivity
import com.landeto.gdm.smartline.R
import com.landeto.gdm.telephony.core.AnalyticsTracker
import com.landeto.gdm.telephony.ui.settings.cancelsurvey.CancelSurveyActivity
import java.text.SimpleDateFormat
import java.util.Locale
import subscription.ManageSubscriptionPresenter
import subscription.ManageSubscriptionView
import telemetry.Telemetry

/**
 * The lateinit views are assigned in onCreate; touching one before then throws.
 */
class ManageSubscriptionActivity : BasePresenterActivity<ManageSubscriptionPresenter?>(),
    ManageSubscriptionView {
    lateinit var manageSubButton: Button
    lateinit var unsubscribeButton: Button
    lateinit var nextScheduledPaymentLayout: LinearLayout
    lateinit var freeTrialEndsLayout: LinearLayout
    lateinit var subscriptionTermLayout: LinearLayout
    lateinit var nextScheduledPaymentTextView: TextView
    lateinit var freeTrialEndsTextView: TextView
    lateinit var subscriptionTermTextView: TextView
    /**
     * Written only by displayAccount. Until an account is displayed it stays false, so
     * openPlayStoreSubscriptions picks the non-toll-free SKU.
     */
    private var isTollFree = false

    /**
     * Matches the term without regard to case. For example, "Monthly" with product "Pro" and price
     * 9.99 gives "Pro $9.99/month", and any other term is returned as given. The price is rounded
     * to two places (9.999 becomes 10.00) using the default locale's decimal separator. A null
     * term throws, but displayAccount never passes one.
     */
    private fun formatSubscriptionTerm(
        productName: String?,
        subscriptionTerm: String?,
        subscriptionDisplayPrice: Double
    ): String {
        val normalizedTerm = subscriptionTerm!!.lowercase(Locale.getDefault())
        return if (normalizedTerm == "monthly") {
            String.format("%s $%.2f/month", productName, subscriptionDisplayPrice)
        }
        else if (normalizedTerm == "annually") {
            String.format("%s $%.2f/year", productName, subscriptionDisplayPrice)
        }
        else {
            subscriptionTerm
        }
    }

    /**
     * The presenter decides what the tap leads to; the analytics event is logged after it.
     */
    private fun onManageSubscriptionClick(activity: ManageSubscriptionActivity, view: View?) {
        presenter!!.onManageSubscriptionClicked()
        AnalyticsTracker.getInstance().trackAction("settings", "manageSubscription", "storeTap")
    }

    /**
     * The presenter is expected to respond by calling showUnsubscribeDialog or openCancelSurvey.
     */
    private fun onUnsubscribeClick(activity: ManageSubscriptionActivity, view: View?) {
        presenter!!.onUnsubscribeClicked()
    }

    private fun setUpToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        toolbar.title = getString(R.string.manage_subscription_pref_title)
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.uxcore_white))
        setSupportActionBar(toolbar)

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
    }

    /**
     * Runs the presenter's unsubscribe first, then logs the "yes" choice to both trackers.
     */
    private fun onUnsubscribeConfirmed(
        activity: ManageSubscriptionActivity,
        dialog: DialogInterface?,
        which: Int
    ) {
        presenter!!.unsubscribe()
        Telemetry.getInstance().trackEventWithSubtype("settings", "unsubscribe.confirm.yes")
        AnalyticsTracker.getInstance().trackAction("settings", "unsubscribe.confirm.yes")
    }

    /**
     * A cancel only logs the "no" choice; nothing else changes.
     */
    private fun onUnsubscribeCancelled(dialog: DialogInterface?, which: Int) {
        Telemetry.getInstance().trackEventWithSubtype("settings", "unsubscribe.confirm.no")
        AnalyticsTracker.getInstance().trackAction("settings", "unsubscribe.confirm.no")
    }

    /**
     * Called from the show listener because the dialog's buttons are created only when it is
     * shown, so getButton returns null before then.
     */
    private fun tintNegativeButton(
        dialog: AlertDialog,
        activity: ManageSubscriptionActivity,
        dialogInterface: DialogInterface?
    ) {
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            .setTextColor(ContextCompat.getColor(activity, R.color.uxcore_gray_medium))
    }

    override fun createPresenter(): ManageSubscriptionPresenter {
        return ManageSubscriptionPresenter()
    }

    /**
     * Dates print as MM/dd/yy. Rows here are only made visible, never hidden, so a null date
     * leaves its row as the layout defines it.
     */
    override fun displayAccount(account: Account) {
        val simpleDateFormat = SimpleDateFormat("MM/dd/yy", Locale.getDefault())
        isTollFree = account.isTollFree

        val nextScheduledPayment = account.subscriptionNextPaymentDate
        if (nextScheduledPayment != null) {
            nextScheduledPaymentLayout.visibility = View.VISIBLE
            nextScheduledPaymentTextView.text = simpleDateFormat.format(nextScheduledPayment)
        }

        val freeTrialEndsOn = account.subscriptionFreeTrialExpireDate
        if (freeTrialEndsOn != null) {
            freeTrialEndsLayout.visibility = View.VISIBLE
            freeTrialEndsTextView.text = simpleDateFormat.format(freeTrialEndsOn)
        }

        // A missing product name, term or price skips the term row. The dates above are still
        // shown because they come first.
        val productName = account.productName ?: return
        val subscriptionTerm = account.subscriptionTerm ?: return
        val subscriptionDisplayPrice = account.subscriptionDisplayPrice
        if (subscriptionDisplayPrice != null) {
            subscriptionTermLayout.visibility = View.VISIBLE
            subscriptionTermTextView.text =
                formatSubscriptionTerm(productName, subscriptionTerm, subscriptionDisplayPrice)
        }
    }

    /**
     * The screen-open analytics event fires before any view is bound.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_manage_subscription)
        AnalyticsTracker.getInstance()
            .trackAction("settings", "manageSubscription", "subscriptionInfo")

        setUpToolbar()

        manageSubButton = findViewById<Button>(R.id.btn_manage_subscription)!!
        manageSubButton.setOnClickListener { view ->
            onManageSubscriptionClick(
                this@ManageSubscriptionActivity, view
            )
        }

        unsubscribeButton = findViewById<Button>(R.id.btn_unsubscribe)!!
        unsubscribeButton.setOnClickListener { view ->
            onUnsubscribeClick(
                this@ManageSubscriptionActivity, view
            )
        }

        nextScheduledPaymentLayout = findViewById<LinearLayout>(R.id.next_scheduled_payment_layout)!!
        freeTrialEndsLayout = findViewById<LinearLayout>(R.id.free_trial_ends_layout)!!
        subscriptionTermLayout = findViewById<LinearLayout>(R.id.subscription_term_layout)!!
        nextScheduledPaymentTextView = findViewById<TextView>(R.id.next_scheduled_payment)!!
        freeTrialEndsTextView = findViewById<TextView>(R.id.free_trial_ends)!!
        subscriptionTermTextView = findViewById<TextView>(R.id.subscription_product)!!
        // Must be the last step: the presenter may call displayAccount, which writes to the views
        // bound above.
        presenter!!.loadAccount()
    }

    /**
     * Confirming calls unsubscribe and closing only logs. The confirm event is logged after the
     * dialog is shown.
     */
    override fun showUnsubscribeDialog() {
        val activity = this@ManageSubscriptionActivity
        val dialog = AlertDialog.Builder(activity)
            .setTitle(getString(R.string.manage_subscription_dialog_title))
            .setPositiveButton(
                getString(R.string.manage_subscription_dialog_unsubscribe)
            ) { dialog, which -> onUnsubscribeConfirmed(activity, dialog, which) }
            .setNegativeButton(
                getString(R.string.manage_subscription_dialog_close)
            ) { dialog, which -> onUnsubscribeCancelled(dialog, which) }
            .create()
        // The negative button is tinted when the dialog appears, as tintNegativeButton requires.
        dialog.setOnShowListener { dialogInterface ->
            tintNegativeButton(dialog, activity, dialogInterface)
        }

        // Inflated against main_content without attaching, so the parent's layout params apply
        // while the dialog owns the view.
        val content = layoutInflater.inflate(
            R.layout.dlg_confirm_unsubscribe,
            findViewById(R.id.main_content),
            false
        )
        dialog.setView(content)
        dialog.show()
        Telemetry.getInstance().trackEventWithSubtype("settings", "unsubscribe.confirm")
        AnalyticsTracker.getInstance().trackAction("settings", "unsubscribe.confirm")
    }

    override fun openCancelSurvey() {
        val intent = Intent(applicationContext, CancelSurveyActivity::class.java)
        startActivity(intent)
    }

    override fun openPlayStoreSubscriptions() {
        val sku: String
        // The SKU depends on isTollFree, which displayAccount sets, so the choice reflects the
        // last account displayed.
        if (isTollFree) {
            sku = "smartline_monthly_tollfree_subscription_7day_trial"
        }
        else {
            sku = "smartline_monthly_999_subscription_7day_trial"
        }
        // The subscription SKU and this app's package name are put into the subscriptions URL,
        // which an ACTION_VIEW intent opens in whatever app handles it.
        val uriBuilder: String =
            "https://play.google.com/store/account/subscriptions?sku=" + sku + "&package=" + this.packageName
        val uri = Uri.parse(uriBuilder)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        this.startActivity(intent)
    }
}
