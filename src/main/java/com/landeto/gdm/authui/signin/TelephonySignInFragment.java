/*
 * Runs the sign-in screen as two tabbed pages, username/password and phone number with SMS code,
 * held in a view pager that cannot be swiped. The username page sends a token or username sign-in
 * request through AuthDispatcher, and this fragment, as the AuthCallbacks, receives the result.
 * From there it opens the second-factor screen, starts a TOTP validation from a stored secret,
 * opens the terms flow, or shows an error dialog after clearPendingState resets the buttons. The
 * phone page asks VerificationManager for a code, keeps the returned requestId and verifies the
 * code on its own once the typed text is a valid code. onAttach must set activity before
 * onCreateView builds the views, and onStop and onDestroyView cancel the tagged network requests.
 */
package com.landeto.gdm.authui.signin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.landeto.gdm.auth.persistence.AccountStore;
import com.landeto.gdm.auth.persistence.TotpSecretData;
import com.landeto.gdm.auth.persistence.TotpSecretStore;
import com.landeto.gdm.authui.totp.TotpFragment;
import com.landeto.gdm.authui.web.AuthenticatedWebViewActivity;
import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.MediaViewer;
import com.landeto.gdm.telephony.core.VerificationManager;
import com.landeto.gdm.telephony.ui.ConversationsMigrationActivity;
import com.landeto.gdm.telephony.ui.widget.EditableTextLayout;
import com.landeto.gdm.telephony.ui.widget.SwipeableViewPager;
import com.landeto.gdm.uxcore.GdmUXCoreFontButton;
import com.landeto.gdm.uxcore.GdmUXCoreFontTextView;
import com.google.android.material.tabs.TabLayout;

import app.util2.StringUtils;
import app.contacts2.PhoneUtils;
import app.ui.theme.AppFont;
import app.ui.theme.KeyboardUtils;
import app.json2.StatusListener;
import app.api.model.ApiErrorResponse;
import app.auth3.UsernameSignInRequest;
import app.auth3.TokenRequest;
import app.compat.GetVerificationDetailsResponse;
import app.telephony.signin.TacFragment;
import app.ui.timer.VerificationMethodArgs;
import auth.dispatch.AuthDispatcher;
import auth.sso2.AuthResponse;
import auth.callback.AuthCallbacks;
import networking.ApiClient;
import auth.validate.ValidateRequest;
import auth.model.AuthErrorResponse;
import auth.model.AuthSuccessResponse;
import callback.ResultCallback;
import networking.request.Environment2;
import networking.request.HttpResponse;
import networking.request.ResponseListener;
import q5.SignInResult;

/**
 * A login screen that offers login.
 */
public class TelephonySignInFragment extends AbstractSignInFragment implements AuthCallbacks {
    /**
     * Set in onAttach by casting the context, so the host must be a GdmAuthUiSignInActivity;
     * onCreateView passes it to setupUsernameStep and getPrePopPhone reads its intent.
     */
    GdmAuthUiSignInActivity activity;
    EditableTextLayout usernameLayout;
    EditableTextLayout passwordLayout;
    EditableTextLayout phoneLayout;
    EditableTextLayout smsCodeLayout;

    GdmUXCoreFontButton signInButton;
    GdmUXCoreFontButton phoneButton;
    private GdmUXCoreFontButton createAccountButton;
    private ProgressBar createAccountProgress;
    ProgressBar signInProgress;
    ProgressBar phoneProgress;

    GdmUXCoreFontTextView codeResendButton;

    /**
     * Starts true and is cleared on the first invalid code, so onInvalidCode retries automatically
     * with a stored TOTP secret at most once per fragment instance.
     */
    private boolean autoSignInPending = true;

    /**
     * Holds the phone text as it was after the last normalization in PhoneTextWatcher.
     */
    private String lastPhone = "";

    /**
     * Id returned by a successful requestVerificationCode; verifySmsCode sends nothing while it is
     * null or empty, so a code typed before the request succeeds is not checked.
     */
    String requestId = null;

    private SwipeableViewPager viewPager;

    private TabLayout tabLayout;

    private GdmUXCoreFontTextView headingText;

    TotpFragment totpFragment;

