package com.landeto.gdm.telephony.ui.login

import androidx.fragment.app.Fragment

/**
 * Sign-up page fragment whose title (titleResId) the hosting activity shows when it starts.
 */
open class BaseFragment : Fragment() {
    var titleResId: Int = 0

    override fun onStart() {
        super.onStart()
        if (titleResId != 0) activity?.setTitle(titleResId)
    }
}
