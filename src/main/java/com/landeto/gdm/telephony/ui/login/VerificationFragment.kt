package com.landeto.gdm.telephony.ui.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.landeto.gdm.smartline.R

/**
 * The terms note the sign-in and create-user screens show in their terms container.
 */
class VerificationFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val text = TextView(inflater.context)
        text.setText(R.string.signin_ui_terms_note)
        return text
    }
}
