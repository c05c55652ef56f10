/*
 * Base fragment for the dialogs. It retains each instance across activity recreation and holds the
 * trace field that the instrumentation agent sets through _nr_setTrace.
 */
package dialog;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

/**
 *  A common base class for all fragments hosting dialogs
 */
@Instrumented
public abstract class BaseDialogFragment extends DialogFragment implements TraceFieldInterface {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the instance, with its constructor-supplied fields, when the activity is
        // recreated.
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        // Clears a retained dialog's dismiss listener before its view is destroyed, so tearing
        // down the view does not dismiss the fragment through DialogFragment's own listener.
        if (getDialog() != null && getRetainInstance())
            getDialog().setOnDismissListener(null);
        super.onDestroyView();
    }

    public Trace trace;
    @Override
    public void _nr_setTrace(Trace trace) {
        try {
            this.trace = trace;
        }catch (Exception e){
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
