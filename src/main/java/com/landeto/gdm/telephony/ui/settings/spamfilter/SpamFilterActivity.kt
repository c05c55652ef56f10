/*
 * Shows the spam filter settings screen. It has a toolbar with an up button, a switch tied to the
 * view model's enabled state, and a bullet text that ends in a label image. onCreate builds the
 * view model through its factory before any setup, because the observers and the switch both read
 * it. The switch is first set from the view model's current value and is then kept in step by the
 * observed LiveData. Tapping it sends the new checked state along with the normalized number of
 * the selected account.
 */
package com.landeto.gdm.telephony.ui.settings.spamfilter

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.MenuItem
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.landeto.gdm.smartline.R
import com.landeto.gdm.telephony.core.SelectedAccountManager
import app.contacts2.PhoneUtils
import com.newrelic.agent.android.instrumentation.Instrumented

@Instrumented
class SpamFilterActivity : AppCompatActivity() {

    lateinit var viewModel: SpamFilterViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_spam_filter)
        val app = application
        // viewModel must be assigned here before setUpObservers and setUpSwitch run, or the
        // lateinit access throws.
        viewModel = ViewModelProvider(this, SpamFilterViewModelFactory(app))
                .get(SpamFilterViewModel::class.java)
        setUpObservers()
        setUpToolbar()
        setUpSwitch()
        setUpBullets()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            android.R.id.home -> {
                // Up navigation is handled as a back press, and the result of super is still
                // returned.
                onBackPressed()
                return super.onOptionsItemSelected(item)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setUpToolbar() {
        (getCachedView(R.id.toolbar) as Toolbar).setTitleTextColor(ContextCompat.getColor(applicationContext,
                R.color.uxcore_white))
        (getCachedView(R.id.toolbar) as Toolbar).setTitle(R.string.spam_filter_title)
        // The title and title colour are set on the toolbar before it becomes the support action
        // bar.
        setSupportActionBar(getCachedView(R.id.toolbar) as Toolbar)

        val ab = supportActionBar
        ab?.setDisplayHomeAsUpEnabled(true)
        ab?.setDisplayShowHomeEnabled(true)
    }

    fun setUpObservers() {
        // t!! assumes the LiveData never emits null, since a null value would throw here.
        viewModel.spamFilterEnabled().observe(this, Observer<Boolean> { t ->
            (getCachedView(R.id.spam_filter_switch) as Switch).isChecked = t!!
        })
    }

    fun setUpSwitch() {
        // A null current value leaves the switch in its layout state until the observer delivers a
        // value.
        val spamFilterCurrentState = viewModel.currentSpamFilterEnabled()
        if (spamFilterCurrentState != null) {
            (getCachedView(R.id.spam_filter_switch) as Switch).isChecked = spamFilterCurrentState
        }
        (getCachedView(R.id.spam_filter_switch) as Switch).setOnClickListener {
            // A Switch toggles before its click listener runs, so isChecked here is already the
            // new state that the user chose.
            viewModel.updateSpamFilter((getCachedView(R.id.spam_filter_switch) as Switch).isChecked,
                    PhoneUtils.normalizeNumber(SelectedAccountManager.getInstance().selectedPhoneNumber))
        }
    }

    fun setUpBullets() {
        val spanText = SpannableString(getString(R.string.spam_filter_labeled_as_spam))
        val spamBlue = getDrawable(R.drawable.spam_label)!!
        // ImageSpan draws using the drawable's bounds, so they are set to its intrinsic size. A
        // string shorter than four characters would give a negative span start.
        spamBlue.setBounds(0, 0, spamBlue.intrinsicWidth, spamBlue.intrinsicHeight)
        // The last four characters of the text are replaced by the spam label image
        spanText.setSpan(ImageSpan(spamBlue, ImageSpan.ALIGN_BOTTOM), spanText.length - 4,
                spanText.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        (getCachedView(R.id.bullet3) as TextView).setText(spanText)
    }

    // Caches looked-up views by id
    private var viewCache: java.util.HashMap<Int, View?>? = null

    /**
     * A cache hit returns the stored view. Otherwise the view is found with findViewById and
     * stored. A stored null counts as a miss, so ids with no view are looked up again on every
     * call.
     */
    fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = java.util.HashMap<Int, View?>()
        }
        var v = viewCache!!.get(id)
        if (v == null) {
            v = findViewById(id)
            viewCache!!.put(id, v)
        }
        return v
    }
}
