/*
 * Lets the user type a phone number, asks BlockedNumbersManager to block it and reports the
 * outcome to the host through DialogCallback. onAttach requires the host to implement
 * DialogCallback, onCreateView wires the edit field and reads the analytics name, and onStart
 * replaces the base OK handler. As a result the add button and the keyboard's done action both go
 * through blockNumber. blockNumber checks for a US number, disables the button and sends the
 * request. BlockCallback then shows a message or error through the host and dismisses, or marks
 * the field invalid and re-enables the button.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.AnalyticsTracker;
import com.landeto.gdm.telephony.core.BlockedNumbersManager;

import app.api.model.ApiErrorResponse;
import app.contacts2.PhoneUtils;

import callback.ResultCallback;

public class AddBlockedNumberDialog extends BaseDialog {

    private DialogCallback callback;
    private String analytics;
    private EditText numberEdit;

    public interface DialogCallback {
        void showError(String message);

        void showMessage(String message);
    }

    /**
     * Called from both onAttach overloads. A host that does not implement DialogCallback makes
     * attachment throw ClassCastException, so the BlockCallback methods can use callback without a
     * null check.
     */
    private void attachCallback(Context context) {
        if (context instanceof DialogCallback) {
            callback = (DialogCallback) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement GenericCallback");
        }
    }

    private void showInvalidNumber() {
        numberEdit.setError(getString(R.string.blocked_numbers_invalid_number));
    }

    private class BlockCallback implements ResultCallback<Boolean> {

        private static final int INVALID_NUMBER_CODE = 1001;
        private static final int ALREADY_BLOCKED_CODE = 4006;

        @Override
        public void onSuccess(Boolean result) {
            // A dialog closed or recreated while the request ran has no host to tell.
            if (!isAdded()) return;
            // number is the formatted copy stored by blockNumber, so the message shows the
            // formatted form, not the raw input.
            final String message = String.format(getString(R.string.blocked_numbers_blocked), number);
            callback.showMessage(message);
            dismiss();
        }

        @Override
        public void onError(ApiErrorResponse error) {
            if (!isAdded()) return;
            okButton.setEnabled(true);
            // Extended codes are checked only for status 400. An invalid number is the only case
            // without dismiss(), so the user can correct it and try again.
            if (error.status == 400) {
                // For example, status 400 with extended status 4006 shows the already-blocked
                // message and closes the dialog. Status 400 with 1001 keeps the dialog open with
                // the field error, and status 500 shows the server message whatever its extended
                // status.
                switch (error.extendedStatus) {
                    case INVALID_NUMBER_CODE:
                        showInvalidNumber();
                        break;
                    case ALREADY_BLOCKED_CODE:
                        final String message = String.format(getString(R.string.blocked_numbers_already_blocked), number);
                        callback.showError(message);
                        dismiss();
                        break;
                    default:
                        callback.showError(error.message);
                        dismiss();
                }
            } else {
                callback.showError(error.message);
                dismiss();
            }
        }
    }

	/**
	 * One callback instance serves every request. It reads the number field when the request
	 * completes, so it reports whatever number the latest blockNumber call stored.
	 */
	private ResultCallback<Boolean> blockCallback = new BlockCallback();
	private String number;

	public static AddBlockedNumberDialog newInstance(String analytics) {
		AddBlockedNumberDialog dialog = new AddBlockedNumberDialog();
		Bundle args = new Bundle();
		args.putString("analytics", analytics);
		dialog.setArguments(args);
		return dialog;
	}

	/**
	 * Input rejected by PhoneUtils.isUsNumber never reaches the manager. It only gets the inline
	 * error, and the add button stays enabled.
	 */
	private void blockNumber(String number) {
	    if (PhoneUtils.isUsNumber(number)) {
            // Stays disabled until BlockCallback answers, so repeated taps on the button do not
            // start more requests while one is running.
            okButton.setEnabled(false);
            this.number = PhoneUtils.formatUsNumber(number);
            AnalyticsTracker.getInstance().trackAction(analytics, "blockNumber");
            // The request gets the parameter as typed, because the local parameter shadows the
            // field; the formatted field value is used only in the messages.
            BlockedNumbersManager.getInstance().addBlockedNumber(number, blockCallback);
        } else {
            showInvalidNumber();
        }
    }

	public void show(FragmentManager fm) {
		show(fm, "BlockNumberDialogFragment");
	}

	/**
	 * Both this overload and the Activity one call attachCallback, so the callback is set
	 * whichever of them the framework invokes.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		attachCallback(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.dlg_add_blocked_number, container,
				false);
	    okButton = (Button) v.findViewById(R.id.AddBlockedNumberDlg_add);
	    cancelButton = (Button) v.findViewById(R.id.AddBlockedNumberDlg_cancel);

	    numberEdit = (EditText) v.findViewById(R.id.AddBlockedNumberDlg_edit_text);
	    numberEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int action, KeyEvent keyEvent) {
                // Only the done action starts blocking. Returning false still lets the editor run
                // its default handling for the action.
                if (action == EditorInfo.IME_ACTION_DONE) {
                    String number = view.getText().toString();
                    blockNumber(number);
                }
                return false;
            }
        });

		// The analytics name is read only once the view exists. That is early enough, because
		// blockNumber can only be reached from this view's controls.
		Bundle args = getArguments();
		if (args != null) {
			analytics = args.getString("analytics");
		}

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Replaces the base listener: the add button blocks the number instead of dismissing.
		if (okButton != null) {
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (numberEdit != null) {
					    String number = numberEdit.getText().toString();
                        blockNumber(number);
					}
				}
			});
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		attachCallback(activity);
	}
}
