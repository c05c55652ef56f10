/*
 * A fragment whose own behavior is only setting its title resource to the terms-and-conditions
 * string.
 */
package com.landeto.gdm.telephony.ui.login

import com.landeto.gdm.smartline.R

public class CreateAccountTermsAndConditionsFragment : BaseFragment() {
    init {
        this.titleResId = R.string.create_account_terms_and_conditions_text
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
