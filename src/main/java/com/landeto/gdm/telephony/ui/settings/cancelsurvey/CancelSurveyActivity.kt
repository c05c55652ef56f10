/*
 * Builds the survey list from SurveyOptionAdapter over CancelSurveyViewModel, which its factory
 * makes with the application. Each change of the selected option refreshes the old row, shows the
 * free-text box only for the other option and enables submit. Submit stores the text when other is
 * chosen, calls submitCancelSurvey, opens a Play Store subscriptions link built from the view
 * model's SKU and this app's package name, and closes.
 */
package com.landeto.gdm.telephony.ui.settings.cancelsurvey

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cancel.CancelSurveyViewModel
import app.cancel.CancelSurveyViewModelFactory
import app.cancel.SurveyOptionAdapter
import com.landeto.gdm.smartline.R

/**
 * Cancel survey, opened from Manage subscription: one reason is picked ("other" also takes free
 * text); submit sends the answers and then opens the store's subscriptions page, where the
 * subscription is cancelled.
 */
class CancelSurveyActivity : AppCompatActivity() {
    private lateinit var viewModel: CancelSurveyViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cancel_survey)
        viewModel = ViewModelProvider(this, CancelSurveyViewModelFactory(application)).get(CancelSurveyViewModel::class.java)
        val list = findViewById<RecyclerView>(R.id.cancel_survey_options)!!
        list.layoutManager = LinearLayoutManager(this)
        val adapter = SurveyOptionAdapter(viewModel)
        list.adapter = adapter
        val response = findViewById<EditText>(R.id.cancel_survey_response)!!
        val submit = findViewById<Button>(R.id.cancel_survey_submit)!!
        // Stays disabled until the first selection arrives, so no survey is sent without a reason.
        submit.isEnabled = false
        viewModel.getSelectedOptionLiveData().observe(this) {
            // Only the previously and newly selected rows change.
            viewModel.selectedOption?.let { old -> adapter.notifyItemChanged(old) }
            // GONE rather than INVISIBLE, so the box takes no space when another reason is chosen.
            response.visibility = if (viewModel.isOtherSelected()) View.VISIBLE else View.GONE
            submit.isEnabled = true
        }
        submit.setOnClickListener {
            // The typed text is passed only for other; with any other option whatever is in the
            // box is dropped.
            if (viewModel.isOtherSelected()) viewModel.setResponse(response.text.toString())
            viewModel.submitCancelSurvey()
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://play.google.com/store/account/subscriptions?sku=" + viewModel.getSubscriptionSku() + "&package=" + packageName)))
            // finish follows the store link at once, so going back from the store page does not
            // return to the survey.
            finish()
        }
    }
}
