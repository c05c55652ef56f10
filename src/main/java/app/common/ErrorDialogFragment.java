/*
 * Shows a caller-supplied Dialog through the fragment manager and forwards cancel events to an
 * optional listener. newInstance is the way to attach the dialog and listener. onCreateDialog then
 * returns that dialog, or an empty AlertDialog when none was set. The New Relic agent hands its
 * trace in through _nr_setTrace, and the show, onStart and onStop overrides only defer to
 * DialogFragment.
 */
package app.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

import com.google.android.gms.common.internal.Preconditions;

/**
 * A fragment to display an error dialog.
 */
@Instrumented
public class ErrorDialogFragment extends DialogFragment
        implements TraceFieldInterface {

    /** Trace handed over by the New Relic agent. */
    public Trace _nr_trace;

    /** Global instance of the dialog managed by this fragment. */
    private Dialog dialog;

    /** Default dialog. */
    private Dialog defaultDialog;

    /** An optional listener to be notified on cancel events. */
    private DialogInterface.OnCancelListener cancelListener;

    @Override
    public void _nr_setTrace(Trace trace) {
        this._nr_trace = trace;
    }

    public static ErrorDialogFragment newInstance(
            Dialog dialog, DialogInterface.OnCancelListener cancelListener) {
        ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment();
        // A null dialog stops here with a NullPointerException carrying this message, before any
        // fragment field is set.
        Dialog dialog1 = Preconditions.checkNotNull(dialog, "Cannot display null dialog");
        // Clears listeners the dialog already carries, so cancel reaches the caller only through
        // the fragment's onCancel and cancelListener.
        dialog1.setOnCancelListener(null);
        dialog1.setOnDismissListener(null);
        errorDialogFragment.dialog = dialog1;
        if(cancelListener != null) {
            errorDialogFragment.cancelListener = cancelListener;
        }

        return errorDialogFragment;
    }

    /**
     * With no listener supplied to newInstance, a cancel is silently ignored.
     */
    public void onCancel(DialogInterface dialog) {
        if(this.cancelListener != null) {
            this.cancelListener.onCancel(dialog);
        }

    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog savedInstance;
        // With no dialog set, as in a fragment built without newInstance, the fragment stops
        // acting as a dialog and reuses a single empty AlertDialog built from the host activity.
        if(this.dialog == null) {
            this.setShowsDialog(false);
            if(this.defaultDialog == null) {
                this.defaultDialog = (new AlertDialog.Builder(Preconditions.checkNotNull(this.getActivity()))).create();
            }

            savedInstance = this.defaultDialog;
        } else {
            savedInstance = this.dialog;
        }


        return savedInstance;
    }

    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }
    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }
}
