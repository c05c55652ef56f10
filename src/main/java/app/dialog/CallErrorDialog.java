/*
 * Shows an error dialog with a caller-supplied message and only an OK button. show() adds a new
 * instance under CALL_ERROR_DLG_TAG only if none with that tag exists and the activity is not
 * finishing. It stores the message both in the field and in the arguments. onCreateView uses the
 * field and falls back to the arguments when the field is null, as it is in an instance the
 * framework recreates.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.landeto.gdm.smartline.R;

public class CallErrorDialog extends BaseDialog {
	/**
	 * Set in show() and also kept in the fragment arguments.
	 */
	private String message;
	
	public static void show(FragmentActivity activity, String message) {
		FragmentManager manager = activity.getSupportFragmentManager();
		
		// check if dialog already exists so we don't pop more than one up
		if (manager.findFragmentByTag("CALL_ERROR_DLG_TAG") == null && !activity.isFinishing()) {
			CallErrorDialog dialog = new CallErrorDialog();
			FragmentManager fm = activity.getSupportFragmentManager();
			
			if (fm != null)
			{
				dialog.message = message;
				Bundle args = new Bundle();
				args.putString("message", message);
				dialog.setArguments(args);
				
				FragmentTransaction ft = fm.beginTransaction();
				ft.add(dialog, "CALL_ERROR_DLG_TAG");
				// commitAllowingStateLoss lets show() run after the activity has saved its state
				// instead of throwing, though the added dialog may then be missing after a
				// restore.
				ft.commitAllowingStateLoss();
			}
		}
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dlg_call_error, container, false);
        okButton = (Button) v.findViewById(R.id.CallErrorDlg_ok);
        
        if (message == null && getArguments() != null) {
            message = getArguments().getString("message");
        }
        ((TextView)v.findViewById(R.id.CallErrorDlg_text)).setText(message);
        return v;
    }
}