    /**
     * The same key names both the saved-state entry and the launching intent's extra.
     */
    private static String PRE_POP_PHONE = "prePopPhone";

    /**
     * Saved state wins over the intent: the intent extra is read only when no phone was saved, as
     * on first creation, and the result may still be null.
     */
    private String getPrePopPhone(Bundle savedInstanceState) {
        String phone = savedInstanceState != null ? savedInstanceState.getString(PRE_POP_PHONE) : null;
        if (null == phone) {
            phone = activity.getIntent().getStringExtra(PRE_POP_PHONE);
        }
        return phone;
    }

    /**
     * Every terminal validation callback calls this; it does nothing when no TOTP dialog was ever
     * created.
     */
    private void dismissTotpDialog() {
        if (totpFragment != null) {
            totpFragment.dismiss();
        }
    }

    /**
     * Takes the view's window token, so the view must be attached to a window for the keyboard to
     * close.
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Must run after onCreateView assigns viewPager, because a prefilled phone moves the pager
     * forward.
     */
    private void setupPhoneStep(View rootView, String phone) {
        phoneLayout = rootView.findViewById(R.id.authui_sign_in_phone_container);
        smsCodeLayout = rootView.findViewById(R.id.authui_sign_in_sms_code_container);
        phoneProgress = rootView.findViewById(R.id.authui_sign_in_phone_progress);
        codeResendButton = rootView.findViewById(R.id.authui_sign_in_code_resend);

        phoneLayout.configureWithTextSize(getString(R.string.authui_sign_in_phone_hint), null,
                R.dimen.mobile_sign_up_editable_text_size, null,
                getString(R.string.authui_sign_in_phone_description), EditorInfo.TYPE_CLASS_PHONE,
                EditorInfo.IME_ACTION_DONE);
        smsCodeLayout.configureWithTextSize(getString(R.string.authui_sign_in_code_hint), null,
                R.dimen.mobile_sign_up_editable_text_size, null,
                getString(R.string.edit_token_desc), EditorInfo.TYPE_CLASS_NUMBER,
                EditorInfo.IME_ACTION_DONE);

        // With a prefilled phone the pager moves from page 0 to page 1, the phone tab. The text is
        // set before PhoneTextWatcher is added, so the prefill does not reset the code field or
        // get rewritten by normalization.
        if (!StringUtils.isNullOrEmpty(phone)) {
            phoneLayout.setText(phone);
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }

        phoneLayout.addTextWatcher(new PhoneTextWatcher());

        phoneButton = rootView.findViewById(R.id.authui_sign_in_phone_button);
        phoneButton.setFont(AppFont.BOING_BLACK);
        phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only numbers PhoneUtils accepts as US numbers get a code; anything else shows an
                // error dialog and returns focus to the phone field.
                if (PhoneUtils.isUsNumber(phoneLayout.getText())) {
                    phoneProgress.setVisibility(View.VISIBLE);
                    phoneButton.setVisibility(View.GONE);
                    phoneLayout.setStatus(getString(R.string.authui_sign_in_code_sending));
                    phoneLayout.setDescription("");

                    // The request is a first send (isCodeRetry false), so the 60 * 1000 = 60000 ms
                    // delay is ignored here; the button stays hidden until requestSmsCode's error
                    // path shows it again.
                    requestSmsCode(false, VerificationManager.getInstance().normalizePhoneNumber(phoneLayout.getText()), 60 * 1000);
                    view.clearFocus();
                    hideKeyboard(getActivity(), view);
                } else {
                    GdmAuthUiSignInActivity.showErrorDialog(getActivity(), getString(R.string.authui_signin_error_title), getString(R.string.error_code_400_1001), getString(R.string.authui_network_error_button), false);
                    phoneLayout.requestEditorFocus();
                }
            }
        });

        smsCodeLayout.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The code is checked on every keystroke and submitted as soon as
                // VerificationManager calls it valid, so the page has no submit button.
                if (VerificationManager.getInstance().isCodeValid(charSequence.toString())) {
                    verifySmsCode(smsCodeLayout.getText());
                    smsCodeLayout.clearEditorFocus();
                    hideKeyboard(getActivity(), smsCodeLayout);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        codeResendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resend stays disabled until requestSmsCode re-enables it, 60000 ms after a
                // successful resend or at once on error.
                codeResendButton.setEnabled(false);
                codeResendButton.setText(R.string.authui_sign_in_code_sent);
                smsCodeLayout.setStatus(null);
                requestSmsCode(true, VerificationManager.getInstance().normalizePhoneNumber(phoneLayout.getText()), 60 * 1000);
            }
        });
    }

    /**
     * The activity parameter hides the field of the same name; the listeners below use the
     * parameter.
     */
    private void setupUsernameStep(final GdmAuthUiSignInActivity activity, final View rootView) {
        usernameLayout = rootView.findViewById(R.id.authui_sign_in_username_container);
        passwordLayout = rootView.findViewById(R.id.authui_sign_in_password_container);
        signInProgress = rootView.findViewById(R.id.authui_sign_in_progress);

        TextView forgotText = rootView.findViewById(R.id.authui_forgot_text);

        usernameLayout.configureWithTextSize(getString(R.string.authui_sign_in_username_hint), null,
                R.dimen.mobile_sign_up_editable_text_size, null, null,
                EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, EditorInfo.IME_ACTION_NEXT);
        passwordLayout.configureWithTextSize(getString(R.string.authui_sign_in_password_hint), null,
                R.dimen.mobile_sign_up_editable_text_size, null, null,
                EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD, EditorInfo.IME_ACTION_DONE);

        signInButton = rootView.findViewById(R.id.authui_sign_in_button);
        signInButton.setFont(AppFont.BOING_BLACK);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String username = usernameLayout.getText();
                String password = passwordLayout.getText();
                // Both fields are checked before returning, so an empty username and an empty
                // password each get their own error in one tap.
                boolean cancel = false;

                if (username.isEmpty()) {
                    usernameLayout.setError(getString(R.string.authui_error_username_required));
                    cancel = true;
                }
                if (password.isEmpty()) {
                    passwordLayout.setError(getString(R.string.authui_error_password_required));
                    cancel = true;
                }

                if (!cancel) {
                    // Show a progress spinner and send the sign-in request.
                    passwordLayout.setText("");
                    signInButton.setText("");
                    signInButton.setEnabled(false);
                    signInProgress.setVisibility(View.VISIBLE);

                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(usernameLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    // The hide-login-header flag chooses a username sign-in request over a token
                    // request; both are tagged "signInRequest", which onStop cancels.
                    if (GdmAuthUiSignInActivity.isHideLoginHeader()) {
                        UsernameSignInRequest signInRequest = new UsernameSignInRequest(username, password, "YOUR_CLIENT_ID");
                        AuthDispatcher.sendUsernameSignInRequest("signInRequest", ApiClient.getInstance(), signInRequest, TelephonySignInFragment.this);
                    } else {
                        TokenRequest tokenRequest = new TokenRequest(username, password, "YOUR_CLIENT_ID");
                        AuthDispatcher.sendTokenRequest("signInRequest", ApiClient.getInstance(), tokenRequest, TelephonySignInFragment.this);
                    }

                    // The activity is told only after the request has been dispatched, and only
                    // when both fields were filled.
                    activity.onLoginButtonClicked();
                }
            }
        });
        // Two clickable spans, one opening the forgotten-username page and one the
        // forgotten-password page, each covering its whole label.
        SpannableStringBuilder username = new SpannableStringBuilder();
        username.append(getString(R.string.authui_sign_in_username_hint_short));
        username.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                openForgotUsername();
            }
        }, 0, username.length(), 0);
        SpannableStringBuilder password = new SpannableStringBuilder();
        password.append(getString(R.string.authui_sign_in_password_hint));
        password.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                openForgotPassword();
            }
        }, 0, password.length(), 0);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        spannableStringBuilder.append(getString(R.string.authui_sign_in_forgot));
        // The forgot template must hold two placeholders, each a '%' plus one more character. Each
        // replace swaps the first remaining one for a span: the username span first, then the
        // password span. If a '%' is missing, indexOf gives -1 and replace throws.
        spannableStringBuilder.replace(spannableStringBuilder.toString().indexOf('%'), spannableStringBuilder.toString().indexOf('%') + 2, username);
        spannableStringBuilder.replace(spannableStringBuilder.toString().indexOf('%'), spannableStringBuilder.toString().indexOf('%') + 2, password);
        // Without LinkMovementMethod the TextView would not send taps to the ClickableSpans.
        forgotText.setMovementMethod(LinkMovementMethod.getInstance());
        forgotText.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        // During reauth with a live session the username is locked to the current user; otherwise
        // an intent-supplied username is only prefilled and stays editable.
        if (activity.isReauth && AccountStore.getInstance().getCurrentSession() != null) {
            usernameLayout.setText(AccountStore.getInstance().getCurrentSession().getInfo().getUserName());
            usernameLayout.setEnabled(false);
        } else if (activity.getIntentUsername() != null) {
            usernameLayout.setText(activity.getIntentUsername());
        }
        // The fragments are tagged "tcFragment" and "membershipFragment" so onDestroyView can find
        // and remove them; when a factory returns null, its container is hidden.
        if (GdmAuthUiSignInActivity.createVerificationFragment() != null) {
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.terms_and_conditions_fragment_container,
                            GdmAuthUiSignInActivity.createVerificationFragment(), "tcFragment")
                    .commit();
        } else {
            rootView.findViewById(R.id.terms_and_conditions_fragment_container).setVisibility(View.GONE);
        }
        if (GdmAuthUiSignInActivity.createCustomFragment() != null) {
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.membership_fragment_container,
                            GdmAuthUiSignInActivity.createCustomFragment(), "membershipFragment")
                    .commit();
        } else {
            rootView.findViewById(R.id.membership_fragment_container).setVisibility(View.GONE);
        }
    }

    /**
     * The dialog is shown before the request is sent; onSuccess, onInvalidCode, onTooManyTries and
     * onError each dismiss it. The request's "validateRequestTag" is cancelled in onDestroyView.
     */
    private void startTotpValidation(String validationData, GdmAuthUiSignInActivity activity) {
        totpFragment = TotpFragment.newInstance();
        totpFragment.show(getFragmentManager());

        ValidateRequest request = new ValidateRequest(activity.getValidationTypeValue(), activity.getValidationDataValue(), validationData);
        AuthDispatcher.sendValidateRequest("validateRequestTag", ApiClient.getInstance(), request, this);
    }

    /**
     * Called by the code-field watcher once the code is valid. The resend link is hidden while
     * checking and shown again only on a failure other than status -12.
     */
    void verifySmsCode(String smsCode) {
        smsCodeLayout.setStatus(getString(R.string.text_code_confirming));
        smsCodeLayout.setDescription("");
        codeResendButton.setVisibility(View.GONE);
        if (requestId != null && !requestId.isEmpty()) {
            VerificationManager.getInstance().verifyCode(requestId, smsCode, new ResponseListener() {
                @Override
                public void onFailure(HttpResponse response) {
                    // Each response callback first checks getActivity() because the fragment may
                    // have been detached while the request ran; getString would fail then.
                    if (getActivity() == null) {
                        return;
                    }

                    GdmAuthUiSignInActivity.showErrorDialog(getActivity(), getString(R.string.authui_signin_error_title), response.getBody(), getString(R.string.authui_network_error_button), false);
                    smsCodeLayout.setStatus(null);
                    smsCodeLayout.setText("");
                    // Status -12 sends the user back to phone entry: the code field and resend
                    // link are hidden and the phone button returns. Any other failure keeps the
                    // code field, shows resend and refocuses it.
                    if (response.getStatusCode() == -12) {
                        smsCodeLayout.setVisibility(View.GONE);
                        phoneProgress.setVisibility(View.GONE);
                        phoneButton.setVisibility(View.VISIBLE);
                        codeResendButton.setVisibility(View.GONE);
                        phoneLayout.setStatus("");
                        phoneLayout.setDescription(getString(R.string.authui_sign_in_phone_description));
                    } else {
                        codeResendButton.setVisibility(View.VISIBLE);
                        smsCodeLayout.requestEditorFocus();
                    }
                }

                @Override
                public void onSuccess(HttpResponse response) {
                    if (getActivity() == null || response == null) {
                        return;
                    }
                    smsCodeLayout.setStatus(getString(R.string.text_code_confirmed));

                    // This helps the end user see the code has been confirmed.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            GdmAuthUiSignInActivity loginActivity = (GdmAuthUiSignInActivity) getActivity();
                            if (loginActivity == null) {
                                return;
                            }

                            // The application is cast to StatusListener, so it must implement it;
                            // it is told of the state change only when the activity is not set to
                            // just finish.
                            if (!loginActivity.isOnSuccessJustFinish()) {
                                ((StatusListener) loginActivity.getApplication()).onStateChanged(true, false);
                            }
                            loginActivity.trackLoginSuccess(GdmAuthUiSignInActivity.LoginMethod.REGULAR);
                            if (GdmAuthUiSignInActivity.isFinishOnSuccess()) {
                                loginActivity.finish();
                            }
                        }
                    }, 1000);
                }
            });
        }
    }

    /**
     * getUserMessage is a string resource id, resolved here through getString.
     */
    @Override
    public void onNetworkError(AuthResponse response) {
        GdmAuthUiSignInActivity activity = (GdmAuthUiSignInActivity) getActivity();
        clearPendingState();
        GdmAuthUiSignInActivity.showErrorDialog(activity, getString(R.string.authui_network_error_title), getString(response.getUserMessage()), getString(R.string.authui_network_error_button), false);
    }

    @Override
    public void onFailure(AuthResponse response) {
        // A null cast result here would fail inside showErrorDialog; this callback assumes the
        // fragment is still attached.
        GdmAuthUiSignInActivity activity = (GdmAuthUiSignInActivity) getActivity();
        clearPendingState();
        GdmAuthUiSignInActivity.showErrorDialog(activity, getString(R.string.signin_unhandled_error_message), getString(response.getUserMessage()), getString(R.string.authui_network_error_button), false);
    }

    /**
     * Dismisses any TOTP dialog first, then showSignInError resets the screen and returns to the
     * sign-in fragment.
     */
    @Override
    public void onTooManyTries(AuthResponse response, AuthErrorResponse error) {
        dismissTotpDialog();
        showSignInError(response);
    }

    /**
     * The factor's id, phone and type are copied into the activity. For type "p_auth", a stored
     * TOTP secret for the typed username skips the second-factor screen; with no stored secret, or
     * any other type, that screen is shown.
     */
    @Override
    public void onFactorDetailsSuccess(AuthResponse response, SignInResult signInResult) {
        GdmAuthUiSignInActivity activity = (GdmAuthUiSignInActivity) getActivity();
        clearPendingState();
        activity.setFactorId(signInResult.getFactor().getId());
        activity.setFactorPhone(signInResult.getFactor().getPhone());
        activity.setValidationType(signInResult.getFactor().getType());
        if (activity.getValidationTypeValue().equals("p_auth")) {
            if (tryAutoSignIn(activity)) {
                return;
            }
        }

        activity.showSecondFactorFragment();
    }

    @Override
    public void onInvalidCode(AuthResponse response, AuthErrorResponse error) {
        // The flag limits this to a single attempt. The sign-in error is shown when no retry is
        // started.
        dismissTotpDialog();
        if (autoSignInPending) {
            autoSignInPending = false;
            GdmAuthUiSignInActivity activity = (GdmAuthUiSignInActivity) getActivity();
            if (tryAutoSignIn(activity)) {
                return;
            }
        }
        showSignInError(response);
    }

    /**
     * Puts every button label back, re-enables the buttons and hides the spinners. It relies on
     * all views assigned in onCreateView, so calling it before the view exists throws.
     */
    @Override
    public void clearPendingState() {
        createAccountButton.setText(getResources().getText(R.string.authui_create_account_button_text));
        createAccountButton.setEnabled(true);
        // INVISIBLE rather than GONE keeps the spinners' space in the layout, so the buttons do
        // not shift.
        createAccountProgress.setVisibility(View.INVISIBLE);

        signInButton.setText(getResources().getText(R.string.authui_sign_in_button));
        signInButton.setEnabled(true);

        phoneButton.setText(getResources().getText(R.string.authui_sign_in_phone_button));
        phoneButton.setEnabled(true);

        signInProgress.setVisibility(View.INVISIBLE);
        phoneProgress.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onError(AuthResponse authResponse, AuthErrorResponse authErrorResponse) {
        dismissTotpDialog();
        showSignInError(authResponse);
    }

    @Override
    public void onAttach(Context context) {
        // Stored before super.onAttach; onCreateView uses it through getPrePopPhone and
        // setupUsernameStep.
        activity = (GdmAuthUiSignInActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_sign_in_telephony, container, false);

        headingText = rootView.findViewById(R.id.authui_sign_in_heading);
        headingText.setFont(AppFont.BOING_BLACK);

        // Read before setupPhoneStep, which fills the phone field and moves the pager.
        String phone = getPrePopPhone(savedInstanceState);
        if (GdmAuthUiSignInActivity.isLegalLinksShown()) {
            headingText.setVisibility(View.GONE);
            rootView.findViewById(R.id.authui_gd_logo).setVisibility(View.VISIBLE);
        }
        if (GdmAuthUiSignInActivity.isHideLoginHeader()) {
            headingText.setText(R.string.using_jomax_text);
        }

        viewPager = rootView.findViewById(R.id.view_pager);
        // Swiping is off, so pages change only through the tabs or setCurrentItem.
        viewPager.setPagingEnabled(false);
        tabLayout = rootView.findViewById(R.id.sign_in_option_tabs);
        tabLayout.setupWithViewPager(viewPager);
        // TabLayout builds its tabs from the adapter's page titles, which SignInPagerAdapter gives
        // as the username and phone labels.
        viewPager.setAdapter(new SignInPagerAdapter());

        setupUsernameStep(activity, rootView);
        setupPhoneStep(rootView, phone);

        // A tap on the container background closes an open keyboard.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (KeyboardUtils.isKeyboardOpen(container)) {
                    KeyboardUtils.hideSoftInputFromView(container);
                }
            }
        });

        createAccountButton = rootView.findViewById(R.id.create_account_button);
        createAccountButton.setFont(AppFont.BOING_BLACK);
        createAccountProgress = rootView.findViewById(R.id.create_account_progress);

        // The create-account section appears only when the email flow is on and the login header
        // is not hidden; its button starts ConversationsMigrationActivity.
        if (GdmAuthUiSignInActivity.isEmailFlowEnabled() &&
                !GdmAuthUiSignInActivity.isHideLoginHeader()) {
            createAccountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent welcomeIntent = new Intent(requireActivity(), ConversationsMigrationActivity.class);
                    requireActivity().startActivity(welcomeIntent);
                }
            });

            rootView.findViewById(R.id.authui_create_account_container).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.authui_create_account_container).setVisibility(View.GONE);
        }


        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Remove the terms and membership fragments added in setupUsernameStep.
        androidx.fragment.app.Fragment fragment = getFragmentManager().findFragmentByTag("tcFragment");
        // The terms and membership fragments are removed only while the activity stays alive; on
        // finish or configuration change they stay in the FragmentManager. The
        // IllegalStateException that commit throws after state is saved is swallowed.
        if (fragment != null
                && !getActivity().isFinishing() && !getActivity().isChangingConfigurations()) {
            try {
                getFragmentManager().beginTransaction().hide(fragment)
                        .remove(fragment).commit();
            } catch (IllegalStateException ignored) {
            }
        }
        androidx.fragment.app.Fragment membershipFragment = getFragmentManager().findFragmentByTag("membershipFragment");
        if (membershipFragment != null
                && !getActivity().isFinishing() && !getActivity().isChangingConfigurations()) {
            try {
                getFragmentManager().beginTransaction().hide(membershipFragment)
                        .remove(membershipFragment).commit();
            } catch (IllegalStateException ignored) {
            }
        }
        // Cancels a pending TOTP validation so its callbacks do not reach a fragment whose views
        // are gone.
        ApiClient.getInstance().cancel("validateRequestTag");
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Resets buttons and spinners on pause; a request already sent still runs and can call
        // back later.
        clearPendingState();

        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only a non-empty phone is saved; when none is saved, getPrePopPhone falls back to the
        // intent extra.
        if (!StringUtils.isNullOrEmpty(phoneLayout.getText())) {
            outState.putString(PRE_POP_PHONE, phoneLayout.getText());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        // Sign-in and factor-detail requests are cancelled at stop; the validation request lives
        // on until onDestroyView.
        ApiClient.getInstance().cancel("signInRequest");
        ApiClient.getInstance().cancel("factorDetailsRequest");
        super.onStop();
    }

    @Override
    public void onVerificationDetailsSuccess(AuthResponse response, GetVerificationDetailsResponse verification) {
        GdmAuthUiSignInActivity activity = (GdmAuthUiSignInActivity) getActivity();
        clearPendingState();

        VerificationMethodArgs args = new VerificationMethodArgs(activity.getValidationDataValue(), verification.getData());
        TacFragment tacFragment = TacFragment.Companion.newInstance(args);
        activity.getSupportFragmentManager().beginTransaction().replace(resources.ids.IdRes.fragmentContainer, tacFragment).addToBackStack("TAC_FLOW_SIGN_IN").commit();
    }

    /**
     * Looks up a stored TOTP secret by the typed username and, if one exists, starts validation
     * with its current code. It returns true only when validation began, so callers skip their
     * fallback; an empty username or no stored secret gives false.
     */
    protected boolean tryAutoSignIn(GdmAuthUiSignInActivity activity) {
        String username = usernameLayout.getText();
        if (!StringUtils.isNullOrEmpty(username)) {
            TotpSecretData totpSecretData = TotpSecretStore.getInstance().getByUsername(username);
            if (totpSecretData != null) {
                startTotpValidation(totpSecretData.toSecretKey().getCode(), activity);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSuccess(AuthResponse response, AuthSuccessResponse authResponse) {
        dismissTotpDialog();

        GdmAuthUiSignInActivity activity = (GdmAuthUiSignInActivity) getActivity();
        if (activity.isReauth) {
            activity.trackLoginSuccess(GdmAuthUiSignInActivity.LoginMethod.REAUTH_2FA);
            if (activity.reauthWebviewUrl != null) {
                AuthenticatedWebViewActivity.start(activity, activity.reauthWebviewUrl, activity.reauthWebviewConfig);
            }
            ((StatusListener) activity.getApplication()).finish();
            activity.finish();
        } else {
            if (!activity.isOnSuccessJustFinish()) {
                ((StatusListener) activity.getApplication()).onStateChanged(true, false);
            }
            activity.trackLoginSuccess(GdmAuthUiSignInActivity.LoginMethod._2FA);
            if (GdmAuthUiSignInActivity.isFinishOnSuccess()) {
                activity.finish();
            }
        }
    }

    /**
     * isCodeRetry separates a resend from a first send. delayMillis applies only to a resend, as
     * the wait before the resend link works again; a first send reveals the code field at once.
     */
    public void requestSmsCode(final boolean isCodeRetry, String phone, final long delayMillis) {

        VerificationManager.getInstance().requestVerificationCode(phone, new ResultCallback<String>() {
            @Override
            public void onError(ApiErrorResponse errorResponse) {
                // Any request error puts the phone page back to entry: phone button visible,
                // resend enabled with its normal label, and the error message in a dialog.
                if (getActivity() == null) {
                    return;
                }
                phoneLayout.setEnabled(true);
                codeResendButton.setEnabled(true);
                codeResendButton.setText(R.string.authui_sign_in_code_resend);
                phoneProgress.setVisibility(View.GONE);
                phoneButton.setVisibility(View.VISIBLE);
                phoneLayout.setStatus("");
                phoneLayout.setDescription(getString(R.string.authui_sign_in_phone_description));
                GdmAuthUiSignInActivity.showErrorDialog(getActivity(), getString(R.string.authui_signin_error_title), errorResponse.message, getString(R.string.authui_network_error_button), false);
            }

            @Override
            public void onSuccess(String responseId) {
                if (getActivity() == null) {
                    return;
                }

                if (isCodeRetry) {
                    // The no-argument Handler posts to the looper of the calling thread;
                    // runOnUiThread below makes the button update run on the UI thread either way.
                    // For example, a resend with 60000 ms re-enables the link one minute after
                    // success.
                    final Handler handler = new Handler();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        codeResendButton.setEnabled(true);
                                        codeResendButton.setText(R.string.authui_sign_in_code_resend);
                                    }
                                });
                            }
                        }
                    }, delayMillis);
                } else {
                    codeResendButton.setVisibility(View.VISIBLE);
                    smsCodeLayout.setVisibility(View.VISIBLE);
                    phoneProgress.setVisibility(View.GONE);

                    // clear status
                    phoneLayout.setStatus(null);
                }
                // Each success overwrites the id, so after a resend, verifySmsCode checks codes
                // against the newest request only.
                requestId = responseId;
            }
        });
    }

    /**
     * Any edit to the phone number cancels the code step: the code field and resend link hide, and
     * the phone button returns.
     */
    private class PhoneTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (phoneButton.getVisibility() == View.GONE) {
                phoneButton.setVisibility(View.VISIBLE);
                phoneButton.setEnabled(true);
            }
            smsCodeLayout.setVisibility(View.GONE);
            codeResendButton.setVisibility(View.GONE);
            phoneLayout.setDescription(getString(R.string.authui_sign_in_phone_description));

            // The watcher removes itself before rewriting the text, since setText would call
            // afterTextChanged again and recurse.
            phoneLayout.removeTextWatcher(this);

            phoneLayout.setText(PhoneUtils.normalizeNumber(phoneLayout.getText()));
            // The cursor moves to the end because replacing the text with its normalized form
            // would otherwise move it.
            phoneLayout.setSelection(phoneLayout.getText().length());

            lastPhone = phoneLayout.getText();

            phoneLayout.addTextWatcher(this);
        }
    }

    /**
     * Builds an https address whose host is "sso." plus the current environment string plus
     * "identity.example", joined with no separator added. The path is appended as already encoded,
     * so it is not escaped again.
     */
    protected Uri buildSsoUri(String path) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https");
        uriBuilder.authority("sso." + Environment2.getCurrent()
                + "identity" + ".example");
        uriBuilder.appendEncodedPath(path);
        return uriBuilder.build();
    }

    protected void openForgotPassword() {
        Uri uri = buildSsoUri(getString(R.string.authui_forgotten_password_path));

        openUri(uri);
    }

    protected void openForgotUsername() {
        Uri uri = buildSsoUri(getString(R.string.authui_forgotten_username_path));
        openUri(uri);
    }

    /**
     * MediaViewer opens the address with the deep green colour resolved from resources.
     */
    protected void openUri(Uri uri) {
        MediaViewer.getInstance().openMedia(getActivity(), uri, getResources().getColor(R.color.uxcore_green_deep));
    }

    /**
     * Resets the buttons and the activity's validation state, then returns to the sign-in
     * fragment. The error message is the response's string resource formatted with the response
     * code as its argument.
     */
    protected void showSignInError(AuthResponse response) {
        GdmAuthUiSignInActivity activity = (GdmAuthUiSignInActivity) getActivity();
        clearPendingState();
        activity.clearValidationState();

        GdmAuthUiSignInActivity.showErrorDialog(activity, getString(R.string.authui_signin_error_title),
                getString(response.getUserMessage(), response.getCode()),
                getString(R.string.authui_signin_error_button), false);
        activity.showSignInFragment();
    }

    /**
     * The two pages are views already in the layout, found by id; instantiateItem neither inflates
     * nor adds them.
     */
    class SignInPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        @Override
        public int getCount() {
            // Fixed at two: username and phone.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Identity check works because instantiateItem returns the page view itself as the
            // key.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int id;

            // Position 1 is the phone page; any other position, including 0, gives the username
            // page.
            switch (position) {
                case 1:
                    id = R.id.sign_in_page_phone;
                    break;
                default:
                    id = R.id.sign_in_page_username;
                    break;
            }

            return container.findViewById(id);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same split as instantiateItem, so each tab label matches its page.
            switch (position) {
                case 1:
                    return getString(R.string.authui_sign_in_tab_phone);
                default:
                    return getString(R.string.authui_sign_in_tab_username);
            }
        }
    }
}
