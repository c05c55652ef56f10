/*
 * Shows a dialog that cannot be cancelled, holding a message and an OK button. The companion show
 * only creates it when no fragment with its tag is attached. The message and callback live only in
 * fields set before showing. They are bound to the views in onResume, once the dialog and its
 * layout exist, and bound again on each resume.
 */
package app.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import com.landeto.gdm.smartline.R

class AutoSignInDialog : DialogFragment() {
	private var message = ""

	private var onClick : () -> (Unit) = { -> }

	companion object {
		fun show(activity: FragmentActivity, message: String, onClick: () -> Unit) {
			// The tag check stops repeated calls from stacking a second dialog while one is still
			// attached.
			if (activity.supportFragmentManager.findFragmentByTag("Auto Sign In Dialog") == null) {
				val d = AutoSignInDialog()
				d.setMessage(message, onClick)
				d.show(activity.supportFragmentManager, "Auto Sign In Dialog")
			}
		}
	}

	fun setMessage(message: String, onClick: () -> Unit) {
		this.message = message
		this.onClick = onClick;
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// A copy the system recreates has lost its message and handler, so it closes rather than
		// stay open with no text and an OK that does nothing.
		if (savedInstanceState != null) dismiss()
	}

	override fun onResume() {
		super.onResume()

		val text = dialog?.findViewById<TextView>(R.id.dlg_auto_sign_in_text)
		val ok = dialog?.findViewById<Button>(R.id.dlg_auto_sign_in_ok_button)

		text?.setText(message)
		ok?.setOnClickListener{ v -> onOkClicked(v) }

	}

	override fun onCreateDialog(savedInstanceState: Bundle?) : Dialog {
		isCancelable = false

		val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
			.setTitle(R.string.dlg_auto_sign_in_title)
			.setView(R.layout.dlg_auto_sign_in)

		return builder.create()
	}

	/**
	 * Runs only the caller's callback. The dialog is not dismissed here, so closing it is left to
	 * that callback.
	 */
	private fun onOkClicked(view : View) {
		onClick()
	}
}
