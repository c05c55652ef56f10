/*
 * Dialog that asks for a profile name. On confirm it runs ProfileActions.create with the phone and
 * password fields, then Profile.addProfile for the stored UserAccount, and finally gives the new
 * Profile to the DialogEventListener. Whether the phone and password rows appear depends on
 * Session: they are hidden when an account already exists and prefilled from Session when none
 * does. A blank or whitespace-only name lets the positive button close the dialog without sending
 * any request.
 */
package dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import model.Profile;
import model.UserAccount;

import util.ConnectivityUtil;
import util.ResultCallback;

import actions.ProfileActions;
import actions.SimpleCallback;

import app.Layouts;
import app.Session;
import app.Strings;
import app.ViewIds;

/**
 * Arguments arrive through the constructor rather than a Bundle, which is what the ValidFragment
 * lint check flags.
 */
@SuppressLint("ValidFragment")
public class AddProfileDialog extends BaseDialogFragment
{
    /**
     * Passed unchanged to Profile.addProfile along with the entered name.
     */
    final UserAccount profile;
    /**
     * Receives onProfileAdded with the Profile returned by a successful add.
     */
    final DialogEventListener callback;


    public AddProfileDialog(UserAccount profile, DialogEventListener callback)
    {
        this.profile = profile;
        this.callback = callback;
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

        builder.setTitle(Strings.add_profile_title);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View layout = inflater.inflate(Layouts.dialog_add_profile, null);

        final EditText nameField = (EditText) layout.findViewById(ViewIds.name);
        final View phoneLayout = layout.findViewById(ViewIds.phone);
        final View credentialLayout = layout.findViewById(ViewIds.password);
        final EditText phoneField = (EditText) phoneLayout.findViewById(ViewIds.input);
        final EditText credentialField = (EditText) credentialLayout.findViewById(ViewIds.input);

        // Only prompt for phone and password when there is no account yet
        if(Session.get().getAccount() != null)
        {
            // Hidden rows are still read on submit, so create is then called with their unfilled
            // contents.
            phoneLayout.setVisibility(View.GONE);
            credentialLayout.setVisibility(View.GONE);
        }
        else
        {
            // Prefill phone and password
            phoneField.setText(Session.get().getPhone(getActivity()));
            ((TextView)phoneLayout.findViewById(ViewIds.label)).setText(Strings.phone_label);
            credentialField.setText(Session.get().getCredential(getActivity()));
            ((TextView)credentialLayout.findViewById(ViewIds.label)).setText(Strings.password_label);
        }

        builder.setView(layout);
        builder.setNegativeButton(Strings.cancel, null);
        // Held so the nested callbacks use the activity the dialog was built in, rather than
        // calling getActivity() after the fragment may have changed.
        final FragmentActivity activity = getActivity();

        builder.setPositiveButton(Strings.add_profile,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        final String name = nameField.getText().toString();

                        // A blank name skips both requests; the button still closes the dialog,
                        // because its default handler is not replaced.
                        if(name.trim().length() > 0)
                        {
                            // Create the account, then add the named profile to it
                            ProfileActions.create(getActivity(), phoneField.getText().toString(),
                                    credentialField.getText().toString(), new SimpleCallback() {
                                        @Override
                                        public void onComplete() {
                                            // Starts only from create's completion, so the two
                                            // requests run in sequence.
                                            Profile.addProfile(activity, profile, name, new ResultCallback<Profile>(activity) {
                                                @Override
                                                public void onSuccess(Profile profile) {
                                                    Toast.makeText(activity, Strings.profile_added, Toast.LENGTH_SHORT).show();
                                                    callback.onProfileAdded(profile);
                                                }
                                            });
                                        }
                                    });
                        }
                    }
                }
        );

        final Dialog dialog = builder.create();

        // Keeps the soft keyboard open while the dialog is shown, so the name can be typed at
        // once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        return dialog;
    }
}
