/*
 * Shows at most one instance of this dialog, under the tag "PHONE_DLG_TAG", and its OK action
 * opens EditPhoneNumberActivity. presentIfAbsent checks the fragment manager for that tag and
 * checks the activity's finishing state before showing. onCreateView inflates the layout and puts
 * its two buttons into the inherited button fields. onOkClicked starts the editing screen through
 * the stored activity.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.ui.settings.EditPhoneNumberActivity;

public class NoPhoneDialog extends BaseDialog {
    public static void presentIfAbsent(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        // Checking the tag first stops repeated calls from stacking a second copy. The finishing
        // check skips showing on an activity that is already going away.
        if (fragmentManager.findFragmentByTag("PHONE_DLG_TAG") == null) {
            if (!activity.isFinishing()) {
                NoPhoneDialog noPhoneDialog = new NoPhoneDialog();
                // onOkClicked starts the activity through this field; onCreateView sets it again
                // after recreation.
                noPhoneDialog.activity = activity;
                noPhoneDialog.show(fragmentManager, "PHONE_DLG_TAG");
            }
        }
    }

    private Activity activity;

    @Override
    public void onOkClicked() {
        // Uses whichever activity was stored by presentIfAbsent or onCreateView, so the view must
        // have been created before OK can be clicked.
        activity.startActivity(new Intent(activity, EditPhoneNumberActivity.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (activity == null) {
            activity = getActivity();
        }
        final View view = inflater.inflate(R.layout.dlg_no_phone, container, false);

        this.cancelButton = (Button) view.findViewById(R.id.NoPhoneDlg_cancel);
        this.okButton = (Button) view.findViewById(R.id.NoPhoneDlg_ok);

        return view;
    }
}
