package com.landeto.gdm.telephony.core

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.landeto.gdm.smartline.R
import app.dialog.AccountReadOnlyDialog

/**
 * Utility class for functionality that is needed to navigate to different parts of the app.
 */
object AccountNavigationHelper {

    /**
     * Opens the conversations link in a browser.
     */
    fun openConversationsLink(activity: Activity) {
        // startActivity throws ActivityNotFoundException when no app can handle ACTION_VIEW for
        // this URI.
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse("https://links.example/conversations")
        try {
            activity.startActivity(i)
        } catch (e: ActivityNotFoundException) {
            // No app is available to open the link.
        }
    }

    /**
     * Shows a dialog informing the user that calls are unavailable for a read-only account.
     */
    fun showReadOnlyCallsDialog(activity: FragmentActivity) {
        // Title and content are resolved from the activity's resources, so they follow its current
        // locale.
        AccountReadOnlyDialog.show(activity, activity.getString(R.string.DlgAccountReadOnlyCallsUnavailable_title),
            activity.getString(R.string.DlgAccountReadOnlyCallsUnavailable_content))
    }

    /**
     * Shows a dialog informing the user that messaging is unavailable for a read-only account.
     */
    fun showReadOnlyMessagingDialog(activity: FragmentActivity) {
        // Same dialog as for calls, with the messaging texts.
        AccountReadOnlyDialog.show(activity, activity.getString(R.string.DlgAccountReadOnlyMessagingUnavailable_title),
            activity.getString(R.string.DlgAccountReadOnlyMessagingUnavailable_content))
    }

}
