/*
 * Error screen that gives BaseErrorActivity the account_error_provision_failure string resource as
 * its message.
 */
package com.landeto.gdm.telephony.ui.errors

import com.landeto.gdm.smartline.R
import errorscreen.BaseErrorActivity

class ProvisionFailureErrorActivity :
    BaseErrorActivity() {
    override fun getErrorMessage(): String {
        return getString(R.string.account_error_provision_failure)
    }
}
