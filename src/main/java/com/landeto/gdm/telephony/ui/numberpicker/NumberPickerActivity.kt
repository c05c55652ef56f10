/*
 * Wires the layout to NumberPickerViewModel. The search button passes a checked area code to
 * onAreaCodeEntered, and numbersLiveData fills the adapter, which is also given the view model.
 * selectedItemLiveData enables Go, Go calls submitSelection, and provisionState then either
 * continues onboarding or shows an error. restoreFromSession is called only after every observer
 * and listener is in place.
 */
package com.landeto.gdm.telephony.ui.numberpicker

import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landeto.gdm.smartline.R
import numberpicker.NumberPickerAdapter
import numberpicker.NumberPickerViewModel
import numberpicker.ProvisionState
import onboarding.BaseActivity
import resource.Status

/**
 * Onboarding step: searches free numbers by area code (a toll-free prefix gives toll-free ones),
 * picks one and provisions it through NumberPickerViewModel; a provisioned number ends the step.
 */
class NumberPickerActivity : BaseActivity() {
    private lateinit var viewModel: NumberPickerViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_number_picker)
        viewModel = ViewModelProvider(this).get(NumberPickerViewModel::class.java)
        title = viewModel.titleText
        findViewById<TextView>(R.id.number_picker_top_text)!!.text = viewModel.topBodyText
        findViewById<TextView>(R.id.number_picker_bottom_text)!!.text = viewModel.bottomBodyText
        val areaCode = findViewById<EditText>(R.id.number_picker_area_code)!!
        val message = findViewById<TextView>(R.id.number_picker_message)!!
        val go = findViewById<Button>(R.id.number_picker_go)!!
        val adapter = NumberPickerAdapter(emptyList(), viewModel)
        val list = findViewById<RecyclerView>(R.id.number_picker_list)!!
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter

        findViewById<Button>(R.id.number_picker_search)!!.setOnClickListener {
            val code = areaCode.text.toString().trim()
            // The code is trimmed and must then be exactly three characters: '  415 ' becomes
            // '415' and is searched, while '41' or '4155' shows the too-short message instead.
            if (code.length != 3) {
                message.text = getString(R.string.number_picker_area_code_too_short)
            } else {
                message.text = ""
                viewModel.onAreaCodeEntered(code)
            }
        }
        viewModel.numbersLiveData.observe(this) { resource ->
            when (resource.status) {
                // A success with no data shows an empty list rather than keeping the old rows.
                Status.SUCCESS -> adapter.setItems(resource.data ?: emptyList())
                Status.ERROR -> {
                    adapter.setItems(emptyList())
                    // An error clears the list and shows the error map's Title and Body on two
                    // lines; a missing map or key gives an empty part, so the message can be a
                    // bare line break.
                    message.text = TextUtils.concat(resource.message?.get("Title") ?: "", "\n", resource.message?.get("Body") ?: "")
                }
                // Loading clears any earlier message or error.
                Status.LOADING -> message.text = ""
            }
        }
        // Go is enabled only while a row is selected; a null selection disables it again.
        viewModel.selectedItemLiveData.observe(this) { go.isEnabled = it != null }
        go.setOnClickListener { viewModel.submitSelection() }
        // Any other provisioning state leaves the screen as it is.
        viewModel.provisionState.observe(this) { state ->
            if (state == ProvisionState.COMPLETED) continueOnboarding()
            else if (state == ProvisionState.FAILED) message.text = getString(R.string.provisioning_error_message)
        }
        viewModel.restoreFromSession()
    }
}
