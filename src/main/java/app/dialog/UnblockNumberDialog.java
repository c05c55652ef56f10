/*
 * Confirmation dialog for a single number. newInstance stores the number in the arguments,
 * onCreateView reads it back and formats it into the title, and onOkClicked hands that same number
 * to the host's UnblockListener. Both onAttach overloads require the host to implement the
 * interface and throw ClassCastException otherwise. present shows the dialog under a fixed tag.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.landeto.gdm.smartline.R;

public class UnblockNumberDialog extends BaseDialog {
    private UnblockListener listener;
    private TextView titleText;
    /**
     * Filled only in onCreateView, so onOkClicked passes null if the arguments lack the number.
     */
    private String number;

    public interface UnblockListener {
        void onUnblock(String number);
    }

    private void attachListener(Context context) {
        if (context instanceof UnblockListener) {
            // The host is stored on attach so onOkClicked can call it without a lookup; a
            // non-implementing host fails here rather than when OK is pressed.
            this.listener = (UnblockListener) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement GenericCallback");
        }
    }

    public static UnblockNumberDialog newInstance(String number) {
        final UnblockNumberDialog dialog = new UnblockNumberDialog();
        final Bundle arguments = new Bundle();
        arguments.putString("numberToUnblock", number);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public void onOkClicked() {
        this.listener.onUnblock(number);
    }

    public void present(FragmentManager fragmentManager) {
        show(fragmentManager, "UnblockNumberDialogFragment");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachListener(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dlg_unblock_number, container, false);
        this.okButton = (Button) view.findViewById(R.id.UnblockNumberDlg_unblock);
        this.cancelButton = (Button) view.findViewById(R.id.UnblockNumberDlg_cancel);
        this.titleText = (TextView) view.findViewById(R.id.UnblockNumberDlg_title);

        final Bundle args = getArguments();
        if (args != null) {
            number = args.getString("numberToUnblock");
        }
        // The title resource is used as a format string with the number as its single argument.
        this.titleText.setText(String.format(getString(R.string.unblock_number_dialog_title), number));

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachListener(activity);
    }
}
