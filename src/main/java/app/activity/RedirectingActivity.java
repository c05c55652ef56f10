/*
 * Base activity that forwards the user elsewhere. When the static redirectEnabled flag is set, it
 * launches redirectTarget (DialogActivity unless changed) and finishes itself as soon as it
 * starts. The same redirect happens when onEventMainThread receives a NavigationHelper.Defaults
 * event. NavigationHelper.ensureStarted in onStart is paired with stopIfStarted in onStop, and
 * each start and stop is reported to the application state monitor.
 */
package app.activity;

import androidx.appcompat.app.AppCompatActivity;

import app.util2.NavigationHelper;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
abstract public class RedirectingActivity extends AppCompatActivity implements TraceFieldInterface {

    /**
     * Static, so it applies to every subclass instance that starts after it is set.
     */
    public static boolean redirectEnabled;
    public static Class redirectTarget = DialogActivity.class;
    public Trace _nr_trace;

    public void onEventMainThread(NavigationHelper.Defaults defaults) {
        NavigationHelper.launchActivity(this, redirectTarget);
        finish();
    }

    @Override
    protected void onStart() {
        ApplicationStateMonitor.getInstance().activityStarted();
        super.onStart();
        if (redirectEnabled) {
            NavigationHelper.launchActivity(this, redirectTarget);
            finish();
        }
        // This runs even after a redirect has called finish(). finish() only schedules the close,
        // so the call is still paired with stopIfStarted in onStop.
        NavigationHelper.ensureStarted(this);
    }

    @Override
    protected void onStop() {
        ApplicationStateMonitor.getInstance().activityStopped();
        NavigationHelper.stopIfStarted(this);
        super.onStop();
    }

    @Override
    public void _nr_setTrace(Trace trace) {
        try {
            this._nr_trace = trace;
        } catch (Exception unused) {
        }
    }
}
