/*
 * Shows a single text message in a one-button dialog, added at most once under
 * "RESTRICTED_CALL_DLG_TAG". presentIfAbsent skips the add when a fragment with that tag exists or
 * the activity is finishing. Otherwise it stores the message both in a field and in the arguments
 * bundle, and commits the add with commitAllowingStateLoss. onCreateView then reads the message
 * back from the arguments when there are any and puts it into the text view.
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

public class RestrictedCallDialog extends BaseDialog {
    private String message;

    public static void presentIfAbsent(FragmentActivity activity, String message) {
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.findFragmentByTag("RESTRICTED_CALL_DLG_TAG") == null) {
            if (!activity.isFinishing()) {
                final RestrictedCallDialog dialog = new RestrictedCallDialog();
                final FragmentManager fragmentManager = activity.getSupportFragmentManager();
                if (fragmentManager != null) {
                    // The message is kept in this field and in the arguments, so a recreated
                    // dialog still has it; onCreateView shows it exactly as given, null included.
                    dialog.message = message;
                    Bundle args = new Bundle();
                    args.putString("message", message);
                    dialog.setArguments(args);

                    // Adding through a transaction committed with commitAllowingStateLoss lets the
                    // add go through even after the activity's state has been saved. The cost is
                    // that the add can be lost if that saved state is later restored.
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(dialog,"RESTRICTED_CALL_DLG_TAG");
                    transaction.commitAllowingStateLoss();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dlg_restricted_call, container, false);

        // Only the OK button is bound here; this class never assigns cancelButton.
        okButton = (Button) view.findViewById(R.id.RestrictedCallDlg_ok);
        final TextView txt = (TextView) view.findViewById(R.id.RestrictedCallDlg_text);

        // Arguments take precedence; the field set in presentIfAbsent is used only when there are
        // no arguments.
        if (getArguments() != null) {
            message = getArguments().getString("message");
        }
        txt.setText(message);

        return view;
    }
}
