/*
 * Drives the SMS sign-up form: a phone field, a code field and a resend link, all updated by
 * observing SmsSignInViewModel's LiveData. Submit asks the view model to send a code to the typed
 * number, and a successful send reveals the code field and the resend link. Every edit of the code
 * field is checked with VerificationManager; once a code is valid it is sent for validation, and
 * the activity finishes when that completes. A non-empty message from the view model opens a
 * dialog whose OK completes sign-in.
 */
package sms.signin

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.landeto.gdm.smartline.R
import com.landeto.gdm.telephony.core.VerificationManager
import com.landeto.gdm.telephony.ui.widget.EditableTextLayout
import com.landeto.gdm.uxcore.GdmUXCoreFontButton
import resource.Status

/**
 * The mobile sign-up screen, the sign-in activity's create-account fragment when mobile sign-up is
 * on: the number gets an SMS code through SmsSignInViewModel, and a valid code signs in.
 */
class SignInTarget : Fragment() {
    private lateinit var viewModel: SmsSignInViewModel
    private lateinit var phoneContainer: EditableTextLayout
    private lateinit var tokenContainer: EditableTextLayout
    private lateinit var resendLink: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view model is scoped to this fragment, so it outlives view recreation but is not
        // shared with the activity.
        viewModel = ViewModelProvider(this)[SmsSignInViewModel::class.java]
        val root = inflater.inflate(R.layout.fragment_create_account_by_sms, container, false)
        // The !! turns a missing view into an exception right here rather than a later crash
        // inside a listener.
        phoneContainer = root.findViewById(R.id.phone_container)!!
        tokenContainer = root.findViewById(R.id.token_container)!!
        resendLink = root.findViewById(R.id.resend_sms_link)!!
        val submitButton = root.findViewById<GdmUXCoreFontButton>(R.id.btn_submit)!!
        phoneContainer.configureWithTextSize(getString(R.string.abp_your_mobile_number), null, R.dimen.mobile_sign_up_editable_text_size,
                null, getString(R.string.editText_phone_desc), InputType.TYPE_CLASS_PHONE, 6)
        tokenContainer.configureWithTextSize(getString(R.string.abp_confirmation_code), null, R.dimen.mobile_sign_up_editable_text_size,
                null, getString(R.string.edit_token_desc), InputType.TYPE_CLASS_NUMBER, 6)
        resendLink.setText(R.string.sms_resend_code_txt)

        // false marks a first send; reload makes the same call with true when a code is requested
        // again.
        submitButton.setOnClickListener { viewModel.requestSmsToken(phoneContainer.text, false) }
        resendLink.setOnClickListener { RetryAction(this)() }
        tokenContainer.addTextWatcher(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // The check runs on every edit, so a later edit that still leaves a valid code
                // starts validation again. The completion does nothing if the fragment is no
                // longer attached, because activity is then null.
                if (VerificationManager.getInstance().isCodeValid(s.toString())) {
                    viewModel.validateSmsCode(s.toString(), phoneContainer.text) { activity?.finish() }
                }
            }
        })

        // Observers are bound to viewLifecycleOwner, so they stop with the view and are not added
        // twice when the view is recreated.
        viewModel.getButtonEnabled().observe(viewLifecycleOwner) { submitButton.isEnabled = it }
        viewModel.getSendStatus().observe(viewLifecycleOwner) {
            when (it.status) {
                // While loading, the phone field's status comes from the resource's data; success
                // clears it with null.
                Status.LOADING -> phoneContainer.setStatus(it.data)
                // Only the "error" key of the message map is read. A null map, or one without that
                // key, passes null to setError.
                Status.ERROR -> phoneContainer.setError(it.message?.get("error"))
                Status.SUCCESS -> {
                    // The code was sent: the code field and the resend link come up.
                    phoneContainer.setStatus(null)
                    tokenContainer.visibility = View.VISIBLE
                    resendLink.visibility = View.VISIBLE
                    tokenContainer.requestEditorFocus()
                }
            }
        }
        viewModel.getValidateStatus().observe(viewLifecycleOwner) {
            when (it.status) {
                // Every non-error state, loading or success, simply shows the resource's data as
                // the code field's status.
                Status.ERROR -> tokenContainer.setError(it.message?.get("error"))
                else -> tokenContainer.setStatus(it.data)
            }
        }
        // A returning user's accounts are told before sign-in completes.
        viewModel.getMessage().observe(viewLifecycleOwner) {
            // An empty message raises no dialog. The dialog cannot be cancelled, so from here
            // sign-in completes only through OK.
            if (it.isNotEmpty()) {
                AlertDialog.Builder(requireContext()).setMessage(it)
                        .setPositiveButton(android.R.string.ok) { _, _ -> viewModel.completeSignIn() }
                        .setCancelable(false).show()
            }
        }
        // This runs on every onCreateView, so a recreated view reports the start again.
        viewModel.trackSmsAuthStarted()
        return root
    }

    companion object {
        /** Sends a new code to the number in the phone field. */
        internal fun reload(target: SignInTarget) {
            // The old code is cleared before the new send, so it does not stay in the field; true
            // marks the request as a resend.
            target.tokenContainer.setText("")
            target.viewModel.requestSmsToken(target.phoneContainer.text, true)
        }
    }
}
