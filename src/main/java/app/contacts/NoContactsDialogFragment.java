/*
 * Dialog for a contact without phone entries. newInstance stores the contact's id in the arguments
 * under argName. onCreateView formats that value into the DlgNumbers_content text and assigns the
 * okButton field inherited from BaseDialog.
 */
package app.contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.landeto.gdm.smartline.R;

import app.account.ContactBook;
import app.dialog.BaseDialog;

public class NoContactsDialogFragment extends BaseDialog {

    private static String argName = "name";

    /**
     * Public no-argument constructor, which lets the framework recreate the dialog; state travels
     * only in the arguments Bundle.
     */
    public NoContactsDialogFragment() {
    }

    /**
     * Returns a new instance of NoContactsDialogFragment.
     */
    public static NoContactsDialogFragment newInstance(ContactBook contact) {
        NoContactsDialogFragment fragment = new NoContactsDialogFragment();
        Bundle args = new Bundle();
        args.putString(argName, contact.getId());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        String mContactId = null;

        Bundle args = getArguments();
        if (args != null) {
            mContactId = args.getString(argName);
        }

        View rootView = inflater.inflate(R.layout.dlg_no_phone_for_contact, container, false);

        // Without that argument, the layout's default text stays.
        if (null != mContactId) {
            TextView contentText = (TextView) rootView.findViewById(R.id.NoContactsDlg_content);
            contentText.setText(String.format(getString(R.string.DlgNumbers_content), mContactId));
        }

        okButton = (Button) rootView.findViewById(R.id.NoContactsDlg_ok);

        return rootView;
    }
}
