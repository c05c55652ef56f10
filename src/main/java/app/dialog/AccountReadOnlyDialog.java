/*
 * Shows a confirmation dialog with a caller-supplied title and body, and its OK button opens the
 * conversations link through AccountNavigationHelper. The static show() stores both texts in
 * static fields, then adds a new instance under ARO_DLG_TAG only if none with that tag exists and
 * the activity is not finishing. onCreateView reads the static fields into the layout, and
 * BaseDialog wires the OK and cancel buttons.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.AccountNavigationHelper;

public class AccountReadOnlyDialog extends BaseDialog {
	/**
	 * Static, so all instances share title and body, and each show() call replaces them even when
	 * no new dialog gets added.
	 */
	private static String title;
	private static String body;
	private Activity activity;
	
	public static void show(FragmentActivity activity, String title, String body) {
		
		AccountReadOnlyDialog.title = title;
		AccountReadOnlyDialog.body = body;
		
		FragmentManager manager = activity.getSupportFragmentManager();
		if (manager.findFragmentByTag("ARO_DLG_TAG") == null && !activity.isFinishing()) {
			AccountReadOnlyDialog dialog = new AccountReadOnlyDialog();
			dialog.activity = activity;
			dialog.show(manager, "ARO_DLG_TAG");
		}
	}
	
	@Override
	public void onOkClicked() {
		// Falls back to the host activity when the field is null, as it is for an instance the
		// framework recreates without going through show().
		AccountNavigationHelper.INSTANCE.openConversationsLink(activity != null ? activity : getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dlg_account_read_only, container, false);
        okButton = (Button) v.findViewById(R.id.AccountReadOnlyDlg_ok);
        cancelButton = (Button) v.findViewById(R.id.AccountReadOnlyDlg_cancel);
        ((TextView) v.findViewById(R.id.AccountReadOnlyDlg_title)).setText(title);
        ((TextView) v.findViewById(R.id.AccountReadOnlyDlg_text)).setText(body);
        return v;
    }
}
