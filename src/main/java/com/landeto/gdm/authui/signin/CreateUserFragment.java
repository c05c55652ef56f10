/*
 * Runs the create-account screen. onCreateView inflates the form, settles the PIN and wires the
 * buttons. The submit handler checks email, username and password in that order, then sends a
 * create-user request with this fragment as its handler. handleRequest then signs in by sending a
 * token request with the username and password copied at submit. The failure and cancel callbacks
 * first call clearPendingState to undo the submit's busy state, then show a dialog and post an
 * ErrorEvent. The validators isValidEmail, isValidName, isValidPassword and isValidPin only
 * inspect their argument and change no state.
 */
package com.landeto.gdm.authui.signin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.landeto.gdm.uxcore.GdmUXCoreFontButton;
import com.landeto.gdm.uxcore.GdmUXCoreFontTextView;

import app.auth.request.CreateUserRequest;
import auth.sso2.AuthResponse;
import app.base.ApiResult;
import app.base.BaseResult;
import app.callback.ResultHandler;
import app.config.OptionsHolder;
import auth.dispatch.AuthDispatcher;
import auth.dispatch.SecondaryAuthDispatcher;
import events.ErrorEvent;
import events.ScreenViewedEvent;
import log.Logger2;
import log.Logs;
import networking.ApiClient;
import pin.PinGenerator;
import resources.ids.ErrorMessages;
import resources.ids.IdRes;
import resources.ids.LayoutRes;
import app.ui.theme.AppFont;
import app.auth3.TokenRequest;

import java.util.HashMap;
import java.util.regex.Pattern;

public class CreateUserFragment extends AbstractSignInFragment implements ResultHandler
{
    /**
     * Shows the create-user error dialog, whose message is the string resource named by
     * response.getUserMessage() formatted with the response code. It then posts an ErrorEvent
     * whose text asks the user to try again. clearPendingState runs first, so the submit button is
     * usable again once the dialog is dismissed.
     */
    @Override
    public void handleResult(final AuthResponse response, final ApiResult request) {
        final GdmAuthUiSignInActivity activity = (GdmAuthUiSignInActivity)this.getActivity();
        clearPendingState();
        GdmAuthUiSignInActivity.showErrorDialog(
                activity,
                this.getString(ErrorMessages.createUserErrorTitle),
                this.getString(response.getUserMessage(), new Object[]{
                        response.getCode()
                }),
                this.getString(ErrorMessages.createUserErrorButton),
                false
        );
        final String errorMsg = "Failure - Try Again or Call Customer Support error (" +
                response.getCode() + "): " +
                response.getMessage();
        OptionsHolder.getInstance().events.post(new ErrorEvent(errorMsg));
    }

    @Override
    public void handleError(final AuthResponse response, final ApiResult request) {
        final GdmAuthUiSignInActivity activity = (GdmAuthUiSignInActivity)this.getActivity();
        clearPendingState();
        GdmAuthUiSignInActivity.showErrorDialog(
                activity,
                this.getString(ErrorMessages.createUserErrorTitle),
                this.getString(response.getUserMessage(), new Object[]{
                        response.getCode()
                }),
                this.getString(ErrorMessages.createUserErrorButton),
                false
        );
        final String errorMsg = "Failure - Call Customer Support error (" + response.getCode() + "): " +
                response.getMessage();
        OptionsHolder.getInstance().events.post(new ErrorEvent(errorMsg));
    }

    @Override
    public void handleRequest(final AuthResponse response, final BaseResult result) {
        if (result != null) {
            // non-null results carry the created shopper id
            final String succeededMsg = new StringBuilder().append("CreateUser succeeded shopperId: ")
                    .append(result.getResult()).toString();
        }

        // Uses the copy taken at submit, so edits made while the request was pending do not
        // change the sign-in credentials.
        String passwrd = this.pendingPassword;
        String userNme = this.pendingUsername;

        AuthDispatcher.sendTokenRequest(
                "CreateUserSignInTag",
                ApiClient.get(),
                new TokenRequest(
                        userNme,
                        passwrd,
                        this.appId
                ),
                this
        );
    }

