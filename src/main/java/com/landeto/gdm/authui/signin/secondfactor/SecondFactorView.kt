/*
 * Runs a sign-in panel where the user types a second-factor code, verifies it and can ask for it
 * to be resent. The init block inflates the layout, fills its texts from XML attributes and wires
 * up the listeners. Each keystroke runs the code through the composite validator and sets the
 * state to VALID or PENDING. Every change to state or to resendCodeEnabled calls
 * updateButtonStates, which enables or disables the verify button and resend link. Tapping verify
 * moves to WORKING, shows a spinner and passes the code plus a completion callback to
 * onVerifyCodeButtonTapped.
 */
package com.landeto.gdm.authui.signin.secondfactor

import android.content.Context
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import authui.R
import com.landeto.gdm.uxcore.GdmUXCoreFontButton
import com.landeto.gdm.uxcore.GdmUXCoreFontTextView
import app.ui.theme.AppFont
import validation.CompositeValidator
import validator.Validator

class SecondFactorView @JvmOverloads constructor(context: Context,
                                                 attrs: AttributeSet? = null,
                                                 defStyleAttr: Int = 0)

    : ConstraintLayout(context, attrs, defStyleAttr) {


    /**
     * In PENDING verify is disabled, in VALID it is enabled, and in WORKING both verify and resend
     * are disabled.
     */
    enum class VerificationState {
        PENDING,
        VALID,
        WORKING
    }

    /**
     * Gathers validators added through setValidator; onTextChanged asks it whether the whole typed
     * text is acceptable.
     */
    private val validators: CompositeValidator = CompositeValidator()
    /**
     * The initial PENDING comes from the initializer, which skips the custom setter, so the
     * buttons keep their layout defaults until the first change.
     */
    private var state: VerificationState = VerificationState.PENDING
        set(value) {
            field = value
            updateButtonStates()
        }

    /**
     * Only PENDING and VALID read this flag; WORKING disables resend whatever its value.
     */
    private var resendCodeEnabled = true
        set(value) {
            field = value
            updateButtonStates()
        }

    init {
        View.inflate(context, R.layout.view_second_factor, this)

        // Attributes missing from XML give null strings and so empty texts; the typed array is
        // recycled once every read is done.
        val styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.SecondFactorView)
        findViewById<GdmUXCoreFontTextView>(R.id.title)!!.text = styledAttributes.getString(R.styleable.SecondFactorView_titleText)
        findViewById<GdmUXCoreFontTextView>(R.id.description)!!.text = styledAttributes.getString(R.styleable.SecondFactorView_descriptionText)
        findViewById<GdmUXCoreFontTextView>(R.id.resend_code)!!.text = styledAttributes.getString(R.styleable.SecondFactorView_resendCodeText)
        findViewById<GdmUXCoreFontTextView>(R.id.code_sent)!!.text = styledAttributes.getString(R.styleable.SecondFactorView_codeSentText)
        findViewById<GdmUXCoreFontButton>(R.id.verify_code_button)!!.text = styledAttributes.getString(R.styleable.SecondFactorView_verifyCodeText)

        applyFonts()
        styledAttributes.recycle()

        // The link is hidden and the caller notified first, then a runnable re-offers resend 60000
        // ms later; each tap schedules its own runnable.
        findViewById<GdmUXCoreFontTextView>(R.id.resend_code)!!.setOnClickListener {
            animateToCodeSent()
            onResendCodeTapped?.invoke()

            // Offer resending again after one minute
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    animateToResend()
                }
            }, 60000)
        }

        findViewById<EditText>(R.id.code)!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {

            }

            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                // Clears any error shown on the field before the new text is validated.
                findViewById<EditText>(R.id.code)!!.error = null;

                state = if(validators.isValid(sequence.toString())) {
                    VerificationState.VALID
                }
                else
                    VerificationState.PENDING
            }
        })

        findViewById<GdmUXCoreFontButton>(R.id.verify_code_button)!!.setOnClickListener {
            state = VerificationState.WORKING
            findViewById<ProgressBar>(R.id.verification_in_progress)!!.visibility = View.VISIBLE
            // Keeps the label so the button shows only the spinner while working and gets its
            // label back in the completion callback.
            val oldCtaText = findViewById<GdmUXCoreFontButton>(R.id.verify_code_button)!!.text
            findViewById<GdmUXCoreFontButton>(R.id.verify_code_button)!!.text = ""


            // Whatever value the callback receives, the label and spinner are restored and state
            // returns to VALID, which enables verify again.
            onVerifyCodeButtonTapped?.invoke(findViewById<EditText>(R.id.code)!!.text.toString(), { isValid ->

                findViewById<GdmUXCoreFontButton>(R.id.verify_code_button)!!.text = oldCtaText
                findViewById<ProgressBar>(R.id.verification_in_progress)!!.visibility = View.GONE
                state = VerificationState.VALID
            })
        }

        findViewById<GdmUXCoreFontButton>(R.id.verification_cancel_button)!!.setOnClickListener {
            onCancelTapped?.invoke()
        }
    }

    /**
     * Each call adds one more validator to the composite and keeps the ones already added.
     */
    fun setValidator(validator: Validator) {
        validators.addValidator(validator)
    }

    /**
     * The handler gets the typed code and must call the supplied function when verification ends;
     * until then the view stays in WORKING.
     */
    var onVerifyCodeButtonTapped: ((String, (isValidCode: Boolean) -> Unit) -> Unit)? = null

    var onResendCodeTapped: (() -> Unit)? = null
    var onCancelTapped: (() -> Unit)? = null

    /**
     * For example, after a resend tap in VALID, verify stays enabled but resend is disabled
     * because resendCodeEnabled is false.
     */
    private fun updateButtonStates() {
        when (state) {
            VerificationState.PENDING -> {
                findViewById<GdmUXCoreFontButton>(R.id.verify_code_button)!!.isEnabled = false
                findViewById<GdmUXCoreFontTextView>(R.id.resend_code)!!.isEnabled = resendCodeEnabled
            }
            VerificationState.VALID -> {
                findViewById<GdmUXCoreFontButton>(R.id.verify_code_button)!!.isEnabled = true
                findViewById<GdmUXCoreFontTextView>(R.id.resend_code)!!.isEnabled = resendCodeEnabled
            }
            VerificationState.WORKING -> {
                findViewById<GdmUXCoreFontButton>(R.id.verify_code_button)!!.isEnabled = false
                findViewById<GdmUXCoreFontTextView>(R.id.resend_code)!!.isEnabled = false
            }
        }
    }

    private fun applyFonts() {
        findViewById<GdmUXCoreFontTextView>(R.id.title)!!.setFont(AppFont.BOING_BLACK)
        findViewById<GdmUXCoreFontTextView>(R.id.description)!!.setFont(AppFont.ROBOTO_MEDIUM)

        findViewById<GdmUXCoreFontTextView>(R.id.resend_code)!!.setFont(AppFont.WALSHEIM_BOLD)
        findViewById<GdmUXCoreFontTextView>(R.id.code_sent)!!.setFont(AppFont.WALSHEIM_BOLD)

        findViewById<GdmUXCoreFontButton>(R.id.verify_code_button)!!.setFont(AppFont.BOING_BLACK)
        findViewById<GdmUXCoreFontTextView>(R.id.verification_header)!!.setFont(AppFont.BOING_BOLD)
        findViewById<GdmUXCoreFontButton>(R.id.verification_cancel_button)!!.setFont(AppFont.BOING_BLACK)
    }

    /**
     * The link fades out over 250 ms, and after a 250 ms delay the notice fades in to half
     * opacity.
     */
    private fun animateToCodeSent() {
        findViewById<GdmUXCoreFontTextView>(R.id.resend_code)!!.animate().alpha(0f).setDuration(250)
        resendCodeEnabled = false


        findViewById<GdmUXCoreFontTextView>(R.id.code_sent)!!.animate().setStartDelay(250).alpha(0.5f).setDuration(250)

    }

    /**
     * Reverses animateToCodeSent: the link returns to full opacity while the notice fades out
     * after 250 ms.
     */
    private fun animateToResend() {
        findViewById<GdmUXCoreFontTextView>(R.id.resend_code)!!.animate().alpha(1f).setDuration(250)
        resendCodeEnabled = true

        findViewById<GdmUXCoreFontTextView>(R.id.code_sent)!!.animate().setStartDelay(250).alpha(0f).setDuration(250)


    }

    companion object {

    }
}
