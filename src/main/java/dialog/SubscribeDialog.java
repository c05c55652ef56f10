/*
 * Asks for a phone number and subscribes the given UserAccount. On a valid number, the positive
 * button saves it in Session, confirms it through ProfileActions.confirm, then calls
 * account.subscribe. On success it logs a subscribed event with source when the host is a
 * SubscriptionHost, passes the returned account to the listener, and dismisses. An invalid number
 * only shows a toast; the button's handler is replaced in onShow, so the button never closes the
 * dialog by itself.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import model.UserAccount;

import util.ConnectivityUtil;
import util.ResultCallback;

import actions.ProfileActions;
import actions.SimpleCallback;

import app.Layouts;
import app.Session;
import app.Strings;
import app.ViewIds;

import screen.SubscriptionHost;

import events.EventLogger;

@SuppressLint("ValidFragment")
public class SubscribeDialog extends BaseDialogFragment
{
    /**
     * The account whose subscribe method is called; the onSuccess parameter of the same name
     * shadows it and is what the listener receives.
     */
    private final UserAccount account;
    private final DialogEventListener listener;
    /**
     * Recorded with the subscribed event to tell where the subscription started.
     */
    private final String source;

    /** Constructor. */
    public SubscribeDialog(UserAccount account, DialogEventListener listener, String source)
    {
        this.account = account;
        this.listener = listener;
        this.source = source;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(Strings.subscribe_title);

        if(!ConnectivityUtil.isOnline(getActivity()))
        {
            // Make it visually obvious we're offline
            builder.setInverseBackgroundForced(true);
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View layout = inflater.inflate(Layouts.dialog_subscribe, null);
        final EditText phoneField = (EditText) layout.findViewById(ViewIds.phone);
        // Prefilled from Session, so a saved number only needs confirming.
        phoneField.setText(Session.get().getPhone(getActivity()));
        builder.setView(layout);
        builder.setNegativeButton(Strings.subscribe_cancel, null);
        builder.setPositiveButton(Strings.subscribe, null);

        // Override Positive button to keep dialog from automatically dismissing
        final AlertDialog a = builder.create();
        // Set on the created dialog before it is shown.
        a.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        a.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                // getButton returns the button only once the dialog is shown, which is why this
                // runs in onShow.
                final Button b = a.getButton(AlertDialog.BUTTON_POSITIVE);

                // The button is disabled once a valid phone starts the requests, so further taps
                // cannot start another save, confirm and subscribe.
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String phone = phoneField.getText().toString();

                        // An invalid number leaves the button enabled and the dialog open for
                        // another try.
                        if(!ProfileActions.isValidPhone(phone))
                        {
                            Toast.makeText(getActivity(), Strings.invalid_phone, Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            b.setEnabled(false);
                            // Save provided phone number
                            Session.get().savePhone(getActivity(), Session.get().getCredential(getActivity()), phone);
                            // Reads the phone back from Session rather than using the local value,
                            // so confirm gets what savePhone stored.
                            ProfileActions.confirm(getActivity(), Session.get().getPhone(getActivity()), new SimpleCallback() {
                                @Override
                                public void onComplete()
                                {
                                    // Subscribe starts only after confirm completes.
                                    account.subscribe(getActivity(), new ResultCallback<UserAccount>(getActivity())
                                    {
                                        @Override
                                        public void onSuccess(UserAccount account)
                                        {
                                            // Log where the user subscribed from, only for a SubscriptionHost
                                            if(getActivity() instanceof SubscriptionHost)
                                                EventLogger.log(getActivity(), "subscribed", source, account);

                                            // The listener is told before the dialog is dismissed.
                                            listener.onSubscribed(account);
                                            a.dismiss();
                                        }
                                    });
                                }
                            });
                        }
                    }
                });
            }
        });

        return a;
    }
}
