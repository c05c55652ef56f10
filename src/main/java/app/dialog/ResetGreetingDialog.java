/*
 * Confirmation dialog whose OK button calls onReset on the hosting context. The host must
 * implement ResetGreetingListener: both onAttach overloads route to attachListener, which stores
 * the host or throws ClassCastException. onOkClicked therefore relies on attachment having
 * happened first. present shows the dialog under a fixed tag, and onCreateView binds the reset and
 * cancel buttons to the inherited fields.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;

import com.landeto.gdm.smartline.R;

public class ResetGreetingDialog extends BaseDialog {
    private ResetGreetingListener listener;

    public interface ResetGreetingListener {
        void onReset();
    }

    public static ResetGreetingDialog newInstance() {
        return new ResetGreetingDialog();
    }

    /**
     * Throws rather than leaving listener null, so a host without the interface fails on attach
     * instead of later, when OK is pressed.
     */
    private void attachListener(Context context) {
        if (context instanceof ResetGreetingListener) {
            this.listener = (ResetGreetingListener) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement ResetGreetingDialogListener");
        }
    }

    @Override
    public void onOkClicked() {
        listener.onReset();
    }

    public void present(FragmentManager fragmentManager) {
        show(fragmentManager, "ResetGreetingDialogFragment");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachListener(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dlg_reset_greeting, container, false);

        this.okButton = (Button) view.findViewById(R.id.ResetGreetingDlg_reset);
        this.cancelButton = (Button) view.findViewById(R.id.ResetGreetingDlg_cancel);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Repeats the same check for the Activity overload; when both overloads run, the listener
        // is simply assigned twice.
        attachListener(activity);
    }
}
