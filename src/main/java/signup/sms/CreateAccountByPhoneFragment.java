/*
 * Runs the phone-number step of account creation. The user types a US number, the screen requests
 * an SMS code for it, and then it reveals a code field whose input goes to SmsCodePresenter for
 * verification. requestSmsToken queues the request, and its listener maps server errors to
 * messages, a sign-in link or the resend link. onSuccess keeps the returned AuthByPhoneResponse in
 * shopperInfo, which submitToken needs for its authUid. The fragment implements SmsCodeView for
 * the presenter and ReadinessCheck so isReady can step back from the code field. onCreateView
 * binds every view field, so it must run before anything else.
 */
package signup.sms;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.landeto.gdm.authui.signin.GdmAuthUiSignInActivity;
import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.TelephonyApp;
import com.landeto.gdm.telephony.core.AnalyticsTracker;
import com.landeto.gdm.telephony.core.NoticeManager;
import com.landeto.gdm.telephony.core.VerificationManager;
import com.landeto.gdm.telephony.ui.widget.EditableTextLayout;
import com.landeto.gdm.uxcore.GdmUXCoreFontButton;
import com.google.gson.JsonSyntaxException;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;
import com.newrelic.agent.android.tracing.TraceMachine;

import app.account.AuthByPhoneResponse;
import app.api.model.ApiErrorResponse;
import app.contacts2.PhoneUtils;
import app.request.AuthenticationRequest;
import app.ui.theme.AppFont;
import app.ui.theme.ReadinessCheck;

import networking.ApiClient;

import log.Logger2;
import log.Logs;

import com.google.gson.Gson;

import networking.request.HttpResponse;
import networking.request.ResponseListener;

import telemetry.Telemetry;

import com.landeto.gdm.authui.signin.GdmAuthUiSignInActivity.LoginMethod;

import app.json2.StatusListener;

