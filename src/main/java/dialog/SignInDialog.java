/*
 * Sign-in dialog that picks a code path or a password path from the phone number. checkPhone shows
 * the password section (codeLayout) and hides the code field on success, and does the reverse on
 * error; sendCode only requests a code. submit signs in with the code when the code field is
 * visible, and otherwise logs in with the password and then fetches the account. Both paths store
 * account and credentials in Session, dismiss, then call the callback. onCreateDialog starts
 * fetching a Registration, and a submit made before it arrives waits in pendingAction.
 */
package dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import model.AccountService;
import model.ApiResponse;
import model.Credentials;
import model.Registration;

import api.ApiError;
import api.ErrorAwareCallback;

import util.ConnectivityUtil;
import util.ResultCallback;

import actions.SimpleCallback;

import app.Layouts;
import app.Session;
import app.Strings;
import app.ViewIds;

import analytics.AnalyticsTracker;

@SuppressLint("ValidFragment")
public class SignInDialog extends BaseDialogFragment
{
    /**
     * Prefill values from the three-argument constructor; both are null with the no-argument one,
     * and a null phone means no check starts on open.
     */
    private String initialPhone;
    private String initialCode;
    /**
     * May be null, as after the no-argument constructor; both success paths test it.
     */
    SimpleCallback callback;
    EditText phoneField;
    EditText codeField;
    EditText passwordField;
    /**
     * Shown on the password path and hidden on the code path by checkPhone; it starts hidden.
     */
    private View codeLayout;
    /**
     * Wired to sendCode, so it requests a code and never submits.
     */
    private Button submitButton;
    /**
     * Holds at most one deferred submit; a later submit before the registration arrives replaces
     * the earlier one.
     */
    private Runnable pendingAction;
    public SignInDialog() { }

    /**
     * Check whether current phone number is associated with an existing
     * account, and hide/show the registration layout accordingly
     */
    private void checkPhone()
    {
        // Any error response, whatever its cause, selects the code path. The field left visible
        // then decides which path submit takes.
        AccountService.checkPhone(getActivity(), phoneField.getText().toString(), new ErrorAwareCallback<AccountService>() {
            @Override
            public void onError(ApiError error)
            {
                // Hide codeLayout and ask for the code instead
                codeLayout.setVisibility(View.GONE);
                codeField.setVisibility(View.VISIBLE);
                codeField.requestFocus();
            }

            @Override
            public void onSuccess(AccountService statusCheck)
            {
                // Hide the code field and show codeLayout for the password
                codeLayout.setVisibility(View.VISIBLE);
                codeField.setVisibility(View.GONE);
                passwordField.requestFocus();
            }
        });
    }

