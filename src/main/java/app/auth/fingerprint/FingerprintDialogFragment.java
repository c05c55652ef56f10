/*
 * Shows a fingerprint prompt as a dialog, runs the scan and reports the outcome to the
 * FingerprintListener given to newInstance. onCreateView builds a FingerprintAuthHelper with this
 * fragment as its callback and starts the scan, onViewCreated binds the icon and text views, and
 * the helper then calls showMessage or onSucceeded. Cancelling or dismissing the dialog cancels
 * the running scan.
 */
package app.auth.fingerprint;

import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.theme.ColorPalette;
import dialog.BaseDialogFragment;
import resources.ids.DrawableIds;
import resources.ids.IdRes;
import resources.ids.LayoutRes;
import resources.ids.ErrorMessages;

public class FingerprintDialogFragment extends BaseDialogFragment implements FingerprintAuthHelper.AuthCallback {

    public interface FingerprintListener {
        public void onSuccess();
        public void onFatalError(int errorCode);
    }
    
    /**
     * Set per instance by newInstance, so no static field keeps the listener (and its activity)
     * alive.
     */
    private FingerprintListener listener;
    /**
     * How long a failed-attempt error state stays on screen before the prompt comes back.
     */
    private static int resetDelayMs = 2000; // i.e. 2 seconds
    private FingerprintAuthHelper authHelper;
    private ImageView iconView;
    private TextView messageView;
    private TextView titleView;

    public static FingerprintDialogFragment newInstance(FingerprintListener fingerprintListener) {
        FingerprintDialogFragment fragment = new FingerprintDialogFragment();
        fragment.listener = fingerprintListener;
        return fragment;
    }

    /**
     * Callback from FingerprintAuthHelper. Cancel codes end silently. Every other error code ends
     * the scan, so it closes the dialog and passes the code to the listener. Only -1 (failed match,
     * help, start-up error) shows an error state for resetDelayMs.
     */
    @Override
    public void showMessage(String msg, int errorCode) {

        if ((errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) || (errorCode == FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED)) {
            // no op
            return;
        } else if ((errorCode != -1) && (errorCode != FingerprintManager.FINGERPRINT_ERROR_LOCKOUT)) {
            // Error codes from onAuthenticationError other than cancel and lockout end here, and
            // the listener gets the raw code.
            dismissAllowingStateLoss();
            listener.onFatalError(errorCode);
            return;
        } else if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
            dismissAllowingStateLoss();
            listener.onFatalError(errorCode);
            if (getContext() != null) {
                Toast.makeText(getContext(), ErrorMessages.fingerprintLockout, Toast.LENGTH_LONG).show();
            }
        } else {

            iconView.setImageResource(DrawableIds.fingerprintErrorIcon);
            titleView.setText(ErrorMessages.fingerprintFailedTitle);
            messageView.setText(ErrorMessages.fingerprintFailedMessage);
            messageView.setTextColor(ColorPalette.errorText);
            // Each failure posts its own reset, so after failures at 0 ms and 1500 ms the first
            // reset already restores the prompt at 2000 ms.
            iconView.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            // The reset only changes the views while the dialog is still shown.
                            if (FingerprintDialogFragment.this.isVisible()) {
                                FingerprintDialogFragment.this.titleView.setText(ErrorMessages.fingerprintTitle);
                                FingerprintDialogFragment.this.messageView.setText(ErrorMessages.fingerprintMessage);
                                FingerprintDialogFragment.this.iconView.setImageResource(DrawableIds.fingerprintIcon);
                                FingerprintDialogFragment.this.messageView.setTextColor(ColorPalette.defaultText);
                            }
                        }
                    },
                    resetDelayMs
            );
        }
    }

    @Override
    public void onSucceeded(FingerprintManager.AuthenticationResult result) {
        
        iconView.setImageResource(DrawableIds.fingerprintIcon);
        // The listener hears of success before the dialog closes.
        listener.onSuccess();
        dismissAllowingStateLoss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Stops the scan so no callback arrives after the dialog is gone; onDismiss cancels too,
        // and a second cancel on the same signal does nothing.
        authHelper.cancel();
        super.onCancel(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // A new helper and scan each time the view is created.
        authHelper = new FingerprintAuthHelper(this);
        authHelper.authenticate();

        return inflater.inflate(LayoutRes.fingerprintDialog, container, false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        authHelper.cancel();
        super.onDismiss(dialog);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Views are looked up here, after inflation, and showMessage and onSucceeded use them.
        iconView = (ImageView) view.findViewById(IdRes.fingerprintIcon);
        titleView = (TextView) view.findViewById(IdRes.fingerprintTitle);
        messageView = (TextView) view.findViewById(IdRes.fingerprintMessage);
    }
}
