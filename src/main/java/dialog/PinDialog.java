/*
 * Prompts for the password and signs in with it. On OK, submitPassword logs in with the phone
 * stored in Session and the typed password, stores the returned Credentials in Session, then calls
 * the SimpleCallback. If Session has no registration yet, one is fetched and stored first, and the
 * login waits for that fetch to succeed.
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

import model.Credentials;
import model.Registration;

import util.ConnectivityUtil;
import util.ResultCallback;

import actions.SimpleCallback;

import app.Layouts;
import app.Session;
import app.Strings;
import app.ViewIds;

@SuppressLint("ValidFragment")
public class PinDialog extends BaseDialogFragment
{
    /**
     * Set in onCreateDialog; submitPassword reads it, so a login can only start after the dialog
     * is built.
     */
    private EditText passwordField;
    /**
     * Called only after a successful login, once the credentials are in Session.
     */
    private final SimpleCallback callback;

    public PinDialog(SimpleCallback callback)
    {
        this.callback = callback;
    }

    /**
     * Submit password.
     */
    private void submitPassword()
    {
        // The phone is not entered in this dialog; it comes from Session.
        Credentials.login(getActivity(), Session.get().getPhone(getActivity()),
                passwordField.getText().toString(), new ResultCallback<Credentials>(getActivity())
                {
                    @Override
                    public void onSuccess(Credentials credentials)
                    {
                        // Credentials are stored before the callback, so code it triggers can
                        // already see them.
                        Session.get().setCredentials(credentials);
                        callback.onComplete();
                    }
                });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(Strings.password_title);

        if (!ConnectivityUtil.isOnline(getActivity())) {
            // Make it visually obvious we're offline
            builder.setInverseBackgroundForced(true);
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();

        final View layout = inflater.inflate(Layouts.dialog_password, null);
        passwordField = (EditText) layout.findViewById(ViewIds.password_input);

        builder.setView(layout);

        builder.setNegativeButton(Strings.cancel, null);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // The login is sent only once a registration is in Session; the branch below
                // fetches one first.
                if(Session.get().getRegistration() != null)
                {
                    submitPassword();
                }
                else
                {
                    // Fetch the registration first
                    Registration.fetch(getActivity(), new ResultCallback<Registration>(getActivity())
                    {
                        @Override
                        public void onSuccess(Registration registration)
                        {
                            // Stored before submitPassword, so later OK clicks skip the fetch.
                            Session.get().setRegistration(registration);
                            submitPassword();
                        }
                    });
                }
            }
        });

        final Dialog dialog = builder.create();

        // Keeps the soft keyboard open so the password can be typed at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        return dialog;
    }
}
