/*
 * Asks the user to confirm logging out, and on OK passes the analytics name to
 * TelephonyApp.handleApiError. newInstance stores the name in the arguments, and onCreateView
 * copies it into the field, so the field is filled before the buttons can be tapped.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.TelephonyApp;

public class LogoutDialog extends BaseDialog {

    private String analytics;

    public static LogoutDialog newInstance(String analytics) {
        LogoutDialog dialog = new LogoutDialog();
        Bundle args = new Bundle();
        args.putString("analytics", analytics);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onOkClicked() {
        // analytics is null when the dialog was created without arguments, for example with new
        // LogoutDialog() instead of newInstance.
        TelephonyApp.handleApiError(this.analytics);
    }

    public void show(FragmentManager fm) {
        show(fm, "LogoutDialogFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dlg_logout_short, container, false);
        this.okButton = (Button) v.findViewById(R.id.LogoutDlg_ok);
        this.cancelButton = (Button) v.findViewById(R.id.LogoutDlg_cancel);
        Bundle args = this.getArguments();
        if (args != null) {
            this.analytics = args.getString("analytics");
        }
        return v;
    }
}
