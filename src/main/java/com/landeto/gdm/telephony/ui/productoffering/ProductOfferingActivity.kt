/*
 * Shows a product offering screen whose text comes from a PhoneSetupViewModel and whose action
 * area follows that model's setup step. onCreate inflates the layout, styles the toolbar and
 * purchase button, wires the button to the conversations migration screen, then creates the view
 * model before filling the content from it. Error messages from the model appear as long toasts.
 * Step changes switch between the purchase button and a progress area. Once the step reaches
 * COMPLETE, the app's main activity starts and this one finishes.
 */
package com.landeto.gdm.telephony.ui.productoffering

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.landeto.gdm.smartline.R
import com.landeto.gdm.telephony.TelephonyApp
import com.landeto.gdm.telephony.ui.ConversationsMigrationActivity
import com.landeto.gdm.uxcore.GdmUXCoreFontButton
import com.landeto.gdm.uxcore.GdmUXCoreFontTextView
import onboarding.BaseActivity
import app.setup.PhoneSetupViewModel
import app.setup.SetupStep
import app.ui.theme.AppFont
import views.ViewIds

class ProductOfferingActivity : BaseActivity() {

    /**
     * Opens the migration screen on a purchase-button tap. Any exception from startActivity, such
     * as when no activity matches, is printed instead of crashing the screen.
     */
    private fun openConversationsMigration(activity: ProductOfferingActivity, view: View) {
        try {
            activity.startActivity(Intent(activity, ConversationsMigrationActivity::class.java))
        }
        catch(e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads every value from viewModel, so it must run after setUpViewModel; reading the lateinit
     * field before it is assigned throws. Each call appends one bullet per feature and never
     * clears the list, so calling it twice shows every feature twice.
     */
    private fun populateContent() {
        supportActionBar?.setTitle(viewModel!!.title)

        val priceTextView = findViewById<GdmUXCoreFontTextView>(ViewIds.priceText)!!
        priceTextView.text = viewModel!!.priceText

        val subtitleTextView = findViewById<TextView>(ViewIds.subtitle)!!
        subtitleTextView.text = viewModel!!.subtitle

        val features = viewModel!!.features
        for (feature in features) {
            // attachToRoot is false so the bullet list's layout params apply while addView below
            // does the attaching; the cast throws if the layout's root is not a
            // ProductOfferingBulletPoint.
            val bullet = LayoutInflater.from(this)
                .inflate(R.layout.product_offering_bullet_point, findViewById<LinearLayout>(ViewIds.bulletList)!!, false) as ProductOfferingBulletPoint
            bullet.setText(feature)
            findViewById<LinearLayout>(ViewIds.bulletList)!!.addView(bullet)
        }

        // The purchase button's label is the model's description text.
        val descriptionButton = findViewById<GdmUXCoreFontButton>(ViewIds.purchaseButton)!!
        descriptionButton.text = viewModel!!.description

        val linkStatusText = findViewById<TextView>(ViewIds.linkStatus)!!
        linkStatusText.text = viewModel!!.linkStatus

        val statusText = findViewById<GdmUXCoreFontTextView>(ViewIds.status)!!
        statusText.text = viewModel!!.statusText
    }

    /**
     * ViewModelProvider returns the same PhoneSetupViewModel for this activity across
     * configuration changes. Both observers use the activity as lifecycle owner.
     */
    private fun setUpViewModel() {
        viewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(this.application))
            .get(PhoneSetupViewModel::class.java)
        viewModel!!.errorMessage.observe(this) { message ->
            showToast(
                this,
                message
            )
        }
        viewModel!!.stepState.observe(this) { step ->
            handleState(
                this,
                step
            )
        }
    }

    private fun showToast(activity: ProductOfferingActivity, message: String?) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Maps a step to button and progress visibility. For example, PURCHASING hides the button and
     * shows progress, and COMPLETE leaves the screen. A null step changes nothing.
     */
    private fun handleState(activity: ProductOfferingActivity, step: SetupStep?) {
        when (step) {
            SetupStep.INITIAL -> activity.hideActions()
            SetupStep.IAP -> activity.showPurchaseButton()
            SetupStep.PROVISIONING, SetupStep.PURCHASING -> activity.showProgress()
            SetupStep.COMPLETE -> activity.onSetupComplete()
            null -> {}
        }
    }

    private fun showPurchaseButton() {
        findViewById<GdmUXCoreFontButton>(ViewIds.purchaseButton)!!.visibility = View.VISIBLE
        findViewById<RelativeLayout>(ViewIds.progress)!!.visibility = View.GONE
    }

    private fun hideActions() {
        findViewById<GdmUXCoreFontButton>(ViewIds.purchaseButton)!!.visibility = View.GONE
        findViewById<RelativeLayout>(ViewIds.progress)!!.visibility = View.GONE
    }

    /**
     * INVISIBLE, unlike GONE in the other two states, keeps the button's space in the layout while
     * progress is showing.
     */
    private fun showProgress() {
        findViewById<GdmUXCoreFontButton>(ViewIds.purchaseButton)!!.visibility = View.INVISIBLE
        findViewById<RelativeLayout>(ViewIds.progress)!!.visibility = View.VISIBLE
    }

    /**
     * Assigned only in setUpViewModel.
     */
    lateinit var viewModel: PhoneSetupViewModel

    /** Setup is over (bought, provisioned and linked, or given up): on to the main screen. */
    private fun onSetupComplete() {
        (application as TelephonyApp).startMainActivity()
        // Finishing removes this screen so Back from the main activity does not return to it.
        finish()
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_offering)

        val toolbar = findViewById<Toolbar>(ViewIds.toolbar)!!
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val toolbarTitle = findViewById<GdmUXCoreFontTextView>(ViewIds.toolbarTitle)!!
        toolbarTitle.setFont(AppFont.BOING_BLACK)

        findViewById<GdmUXCoreFontButton>(ViewIds.purchaseButton)!!.setFont(AppFont.BOING_BLACK)
        // The fonts and listener are set here, before the view model exists, so the button is
        // styled before any step shows it.
        findViewById<GdmUXCoreFontButton>(ViewIds.purchaseButton)!!.setOnClickListener{ view -> openConversationsMigration(this, view) }

        // The order matters: populateContent reads viewModel, which only setUpViewModel assigns.
        setUpViewModel()
        populateContent()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow acts like Back; the superclass result is still returned.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private val REQUEST_CODE = 998
    }
}
