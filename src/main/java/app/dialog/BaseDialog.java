package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
public class BaseDialog extends DialogFragment implements TraceFieldInterface {
	/**
	 * Subclasses assign these in onCreateView; onStart attaches the listeners afterwards.
	 */
	protected Button okButton;
	protected Button cancelButton;
	
	@Override
	public void onStart() {
	    super.onStart();
	  
	    // A button left null gets no listener, for example when a layout has no cancel button.
	    if (okButton != null) {
	    
		    okButton.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	// n0() runs before the hook in both listeners.
		        	BaseDialog.this.dismiss();
		            onOkClicked();
		        }
		    });
	    }
	    
	    if (cancelButton != null) {
		    cancelButton.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	BaseDialog.this.dismiss();
		        	onCancelClicked();
		        }
		    });
	    }
	}
	
    @Override
    public void _nr_setTrace(Trace trace) {
    }

    /**
     * Empty hooks; subclasses override only the ones they need.
     */
    public void onCancelClicked() {
		
	}
    
    public void onOkClicked() {
		
	}
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside touches are ignored; the back key is handled by the listener below.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new BackKeyListener());
        return dialog;
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
    
    // Cancels the dialog on the back key.
    private class BackKeyListener implements DialogInterface.OnKeyListener {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode,
        		KeyEvent event) {
            // onKey fires for both key down and key up; returning true consumes the back key.
            // Other keys fall through.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                 dialog.cancel();
                 return true;
            }
             return false;
        }
    }
}
