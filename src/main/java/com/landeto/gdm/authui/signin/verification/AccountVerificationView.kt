/*
 * A custom ConstraintLayout that lists account verification methods, lets the user pick one and
 * confirm or cancel. The init block inflates the layout, fills the title, description and button
 * text from XML attributes, and wires the two buttons. Setting accountVerificationMethods builds a
 * new adapter whose row taps call selectIndex, which records the choice and enables continue. On
 * continue, the stored list, index and onContinueTapped are passed with MethodSelector to
 * VerificationHelper.selectMethod. Assign the list and the callbacks before the user can tap.
 */
package com.landeto.gdm.authui.signin.verification

import app.compat.ShopperContact as AccountVerificationMethod
import accountverification.VerificationHelper
import accountverification.VerificationMethodAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landeto.gdm.smartline.R
import com.landeto.gdm.uxcore.GdmUXCoreFontButton
import com.landeto.gdm.uxcore.GdmUXCoreFontTextView
import app.ui.theme.AppFont

class AccountVerificationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Index into accountVerificationMethods of the picked row; null means nothing is picked and
     * keeps continue disabled.
     */
    private var selectedIndex: Int? = null

    var onCancelTapped: (() -> Unit)? = null

    var onContinueTapped: ((AccountVerificationMethod) -> Unit)? = null

    /**
     * Each assignment replaces the adapter and layout manager and clears the selection, so an
     * earlier pick never carries over to a new list.
     */
    var accountVerificationMethods: List<AccountVerificationMethod>? = null
        set(value) {
            field = value
            // A null list shows as empty; the adapter gets selectIndex as its row-tap callback.
            currentList.adapter = VerificationMethodAdapter(accountVerificationMethods ?: emptyList(), this::selectIndex)
            currentList.layoutManager = LinearLayoutManager(getContext())
            selectIndex(null)
        }

    init {
        inflate(context, R.layout.verification_method_view, this)

        // The TypedArray is recycled after the last getString and font call, so reads from it must
        // stay above ta.recycle().
        val ta = context.obtainStyledAttributes(attrs, R.styleable.AccountVerificationView)
        val titleString = ta.getString(R.styleable.AccountVerificationView_verificationTitle)
        findViewById<GdmUXCoreFontTextView>(R.id.title)!!.apply {
            this.text = titleString
            // Whether the title attribute was set is passed along, so an absent attribute can hide
            // the view.
            VerificationHelper.setVisible(this, titleString != null)
        }

        val descriptionString = ta.getString(R.styleable.AccountVerificationView_verificationSubtitle)
        findViewById<GdmUXCoreFontTextView>(R.id.description)!!.apply {
            this.text = descriptionString
            VerificationHelper.setVisible(this, descriptionString != null)
        }

        val verificationButtonText = ta.getString(R.styleable.AccountVerificationView_verificationButtonText)
        findViewById<GdmUXCoreFontButton>(R.id.continue_button)!!.apply {
            this.text = verificationButtonText
        }

        applyFonts()
        ta.recycle()

        // The listeners read the properties at click time, so callbacks assigned after
        // construction still take effect.
        findViewById<GdmUXCoreFontButton>(R.id.continue_button)!!.setOnClickListener {
            VerificationHelper.selectMethod(onContinueTapped, accountVerificationMethods, selectedIndex, MethodSelector)
        }

        findViewById<GdmUXCoreFontButton>(R.id.verification_cancel_button)!!.setOnClickListener {
            onCancelTapped?.invoke()
        }

    }

    private fun selectIndex(index: Int?) {
        // Scrolls to the bottom so the continue button is in view after a pick.
        findViewById<NestedScrollView>(R.id.scroll_view)!!.fullScroll(View.FOCUS_DOWN)
        selectedIndex = index
        // Enabled only for a non-null index: selectIndex(2) enables it, and selectIndex(null)
        // disables it.
        accountVerificationScrollButton.isEnabled = selectedIndex?.let { true } ?: false
    }


    /**
     * Looked up on every access; the !! throws if the inflated layout lacks this id.
     */
    private val currentList: RecyclerView
        get() = findViewById<RecyclerView>(R.id.methods_list)!!

    private val accountVerificationScrollButton: GdmUXCoreFontButton
        get() = findViewById<GdmUXCoreFontButton>(R.id.continue_button)!!

    private fun applyFonts() {

        findViewById<GdmUXCoreFontTextView>(R.id.title)!!.setFont(AppFont.BOING_BLACK)
        findViewById<GdmUXCoreFontTextView>(R.id.description)!!.setFont(AppFont.ROBOTO_MEDIUM)

        findViewById<GdmUXCoreFontButton>(R.id.continue_button)!!.setFont(AppFont.BOING_BLACK)
        findViewById<GdmUXCoreFontButton>(R.id.verification_cancel_button)!!.setFont(AppFont.BOING_BLACK)
    }

}
