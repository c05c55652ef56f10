/*
 * Base activity that shows a confirmation dialog that cannot be cancelled each time it resumes,
 * and closes when a button is pressed. The dialog is built once on the first onResume and kept in
 * a field. It is shown on every resume and dismissed on every pause, so onPause depends on
 * onResume having created it. The negative button also records the dismissal through
 * ActivityHelper before finishing. onStart and onStop report visibility to the application state
 * monitor, and _nr_setTrace stores a trace passed in through TraceFieldInterface.
 */
package app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import app.util2.ActivityHelper;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

import resources.ids.ErrorMessages;

@Instrumented
abstract public class DialogActivity extends AppCompatActivity implements TraceFieldInterface {

    /**
     * Null until the first onResume. Later resumes reuse this instance instead of building a new
     * dialog.
     */
    private AlertDialog dialog;
    public Trace _nr_trace;

    /**
     * Subclasses may override this. Keeping finish() stops the activity from staying open behind a
     * closed dialog.
     */
    protected void onNegativeClick() {
        ActivityHelper.markDismissed(this);
        finish();
    }

    protected void onPositiveClick() {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing on pause keeps the dialog window from outliving a paused activity. This needs
        // the dialog to exist already, which holds because Android calls onResume before onPause.
        dialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (dialog == null) {
            dialog = new AlertDialog.Builder(this)
                                    .setTitle(ErrorMessages.PROMPT_TITLE)
                                    .setMessage(ErrorMessages.PROMPT_MESSAGE)
                                    .setPositiveButton(ErrorMessages.PROMPT_POSITIVE, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            onPositiveClick();
                                        }
                                    })
                                    .setNegativeButton(ErrorMessages.PROMPT_NEGATIVE, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            onNegativeClick();
                                        }
                                    })
                                    .create();
            // With cancelling disabled, the back key and touches outside cannot close the dialog.
            // The two buttons are the only way out, and in this class both end in finish().
            dialog.setCancelable(false);

        }
        dialog.show();

    }

    @Override
    public void _nr_setTrace(Trace trace) {
        try {
            this._nr_trace = trace;
        } catch (Exception unused) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