    /**
     * Request a sign-in code for the entered phone number
     */
    private void sendCode()
    {
        // Captured so the toast uses the activity that made the request.
        final Activity activity = getActivity();

        AccountService.sendCode(getActivity(), phoneField.getText().toString(), new ResultCallback<AccountService>(getActivity())
        {
            @Override
            public void onSuccess(AccountService status)
            {
                Toast.makeText(activity, Strings.code_sent, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Submit code or password info to sign in.
     */
    private void submit()
    {
        final FragmentActivity activity = getActivity();
        final Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // Visibility set by checkPhone picks the path; before any check, the code field
                // keeps whatever visibility the layout gives it.
                if(codeField.getVisibility() == View.VISIBLE) {
                    // One response carries both the account and the credentials, so no second
                    // request is needed on this path.
                    AccountService.signIn(activity, phoneField.getText().toString(), codeField.getText().toString(), new ResultCallback<ApiResponse<AccountService>>(getActivity()) {
                        @Override
                        public void onSuccess(ApiResponse<AccountService> success) {
                            // The account is set before the credentials are saved, and both happen
                            // before the dialog is dismissed and the callback.
                            Session.get().setAccount(activity, success.getAccount());
                            Session.get().saveCredentials(activity, success.getCredentials());
                            AnalyticsTracker.track(activity, AnalyticsTracker.Event.AUTHENTICATE);
                            dismiss();
                            if (callback != null)
                                callback.onComplete();
                        }
                    });
                } else {
                    // An ErrorAwareCallback is used here, so a failed login shows a toast and
                    // leaves the dialog open for another try.
                    Credentials.login(activity, phoneField.getText().toString(),
                            passwordField.getText().toString(), new ErrorAwareCallback<Credentials>() {
                                @Override
                                public void onError(ApiError error) {
                                    Toast.makeText(activity, Strings.sign_in_failed, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onSuccess(final Credentials credentials) {
                                    // Valid credentials: save them
                                    Session.get().saveCredentials(activity, credentials);

                                    // Fetch account information
                                    AccountService.fetchAccount(activity, new ResultCallback<AccountService>(getActivity()) {
                                        @Override
                                        public void onSuccess(AccountService account) {
                                            // Until this succeeds, the credentials saved above sit
                                            // in Session without an account, and the dialog stays
                                            // open.
                                            Session.get().setAccount(activity, account);
                                            AnalyticsTracker.track(activity, AnalyticsTracker.Event.AUTHENTICATE);
                                            dismiss();
                                            if (callback != null)
                                                callback.onComplete();
                                        }
                                    });
                                }
                            });
                }
            }
        };

        // Run immediately, or defer until the registration has been fetched
        if(Session.get().getRegistration() != null)
            runnable.run();
        else
            pendingAction = runnable;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Fetch the registration
        Registration.fetch(getActivity(), new ResultCallback<Registration>(getActivity())
        {
            @Override
            public void onSuccess(Registration registration)
            {
                // Stored before the pending submit runs, so later submits run at once.
                Session.get().setRegistration(registration);

                // A submit made before the registration arrived runs here once, and pendingAction
                // is cleared before it runs.
                if (pendingAction != null) {
                    Runnable action = pendingAction;
                    pendingAction = null;
                    action.run();
                }
            }
        });

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if(!ConnectivityUtil.isOnline(getActivity()))
        {
            // Make it visually obvious we're offline
            builder.setInverseBackgroundForced(true);
        }

        builder.setTitle(Strings.sign_in_title);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View layout = inflater.inflate(Layouts.dialog_sign_in, null);

        phoneField = (EditText) layout.findViewById(ViewIds.sign_in_phone);
        codeField = (EditText) layout.findViewById(ViewIds.sign_in_code);
        passwordField = (EditText) layout.findViewById(ViewIds.sign_in_password);
        codeLayout = layout.findViewById(ViewIds.code_layout);
        submitButton = (Button) layout.findViewById(ViewIds.send_code);


        // codeLayout starts hidden until the phone number has been checked
        codeLayout.setVisibility(View.GONE);
        // A null initialPhone or initialCode leaves its field empty.
        phoneField.setText(initialPhone);
        codeField.setText(initialCode);

        // With a prefilled phone the check runs at once; otherwise it waits until the phone field
        // loses focus.
        if(initialPhone != null)
            checkPhone();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });

        phoneField.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Each time the phone field loses focus the number is checked again, so editing it
                // can switch the path.
                if(v == phoneField && !hasFocus)
                    checkPhone();
            }
        });

        builder.setView(layout);

        builder.setNegativeButton(android.R.string.cancel, null);
        // The listener is left null here because the real handler is installed in onShow, once
        // getButton can return the button.
        builder.setPositiveButton(Strings.sign_in, null);

        final AlertDialog a = builder.create();

        a.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                // This replaces the default handler, so a click runs submit() without closing the
                // dialog; only the success paths dismiss it.
                a.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        submit();
                    }
                });

                // Show the keyboard for the phone field
                ((InputMethodManager)getActivity().getSystemService(
                        Activity.INPUT_METHOD_SERVICE)).showSoftInput(phoneField, InputMethodManager.SHOW_IMPLICIT);

            }
        });

        final Dialog dialog = a;

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        return dialog;
    }

     /** Constructor. */
    public SignInDialog(String phone, String code, SimpleCallback callback)
    {
        // A code given here fills the code field but does not choose the code path; checkPhone or
        // the layout decides its visibility.
        initialPhone = phone;
        initialCode = code;
        this.callback = callback;
    }
}