    /**
     * Stores appId in the arguments bundle under the key "appId"; the key must match the one
     * onCreateView reads back.
     */
    public static CreateUserFragment newInstance(final String appId) {
        final Bundle bundle = new Bundle();
        bundle.putString("appId", appId);
        final CreateUserFragment createUserFragment = new CreateUserFragment();
        createUserFragment.setArguments(bundle);
        return createUserFragment;
    }

    private Logger2 logger = Logs.getLogger(CreateUserFragment.class);
    ProgressBar progressBar;
    GdmUXCoreFontButton submitButton;
    private String appId;
    /**
     * PIN sent with the create-user request. When forgot password is shown it is read from the PIN
     * field; otherwise PinGenerator generates it from pinLength.
     */
    String pin;
    /**
     * Username and password copied just before the create-user request is sent; handleRequest
     * reuses them for the sign-in token request.
     */
    private String pendingUsername;
    private String pendingPassword;
    /**
     * Passed only to PinGenerator; isValidPin checks for length 4 on its own, so changing this
     * does not change what the PIN field accepts.
     */
    private final int pinLength = 4;

    @Override
    public void clearPendingState() {
        this.submitButton.setText(this.getResources().getString(ErrorMessages.createUserButtonText));
        this.submitButton.setEnabled(true);
        this.progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void cancel(final AuthResponse response) {
        final GdmAuthUiSignInActivity activity = (GdmAuthUiSignInActivity)this.getActivity();
        clearPendingState();
        GdmAuthUiSignInActivity.showErrorDialog(
                activity,
                this.getString(ErrorMessages.networkErrorTitle),
                this.getString(response.getUserMessage()),
                this.getString(ErrorMessages.networkErrorButton),
                false
        );
        OptionsHolder.getInstance().events.post(new ErrorEvent("Network error (" + response.getCode() + "): " + response.getMessage()));
    }

    EditText emailField;
    EditText usernameField;
    EditText passwordField;

    void createUser(final String shopperEmail, final String shopperUserName, final String shopperPassword,
               final String pin)
    {
        final CreateUserRequest createUserRequest = new CreateUserRequest(shopperEmail, shopperUserName, shopperPassword, pin);
        SecondaryAuthDispatcher.sendCreateUserRequest("CreateUserTag", ApiClient.get(), createUserRequest, this);
    }

    boolean isValidEmail(final String email) {
        boolean validEmail = false;
        try {
            if (Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matcher(email).matches()) {
                validEmail = true;
            }
        } catch (Exception ex) {  }
        return validEmail;
    }

    /**
     * Requires a non-null value with at least one lowercase letter, one uppercase letter and one
     * digit. The bounds are strict, so the length must be from 9 to 63: "Abcdefg12" (9 characters)
     * passes, "Abcdef12" (8) fails.
     */
    boolean isValidPassword(final String password) {
        boolean isValid = (password == null)
                ? false
                : (Pattern.matches("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d).+$", password))
                ? (password.length() > 8)
                ? (password.length() < 64)
                ? true : false : false: false;

        return isValid;
    }

    // Inflates the create-user layout and wires up its fields and buttons
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {

        View view = inflater.inflate(LayoutRes.createUser, container, false);

        // Reset before the arguments are read, so a fragment created without newInstance gets an
        // empty appId instead of keeping an old one.
        this.appId = "";
        final BaseBundle arguments = this.getArguments();
        if (arguments != null) {
            this.appId = arguments.getString("appId", "");
        }

        emailField = view.findViewById(IdRes.emailField);
        usernameField = view.findViewById(IdRes.usernameField);
        final EditText pinField = (EditText) view.findViewById(IdRes.pinField);
        final TextView getPinText = (TextView) view.findViewById(IdRes.pinLabel);
        final TextView pinSubText = (TextView) view.findViewById(IdRes.pinSubText);

        passwordField = view.findViewById(IdRes.passwordField);
        passwordField.setTypeface(Typeface.DEFAULT);
        passwordField.setTransformationMethod(new PasswordTransformationMethod());

        final GdmUXCoreFontTextView titleField = view.findViewById(IdRes.title);
        titleField.setFont(AppFont.BOING_BLACK);

        final GdmUXCoreFontTextView subTitleField = view.findViewById(IdRes.subtitle);
        final GdmUXCoreFontTextView footerField = view.findViewById(IdRes.footer);

        this.progressBar = view.findViewById(IdRes.progressBar);

        subTitleField.setFont(AppFont.BOING_BOLD);
        footerField.setFont(AppFont.BOING_BOLD);

        // With forgot password shown, the PIN is checked when the view is built; it is read again
        // at submit. An invalid value is cleared and the hint is replaced.
        if(GdmAuthUiSignInActivity.isForgotPasswordShown())
        {
            pin = pinField.getText().toString();
            if(!isValidPin(pin))
            {
                pinField.setText("");
                pinField.setHint(ErrorMessages.invalidPinHint);
            }
        }
        else
        {
            // Without the forgot-password option the user never sees a PIN: one is generated here,
            // the PIN field, its label and its subtext are hidden, and this value is sent at
            // submit unchanged.
            pin = PinGenerator.generate(pinLength);
            pinField.setVisibility(View.GONE);
            getPinText.setVisibility(View.GONE);
            pinSubText.setVisibility(View.GONE);
        }


        final GdmUXCoreFontTextView checkBox = view.findViewById(IdRes.checkBoxLabel);
        this.submitButton = view.findViewById(IdRes.submitButton);

        checkBox.setFont(AppFont.BOING_BLACK);
        this.submitButton.setFont(AppFont.BOING_BLACK);

        // Validation stops at the first problem, in the order email, username, password. An empty
        // field gets a hint and the handler returns without a dialog; a non-empty but invalid
        // value gets a dialog. The empty check comes first, so a blank field never triggers the
        // invalid-input dialog.
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                final String shopperEmail = emailField.getText().toString();
                if(shopperEmail == null || shopperEmail.isEmpty())
                {
                    emailField.setHint(ErrorMessages.emailRequiredHint);
                    return;
                }

                if(!isValidEmail(shopperEmail))
                {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(ErrorMessages.invalidInputTitle)
                            .setMessage(ErrorMessages.invalidEmailMessage).setPositiveButton(ErrorMessages.okButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.cancel();
                        }
                    }).show();
                    return;
                }