@Instrumented
public class CreateAccountByPhoneFragment extends Fragment
        implements ReadinessCheck, SmsCodeView, TraceFieldInterface {
    private static Logger2 logger = Logs.getLogger(CreateAccountByPhoneFragment.class);

    /**
     * Set through _nr_setTrace and passed to TraceMachine when onCreateView starts its traced
     * section.
     */
    public Trace _nr_trace;

    @Override
    public void _nr_setTrace(Trace trace) {
        this._nr_trace = trace;
    }
    private EditableTextLayout phoneContainer;
    private EditableTextLayout tokenContainer;
    private RelativeLayout bottomContainer;
    private GdmUXCoreFontButton submitButton;
    private TextView resendLink;
    /**
     * Holds the last successful code-request response, whose authUid submitToken sends with the
     * code.
     */
    private AuthByPhoneResponse shopperInfo;
    /**
     * Assigned in onCreateView. startResendCountdown posts it on resendLink with a one-minute
     * delay, and onDestroyView removes it.
     */
    private static Runnable resendRunnable;
    /**
     * Attached to this fragment in onCreateView before any listener can submit a code.
     */
    private SmsCodePresenter presenter = new SmsCodePresenter();

    /**
     * Closes the hosting activity and starts sign-in with the typed number. It is reached from the
     * clickable sign-in word in the 400/4041 error message.
     */
    private void finishSignUp() {
        this.getActivity().finish();
        TelephonyApp.startSignIn(phoneContainer.getText());
    }

    /**
     * Only an AppCompatActivity host gets the toolbar installed as its action bar with an up
     * button. With any other host the toolbar keeps its layout defaults.
     */
    private void setupToolbar(View root) {
        if (getActivity() instanceof AppCompatActivity) {
            final AppCompatActivity activity = (AppCompatActivity) this.getActivity();
            Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
            toolbar.setTitle(getString(R.string.title_create_account));
            toolbar.setTitleTextColor(ContextCompat.getColor(getActivity(), R.color.uxcore_white));
            activity.setSupportActionBar(toolbar);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Requests an SMS code for the typed number, converted to E.164 form. isResend is false for
     * the submit button and the keyboard action, and true for the resend link. It decides whether
     * the code field is hidden right away and how the resend link reacts to a failure.
     */
    private void requestSmsToken(final boolean isResend) {
        // Cleared first, so a code typed before this request answers is ignored by submitToken,
        // which returns on a null response.
        shopperInfo = null;
        phoneContainer.setStatus(getString(R.string.message_sending_state));
        NoticeManager.getInstance().dismiss(this.getActivity());

        final String phoneNumber = phoneContainer.getText();
        tokenContainer.setText("");

        // A resend hides the code field and moves focus back to the number until the new code has
        // been sent.
        if(isResend) {
            tokenContainer.setVisibility(View.GONE);
            phoneContainer.requestEditorFocus();
        }


        final AuthenticationRequest req = new AuthenticationRequest(PhoneUtils
                .toE164Number(phoneNumber));

        final ResponseListener resListener = new ResponseListener() {
            public void onFailure(HttpResponse response) {
                // The reply may arrive after the fragment has left its activity. getString would
                // then throw, so the reply is dropped.
                if (!isAdded()) {
                    return;
                }

                logger.warn("failure responseCode: " + response.getStatusCode());
                logger.warn("failure response: " + response.getBody());

                // Removes the sending status set at the start of requestSmsToken.
                phoneContainer.setStatus(null);

                Gson gson = PhoneUtils.gson;
                String body = response.getBody();
                ApiErrorResponse resp = null;
                // A body that is not JSON leaves resp null. The checks below treat that as having
                // no extended status.
                try {
                    resp = (ApiErrorResponse) (!(gson instanceof Gson)
                            ? gson.fromJson(body, ApiErrorResponse.class)
                            : GsonInstrumentation.fromJson(gson, body, ApiErrorResponse.class));
                } catch (JsonSyntaxException ex) {
                    ex.printStackTrace();
                }

                // A 400 with extended status 4041 gets a message whose sign-in word is a link
                // calling finishSignUp. Every other failure gets its message from getErrorMessage.
                if (hasStatusCode(response, 400) && resp != null && resp.extendedStatus == 4041) {
                    String signInTxt = getString(R.string.sign_in);
                    String signInMsg = String
                            .format(getString(R.string.error_code_400_4041), signInTxt);
                    SpannableString ss = new SpannableString(signInMsg);
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            finishSignUp();
                        }

                    };
                    // The span covers the first occurrence of the sign-in word in the formatted
                    // message. For example, a word starting at index 30 with length 7 spans 30 to
                    // 37, end exclusive.
                    int start = signInMsg.indexOf(signInTxt);
                    int end = start + signInTxt.length();
                    ss.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    phoneContainer.setError(ss);
                } else {
                    phoneContainer.setError(getErrorMessage(response));
                }

                // Hidden for the failures shouldHideResendLink lists. Otherwise the link is shown
                // after a first request, but after a resend only for a 400 with extended status
                // 1000. For example, a resend answered with 403 hides it, while a first request
                // answered with 500 shows it.
                if(shouldHideResendLink(response, resp)) {
                    resendLink.setVisibility(View.GONE);
                } else if(!isResend) {
                    showResendLink2();
                } else {
                    if(hasStatusCode(response, 400) && resp != null && resp.extendedStatus == 1000) {
                        showResendLink2();
                    }
                }
            }

            // True for a 400 with extended status 1001, 4010, 4040 or 4041, and for status -1 or
            // 403.
            // resp is the response's body as parsed by onFailure (null when it is not an error).
            private boolean shouldHideResendLink(HttpResponse response, ApiErrorResponse resp) {
                // A 400 whose body did not parse keeps the link. A 400 with an extended status
                // outside the switch falls through to false.
                if(hasStatusCode(response, 400)) {
                    if (resp == null) {
                        return false;
                    }
                    switch(resp.extendedStatus){
                        case 1001:
                        case 4010:
                        case 4040:
                        case 4041:
                            return true;
                    }
                } else if(response.getStatusCode() == -1
                      || hasStatusCode(response, 403)) {
                    return true;
                }

                return false;
            }

            // A null response never matches any status.
            private boolean hasStatusCode(HttpResponse response, int statusCode) {
                return response != null && response.getStatusCode() == statusCode;
            }

            @Override
            public void onSuccess(HttpResponse response) {
                if (!isAdded()) {
                    return;
                }

                Telemetry.getInstance().trackEventWithSubtype("accountCreation", "EnterNumber");
                Gson gson = PhoneUtils.gson;
                String body = response.getBody();
                shopperInfo = (AuthByPhoneResponse) (!(gson instanceof Gson)
                        ? gson.fromJson(body, AuthByPhoneResponse.class)
                        : GsonInstrumentation.fromJson(gson, body, AuthByPhoneResponse.class));

                // Only a parsed response carrying an authUid moves to the code step. The submit
                // area is hidden, and the code field is shown and focused.
                if (null != shopperInfo) {
                    if (null != shopperInfo.getAuthUid()) {

                        bottomContainer.setVisibility(View.GONE);

                        phoneContainer.clearEditorFocus();
                        tokenContainer.setVisibility(View.VISIBLE);
                        tokenContainer.requestEditorFocus();

                        // After a resend the link stays in the countdown state its click started.
                        // Only a first request shows it immediately.
                        if (!isResend) {
                            showResendLink2();
                        }
                    }
                }

                phoneContainer.setStatus(null);
                AnalyticsTracker.getInstance().trackAction("SMSAuth", "enterMobileNum");
            }
        };

        // The queue key joins a fixed prefix with the raw typed number, not the E.164 form sent in
        // the request.
        ApiClient.getInstance().enqueue("get-sms-token" + phoneNumber, req, resListener);
    }

    /**
     * Turns the resend link into plain, unclickable text and posts resendRunnable, which restores
     * the clickable link after 60 000 ms. The resend click calls it right after
     * requestSmsToken(true).
     */
    private void startResendCountdown() {
        bottomContainer.setVisibility(View.GONE);

        int flags = resendLink.getPaintFlags();
        flags &= ~Paint.UNDERLINE_TEXT_FLAG;
        resendLink.setPaintFlags(flags);
        resendLink.setClickable(false);
        resendLink.setOnClickListener(null);
        resendLink.setText(getString(R.string.sms_code_sent_txt));
        // Posting on the view lets onDestroyView cancel the pending callback through the same
        // view.
        resendLink.postDelayed(resendRunnable, 60 * 1000);
    }

    /**
     * A number that is not a US number shows the 400/4010 message without sending anything. A
     * valid number disables the submit button until the number is edited again or isReady returns
     * to the phone step.
     */
    private void onSubmitClicked() {

        phoneContainer.clearError();

        if (isPhoneValid()) {
            submitButton.setEnabled(false);
            requestSmsToken(false);
        } else {
            phoneContainer.setError(getString(R.string.error_code_400_4010));
        }
    }

    private boolean isPhoneValid() {
        return PhoneUtils.isUsNumber(phoneContainer.getText());
    }

    /**
     * Starts from the 400/1000 string. For status 400 or 403 with a parsable body, it looks up a
     * string resource named error_code_<status>_<extendedStatus>. For example, status 403 with
     * extendedStatus 2002 looks up error_code_403_2002. getIdentifier returns 0 when no such
     * resource exists, so the default stays.
     */
    private String getErrorMessage(HttpResponse response) {
        String errorMessage = this.getString(R.string.error_code_400_1000);
        if (response.getStatusCode() == 400
            || response.getStatusCode() == 403) {

            try {
                Gson gson = PhoneUtils.gson;
                String body = response.getBody();
                ApiErrorResponse err = (ApiErrorResponse) (!(gson instanceof Gson)
                        ? gson.fromJson(body, ApiErrorResponse.class)
                        : GsonInstrumentation.fromJson(gson, body, ApiErrorResponse.class));
                // An empty body parses to null, so the default message is returned.
                if (err == null) {
                    return errorMessage;
                }

                String key =
                        "error_code_" + response.getStatusCode() + "_" + err.extendedStatus;
                int errorId = getResources()
                        .getIdentifier(key, "string", getActivity().getPackageName());

                if (0 < errorId) {
                    errorMessage = getString(errorId);
                }
            } catch (JsonSyntaxException ex) {
                ex.printStackTrace();
            }
        }

        return errorMessage;
    }

    /**
     * Shows the resend link as underlined, clickable text, and a click asks for a new code and
     * starts the countdown. It is called after a first request, on failures that allow resending,
     * and by resendRunnable when the countdown ends.
     */
    private void showResendLink2() {
        bottomContainer.setVisibility(View.GONE);
        resendLink.setVisibility(View.VISIBLE);
        int flags = resendLink.getPaintFlags();
        flags |= Paint.UNDERLINE_TEXT_FLAG;
        resendLink.setPaintFlags(flags);
        resendLink.setClickable(true);
        resendLink.setText(getString(R.string.sms_resend_code_txt));
        resendLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSmsToken(true);
                startResendCountdown();
            }
        });
    }

    /**
     * Called by the presenter when verification fails. It puts the message on the code field and
     * re-enables that field for another try.
     */
    @Override
    public void showError(HttpResponse response) {
        tokenContainer.setError(getErrorMessage(response));
        tokenContainer.setStatus(null);
        tokenContainer.setEnabled(true);
        resendLink.setVisibility(View.VISIBLE);
    }

    @Override
    public void enableInput() {
        tokenContainer.setStatus(null);
        tokenContainer.setEnabled(true);
    }

    @Override
    public void onTokenConfirmed() {
        tokenContainer.clearEditorFocus();
        tokenContainer.setStatus(getString(R.string.token_status_confirmed));
    }

    @Override
    public void dismissNotice() {
        NoticeManager.getInstance().dismiss(getActivity());
    }

    /**
     * When the code field is visible, it steps back to the phone step: submit area and button
     * restored, resend link hidden, and it returns true. On the phone step it only dismisses any
     * notice and returns false.
     */
    @Override
    public boolean isReady() {
        if (tokenContainer.getVisibility() == View.VISIBLE) {
            tokenContainer.setVisibility(View.GONE);
            phoneContainer.requestEditorFocus();
            bottomContainer.setVisibility(View.VISIBLE);
            submitButton.setEnabled(true);
            submitButton.requestLayout();
            resendLink.setVisibility(View.GONE);
            return true;
        }

        NoticeManager.getInstance().dismiss(getActivity());
        return false;
    }

    @Override
    public void hideResendLink() {
        resendLink.setVisibility(View.GONE);
    }

    /**
     * Called by the presenter after the token is saved. After one second it notifies the
     * application unless isOnSuccessJustFinish is true, records the login, and finishes the
     * activity when isFinishOnSuccess is set.
     */
    @Override
    public void finish() {
        // Captured before the delay, because getActivity returns null once the fragment is
        // detached. The null check covers a fragment that had no activity when finish ran.
        final GdmAuthUiSignInActivity activity = (GdmAuthUiSignInActivity)getActivity();
        new android.os.Handler().postDelayed(new Runnable() {
            public void run() {
                if (activity == null) {
                    return;
                }
                if (!activity.isOnSuccessJustFinish()) {
                    ((StatusListener) activity.getApplication()).onStateChanged(true, true);
                }

                activity.trackLoginSuccess(LoginMethod.REGULAR);
                if (GdmAuthUiSignInActivity.isFinishOnSuccess()) {
                    activity.finish();
                }
            }
        }, 1000);
    }

    @Override
    public void showResendLink() {
        resendLink.setVisibility(View.VISIBLE);
    }

    /**
     * Disables the code field while the verify request is in flight. enableInput or showError turn
     * it back on.
     */
    @Override
    public void showValidating() {
        tokenContainer.setEnabled(false);
        tokenContainer.setStatus(getString(R.string.validating_token_status));
    }

    /**
     * Binds every view field, configures both input fields and their listeners, and creates
     * resendRunnable. The other methods depend on these fields, so none may run before this one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the _nr_trace field is absent at runtime, the NoSuchFieldError fallback starts the
        // trace with no parent.
        try {
            TraceMachine.enterMethod(this._nr_trace, "CreateShopperByPhoneFragment#onCreateView", null);
        } catch (NoSuchFieldError e) {
            TraceMachine.enterMethod(null, "CreateShopperByPhoneFragment#onCreateView", null);
        }

        // Attached before the layout is built, so the presenter has its view before any listener
        // can call submitToken.
        presenter.attach(this);

        View root =  inflater.inflate(R.layout.fragment_create_account_by_sms, container, false);

        setupToolbar(root);

        phoneContainer = (EditableTextLayout) root.findViewById(R.id.phone_container);

        tokenContainer = (EditableTextLayout) root.findViewById(R.id.token_container);

        bottomContainer = (RelativeLayout) root.findViewById(R.id.bottom_container);

        submitButton = (GdmUXCoreFontButton) root.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitClicked();
            }
        });
        submitButton.setFont(AppFont.BOING_BLACK);

        phoneContainer.configureWithTextSize(
                this.getString(R.string.abp_your_mobile_number),
                null,
                R.dimen.mobile_sign_up_editable_text_size,
                null,
                this.getString(R.string.editText_phone_desc),
                InputType.TYPE_CLASS_PHONE,
                6);

        tokenContainer.configureWithTextSize(this.getString(R.string.abp_confirmation_code),
                null,
                R.dimen.mobile_sign_up_editable_text_size,
                null,
                getString(R.string.edit_token_desc),
                InputType.TYPE_CLASS_NUMBER,
                6);

        // The phone watcher reformats the number and resets to the phone step on each edit. The
        // token watcher submits as soon as the code is accepted.
        phoneContainer.addTextWatcher(new PhoneTextWatcher());
        tokenContainer.addTextWatcher(new TokenTextWatcher());

        //On Enter on the phone View -> fire the Request for Token (via SMS)
        phoneContainer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isAdded() && (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE)) {
                    onSubmitClicked();
                    return true;
                }

                return false;
            }
        });

        //On Enter on the token View -> fire the call Token Confirm request
        tokenContainer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isAdded() && (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE)) {

                    String token = tokenContainer.getText();
                    String phoneNumber = phoneContainer.getText();

                    // Enter submits even a code VerificationManager would reject. The presenter
                    // still skips an empty code or a null shopperInfo.
                    presenter.submitToken(shopperInfo, token, phoneNumber);
                    return true;
                }

                return false;
            }
        });

        resendLink = (TextView) root.findViewById(R.id.resend_sms_link);
        resendRunnable = new Runnable() {
            @Override
            public void run() {
                showResendLink2();
            }
        };

        AnalyticsTracker.getInstance().trackImpression("SMSAuth");

        TraceMachine.exitMethod();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the pending countdown stops showResendLink2 from touching views after they are
        // destroyed.
        resendLink.removeCallbacks(resendRunnable);
    }

    @Override
    public boolean isActive() {
        // The presenter updates the views only while this returns true, that is, while the
        // fragment is added to an activity.
        return isAdded();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Any edit of the number returns to the phone step. The submit area and button come back, and
     * the code field and resend link are hidden until a new code is requested.
     */
    private class PhoneTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            if (bottomContainer.getVisibility() == View.GONE)
                bottomContainer.setVisibility(View.VISIBLE);

            if (!submitButton.isEnabled())
                submitButton.setEnabled(true);

            tokenContainer.setVisibility(View.GONE);
            resendLink.setVisibility(View.GONE);

            // Detach while reformatting so the watcher does not fire on its own change
            phoneContainer.removeTextWatcher(this);
            phoneContainer.setText(PhoneUtils
                    .normalizeNumber(phoneContainer.getText()));
            // Moves the caret to the end, so typing continues after the reformatted number.
            phoneContainer.setSelection(phoneContainer.getText().length());
            phoneContainer.addTextWatcher(this);
        }
    }

    /**
     * Submits automatically once VerificationManager accepts the typed code. Each later edit that
     * still passes submits again.
     */
    private class TokenTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {

            if (VerificationManager.getInstance().isCodeValid(s.toString())) {

                String token = tokenContainer.getText();
                String phoneNumber = phoneContainer.getText();

                presenter.submitToken(shopperInfo, token, phoneNumber);
            }
        }
    }
}
