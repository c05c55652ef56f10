/*
 * Asks the user to confirm, and on OK tells the host BusinessHoursActivity to show its weekday and
 * weekend hours. It relies on the BaseDialog button wiring, and show(fm) adds it under a fixed
 * tag.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.ui.settings.BusinessHoursActivity;

public class BusinessHoursDialog extends BaseDialog  {

    public static BusinessHoursDialog newInstance() {
        return new BusinessHoursDialog();
    }

    @Override
    public void onOkClicked() {
        ((BusinessHoursActivity) getActivity()).showWeekdayWeekendHours();
        dismiss();
    }

    public void show(FragmentManager fm) {
        show(fm, "ExpandCollapseBusinessHoursDialogFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dlg_expand_collapse_business_hours, container,
                false);
        okButton = (Button) v.findViewById(R.id.ExpandCollapseDlg_ok);
        cancelButton = (Button) v.findViewById(R.id.ExpandCollapseDlg_cancel);
        return v;
    }
}