                final String shopperUserName = usernameField.getText().toString();
                if(shopperUserName == null || shopperUserName.isEmpty())
                {
                    usernameField.setHint(ErrorMessages.usernameRequiredHint);
                    return;
                }

                if(!isValidName(shopperUserName))
                {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(ErrorMessages.invalidInputTitle)
                            .setMessage(ErrorMessages.invalidUsernameMessage).setPositiveButton(ErrorMessages.okButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.cancel();
                        }
                    }).show();
                    return;
                }

                final String shopperPassword = passwordField.getText().toString();
                if(shopperPassword == null || shopperPassword.isEmpty())
                {
                    passwordField.setHint(ErrorMessages.passwordRequiredHint);
                    return;
                }

                if(!isValidPassword(shopperPassword))
                {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(ErrorMessages.invalidInputTitle)
                            .setMessage(ErrorMessages.invalidPasswordMessage).setPositiveButton(ErrorMessages.okButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.cancel();
                        }
                    }).show();
                    return;
                }
                // Busy state: the label is blanked, the button is disabled so a second tap cannot
                // send a duplicate request, and the spinner is shown. clearPendingState undoes
                // this when a failure callback arrives.
                submitButton.setText("");
                submitButton.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                // When forgot password is shown the PIN is read again here, so the value typed
                // after the view was built is the one sent.
                if(GdmAuthUiSignInActivity.isForgotPasswordShown())
                    pin = pinField.getText().toString();
                // Captured before the request, so handleRequest signs in with exactly these
                // values.
                pendingUsername = shopperUserName;
                pendingPassword = shopperPassword;
                createUser(shopperEmail, shopperUserName, shopperPassword, pin);

            }
        });

        // If the activity supplies a verification fragment, it is placed into the terms container
        // under the tag "tcFragment"; otherwise the container is hidden.
        if(GdmAuthUiSignInActivity.createVerificationFragment() != null)
            this.getFragmentManager().beginTransaction().replace(IdRes.termsContainer,
                    GdmAuthUiSignInActivity.createVerificationFragment()
                    , "tcFragment").commit();
        else view.findViewById(IdRes.termsContainer).setVisibility(View.GONE);

        final GdmUXCoreFontButton accountButton = view.findViewById(IdRes.signInButton);
        accountButton.setFont(AppFont.BOING_BLACK);

        // Switches to the sign-in screen only when the host is a GdmAuthUiSignInActivity; under
        // any other activity the tap does nothing.
        accountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final FragmentActivity activity = getActivity();
                if (activity instanceof GdmAuthUiSignInActivity) {
                    final GdmAuthUiSignInActivity signInActivity = (GdmAuthUiSignInActivity)activity;
                    signInActivity.showSignInFragment();
                }
            }
        });
        // Marks the screen as loading and posts a ScreenViewedEvent each time onCreateView runs.
        this.setLoading(Boolean.TRUE);
        OptionsHolder.getInstance().events.post(new ScreenViewedEvent());
        return view;
    }

    // sequential positive and negative check: rejects pins of one repeated
    // character and strictly ascending or descending sequences
    boolean isValidPin(final String pin)
    {
        final HashMap<Integer, Integer> map = new HashMap<>();
        // Holds the character code of each position, not its digit value. The sequence checks
        // compare these codes, so letters count too: "abcd" is rejected just like "1234".
        final Integer[] pins = new Integer[]{ 0, 0, 0, 0};

        if (pin == null)
            return false;

        // Exactly four characters are required, matching the four slots of pins.
        if (pin.length() != 4)
            return false;

        for (int i = 0; i < pin.length(); i++)
        {
          final Character c = pin.charAt(i);

          try
          {
             final Integer i2 = (int)c;
             pins[i] = i2;
             Integer n = 0;

             // map counts how often each character code occurs; afterwards only the number of
             // distinct keys is used.
             if (map.containsKey(i2))
                n = map.get(i2);

             map.put(i2, n + 1);
          }
          catch (Exception ex)
          {
            return false;
          }

        }

        // One distinct character fails, e.g. "7777".
        if (map.keySet().size() == 1)
          return false;

        // Any repeat among the four characters rules out a strict run, so the PIN passes without
        // the sequence checks: "1121" has two distinct keys and is accepted.
        if (map.keySet().size() < 4)
            return true;

        // Walks forward while each code is exactly one above the previous one. For "1234" (codes
        // 49, 50, 51, 52) incrCount reaches 4 and the PIN is rejected; for "1243" the walk stops
        // at 2.
        Integer i2 = pins[0];
        Integer i3;
        int incrCount = 1;

        while (incrCount < pins.length)
        {
          i3 = pins[incrCount];
          if ((i2 + 1) != i3)
            break;
          incrCount++;
          i2 = i3;
        }

        if (incrCount == pins.length)
          return false;

        // Same walk downwards; the first step that is not exactly one lower accepts the PIN.
        // "1357" returns true at once, while "4321" completes the loop and falls through to false.
        i2 = pins[0];
        int decrCount = 1;
        while (decrCount < pins.length)
        {
          i3 = pins[decrCount++];
          if ((i2 - 1) != i3)
            return true;
          i2 = i3;
        }

        return false;
    }

    /**
     * Requires at least one ASCII letter, a length of 5 to 50 characters, and no '<' or space
     * character; other whitespace such as tabs is not checked. "ab12" fails on length, "abc12"
     * passes.
     */
    boolean isValidName(final String name)
    {
        if (name == null)
            return false;

        if (!Pattern.matches("^(?=.*[a-zA-Z]).+$", name))
            return false;

        if (name.length() < 5)
            return false;

        if (name.length() > 50)
            return false;

        if (name.contains("<"))
            return false;

        if (name.contains(" "))
            return false;

        return true;
    }
}
