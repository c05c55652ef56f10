/*
 * Shows a fixed no-network notice with a single OK button that closes it. show() adds an instance
 * under NO_NETWORK_DLG_TAG only if none with that tag exists and the activity is not finishing.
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

public class NoNetworkDialog extends BaseDialog {

    public static void show(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        if (manager.findFragmentByTag("NO_NETWORK_DLG_TAG") == null && !activity.isFinishing()) {
            NoNetworkDialog dialog = new NoNetworkDialog();
            dialog.show(manager, "NO_NETWORK_DLG_TAG");
        }
    }

    @Override
    public void onOkClicked() {
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dlg_no_network, container, false);
        // Only OK is assigned, so BaseDialog.onStart gives no cancel listener.
        okButton = (Button) v.findViewById(R.id.NoNetworkDlg_ok);
        return v;
    }
}
