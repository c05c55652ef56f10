/*
 * Shows a message dialog whose OK button opens the system airplane-mode settings screen. The
 * static show() stores the message in a static field, then adds a new instance under AIR_DLG_TAG
 * only if none with that tag exists and the activity is not finishing. onCreateView puts the
 * message into the layout, and BaseDialog dismisses the dialog before onOkClicked starts the
 * settings activity through the stored activity.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.landeto.gdm.smartline.R;

public class AirplaneDialog extends BaseDialog {
	/**
	 * Static, so it is shared by all instances and replaced on every show() call, even when a
	 * dialog is already showing and no new one is added.
	 */
	private static String message;
	private Activity activity;
	
	public static void show(FragmentActivity activity, String message) {
		
		AirplaneDialog.message = message;
		
		FragmentManager manager = activity.getSupportFragmentManager();
		if (manager.findFragmentByTag("AIR_DLG_TAG") == null && !activity.isFinishing()) {
			AirplaneDialog dialog = new AirplaneDialog();
			// Set here for a new dialog and in onCreateView after recreation; onOkClicked needs it
			// to start the settings screen.
			dialog.activity = activity;
			dialog.show(manager, "AIR_DLG_TAG");
		}
	}
	
	@Override
	public void onOkClicked() {
		Intent myIntent = new Intent(
				android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS);
		activity.startActivity(myIntent);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
        if (activity == null) {
            activity = getActivity();
        }
        View v = inflater.inflate(R.layout.dlg_airplane, container, false);
        okButton = (Button) v.findViewById(R.id.AirplaneDlg_ok);
        cancelButton = (Button) v.findViewById(R.id.AirplaneDlg_cancel);
        
        ((TextView)v.findViewById(R.id.AirplaneDlg_text)).setText(message);
        return v;
    }
}
