/*
 * Shows a dialog, which cannot be cancelled, saying the selected account is on hold. Its wording
 * and actions depend on the store the account's subscription came from. All wiring happens in
 * onResume from shared singletons. The selected account supplies the number and the store, and the
 * count of provisioned accounts decides whether switching is offered. Actions leave through
 * intents or the app-wide error handler. Only the switch action closes the dialog.
 */
package app.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment

import com.landeto.gdm.smartline.R
import com.landeto.gdm.telephony.TelephonyApp
import com.landeto.gdm.telephony.core.AppDBHelper
import com.landeto.gdm.telephony.core.SelectedAccountManager
import com.landeto.gdm.telephony.entity.SubscriptionMetaInfo
import com.landeto.gdm.telephony.ui.PhoneCallActivity
import com.landeto.gdm.telephony.ui.SwitchAccountActivity

import app.contacts2.PhoneUtils

import log.Logs

class OnHoldDialog : DialogFragment() {
	companion object {
		private val log = Logs.getLogger(OnHoldDialog::class.java)

		/**
		 * Uses the same tag guard as the other dialogs: a second call while the dialog is attached
		 * only logs.
		 */
		@JvmStatic
		fun show(activity: PhoneCallActivity) {
			val existingDialog = activity.supportFragmentManager.findFragmentByTag("On Hold Dialog!")
			if (existingDialog == null) {
				val d = OnHoldDialog()
				d.show(activity.supportFragmentManager, "On Hold Dialog!")
			}else{
				log.verbose("fragment was NOT null.. so not showing again")
			}
		}
	}

	override fun onResume() {
		super.onResume()

		val onHoldLogoutButton = dialog?.findViewById<TextView>(R.id.on_hold_dlg_logout_text)
		onHoldLogoutButton?.setOnClickListener { v -> onLogoutClicked(v) }

		// A present number becomes a space followed by the US-formatted number. A missing account
		// or number gives an empty string.
		val formattedNumber = when {
			null != SelectedAccountManager.getInstance().getSelectedAccount()?.phoneNumber ->
				" " + PhoneUtils.formatUsNumber(SelectedAccountManager.getInstance().getSelectedAccount().phoneNumber)

			else -> ""
		}

		val onHoldTextView = dialog?.findViewById<TextView>(R.id.on_hold_dlg_text)

		val selectedAccount = SelectedAccountManager.getInstance().getSelectedAccount()
		// Defaults to the Play Store wording, which the Google branch keeps. The Apple branch
		// swaps in its store name. The fallback uses a template with no store at all.
		var textId = getString(
			R.string.account_on_hold_store_text,
			formattedNumber,
			SubscriptionMetaInfo.SubscriptionStore.GooglePlayStore.storeName
		)

		val onHoldStoreTextView = dialog?.findViewById<TextView>(R.id.on_hold_dlg_manage_subscription)
		// Only the matching branch makes its view visible and attaches a handler. A null account
		// or any other store falls to the support-call branch.
		when (selectedAccount?.subscriptionStore) {
			SubscriptionMetaInfo.SubscriptionStore.AppleAppStore -> {
				onHoldStoreTextView?.visibility = View.VISIBLE
				textId = getString(
					R.string.account_on_hold_store_text,
					formattedNumber,
					SubscriptionMetaInfo.SubscriptionStore.AppleAppStore.storeName
				)
				onHoldStoreTextView?.setOnClickListener { v -> onAppStoreClicked(v) }
			}
			SubscriptionMetaInfo.SubscriptionStore.GooglePlayStore -> {
				onHoldStoreTextView?.visibility = View.VISIBLE
				onHoldStoreTextView?.setOnClickListener { v -> onPlayStoreClicked(v) }
			}
			else -> {
				dialog?.findViewById<TextView>(R.id.on_hold_dlg_call_text)?.apply {
					visibility = View.VISIBLE
					setOnClickListener { v -> onCallClicked(v) }
				}
				textId = getString(R.string.account_on_hold_text, formattedNumber)

			}
		}
		onHoldTextView?.setText(textId)

		// Switching is offered only with two or more provisioned accounts.
		if(AppDBHelper.getInstance().provisionedAccounts.size > 1){
			val switchAccountText = dialog?.findViewById<TextView>(R.id.on_hold_dlg_switch_account_text)
			switchAccountText?.visibility = View.VISIBLE
			switchAccountText?.setOnClickListener { v -> onSwitchAccountClicked(v) }
		}

	}

	/**
	 * Back presses and outside taps cannot close the dialog, so it stays until code dismisses it.
	 */
	override fun onCreateDialog(savedInstanceState: Bundle?) : Dialog {
		isCancelable = false

		val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
			.setTitle(R.string.on_hold_dlg_title)
			.setView(R.layout.dlg_account_on_hold)

		return builder.create()
	}

	private fun onLogoutClicked(view : View) {
		TelephonyApp.handleApiError("user.logout.after.account.suspended")
	}

	private fun onAppStoreClicked(view : View) {
		val storeLink = Intent(
			Intent.ACTION_VIEW,
				Uri.parse(getString(R.string.smartline_link_itunes))
		)
		startActivity(storeLink)
	}

	private fun onPlayStoreClicked(view : View) {
		val storeLink = Intent(
			Intent.ACTION_VIEW,
				Uri.parse(getString(R.string.smartline_link_play_store))
		)
		startActivity(storeLink)
	}

	/**
	 * Opens the dialer prefilled with the support number rather than placing the call.
	 */
	private fun onCallClicked(view : View) {
		val call = Intent()
		call.action = Intent.ACTION_DIAL
		call.data = Uri.parse(getString(R.string.call_gd_support_number))
		startActivity(call)
	}

	/**
	 * Dismissed here because the dialog cannot be cancelled and would otherwise stay over the
	 * activity.
	 */
	private fun onSwitchAccountClicked(view : View) {
		startActivity(Intent(activity, SwitchAccountActivity::class.java))
		dialog?.dismiss()
	}
}
