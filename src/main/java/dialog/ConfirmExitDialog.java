/*
 * Asks whether to leave: the negative exit button cancels the dialog and finishes the hosting
 * activity, while the positive stay button only closes the dialog.
 */
package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import util.ConnectivityUtil;

import app.Strings;

/**
 * Dialog whose negative button closes the hosting activity.
 */
public class ConfirmExitDialog extends BaseDialogFragment
{
    /**
     * Has a no-argument constructor, so the system can recreate this dialog without extra state.
     */
    public ConfirmExitDialog()
    {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if(!ConnectivityUtil.isOnline(getActivity()))
        {
            // Make it visually obvious we're offline
            builder.setInverseBackgroundForced(true);
        }

        builder.setTitle(Strings.exit_title);

        builder.setNegativeButton(Strings.exit,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Closes the dialog first, then ends the activity that hosts the fragment.
                        dialog.cancel();
                        getActivity().finish();
                    }
                }
        );

        // A null listener makes the button simply dismiss the dialog.
        builder.setPositiveButton(Strings.stay, null);

        return builder.create();
    }
}
