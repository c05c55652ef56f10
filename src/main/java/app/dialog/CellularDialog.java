/*
 * Shows a fixed cellular notice from its layout, with one OK button that only dismisses because
 * onOkClicked is not overridden. show() adds an instance under CELLULAR_DLG_TAG only if none with
 * that tag exists and the activity is not finishing.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.landeto.gdm.smartline.R;

public class CellularDialog extends BaseDialog {
	public static void show(FragmentActivity activity) {
		FragmentManager manager = activity.getSupportFragmentManager();
		if (manager.findFragmentByTag("CELLULAR_DLG_TAG") == null && !activity.isFinishing()) {
			CellularDialog dialog = new CellularDialog();
			dialog.show(manager, "CELLULAR_DLG_TAG");
		}
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
        View v = inflater.inflate(R.layout.dlg_cellular, container, false);
        // No cancel button is assigned, so BaseDialog wires only OK.
        okButton = (Button) v.findViewById(R.id.CellularDlg_ok);
        return v;
    }
}
