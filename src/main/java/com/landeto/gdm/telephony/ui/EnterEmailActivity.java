/*
 * This screen collects an email address during account creation and submits it as an update for
 * the current shopper. Both the next button and the keyboard's Done or Send key call submitEmail.
 * submitEmail checks the format and finds a shopper id, first from the auth session token and
 * otherwise from the stored auth-by-phone data. It then locks the button, shows progress and sends
 * an authenticated update-email request. On success the email is saved to AppPreferences, result
 * 2000 is set and finishStep runs; on failure the button comes back and an error shows under the
 * field.
 */
package com.landeto.gdm.telephony.ui;

import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.landeto.gdm.auth.persistence.AccountStore;
import com.landeto.gdm.auth.persistence.AuthSession;
import com.landeto.gdm.gdnetworking.SsoRequestHelper;
import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.AppPreferences;
import com.landeto.gdm.telephony.ui.widget.EditableTextLayout;
import com.landeto.gdm.uxcore.GdmUXCoreFontButton;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import app.account.AuthByPhoneResponse;
import app.account.StringPayload;
import log.Logger2;
import log.Logs;
import com.google.gson.Gson;
import networking.request.HttpResponse;
import networking.request.ResponseListener;
import onboarding.BaseActivity;
import app.contacts2.PhoneUtils;
import app.request.ShopperRequest;
import telemetry.Telemetry;
import app.ui.theme.AppFont;
import app.util2.StringUtils;

public class EnterEmailActivity extends BaseActivity implements EmailView {

    private static Logger2 logger = Logs.getLogger(EnterEmailActivity.class);

    /**
     * It is created and attached to this view at the end of onCreate, after all the listeners are
     * in place.
     */
    private EmailPresenter presenter;

    private EditableTextLayout emailContainer;
    private GdmUXCoreFontButton nextButton;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_email);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_create_account));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.uxcore_white));
        setSupportActionBar(toolbar);
        emailContainer = (EditableTextLayout) findViewById(R.id.email_container);
        nextButton = (GdmUXCoreFontButton) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitEmail();
            }
        });
        nextButton.setFont(AppFont.BOING_BLACK);
        progressBar = (ProgressBar) findViewById(R.id.submit_progress);
        // The field is prefilled with the email saved in AppPreferences, which the success path
        // writes, so it shows the last address the server accepted. IME_ACTION_DONE makes the
        // keyboard's action key report Done, which the listener below handles.
        emailContainer.configureWithTextSize(getString(R.string.abp_your_email), AppPreferences.getInstance().getShopperEmail(), R.dimen.mobile_sign_up_editable_text_size, null, getString(R.string.editText_email_desc),
                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                EditorInfo.IME_ACTION_DONE);
        emailContainer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // While a request is running the button is disabled, so the key press is consumed
                // without a second submission.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE) {
                    if (nextButton.isEnabled()) {
                        submitEmail();
                    }
                    return true; // consume.
                }
                return false; // pass on to other listeners.
            }
        });
        presenter = new EmailPresenter();
        presenter.attach(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home arrow acts the same as the system back action.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void submitEmail() {
        // Clearing the old error first means the only message left is the one this attempt sets,
        // or none if the request goes out.
        emailContainer.clearError();
        boolean formIsValid = isEmailValid();

        // enterEmail is tracked on every attempt, valid or not, while validEmail is tracked only
        // after the server accepts.
        Telemetry.getInstance().trackEventWithSubtype("accountCreation", "enterEmail");

        if (formIsValid) {
            final String email = emailContainer.getText();
            final AuthSession currentSession = AccountStore.getInstance().getCurrentSession();
            final AuthByPhoneResponse authByPhoneData = AppPreferences.getInstance().getAuthByPhoneData();
            // A null session, a null token, or a null or empty shopper id all give null here.
            final String currentShopperId = (currentSession == null
                    || currentSession.getToken() == null
                    || StringUtils.isNullOrEmpty(currentSession.getToken().getShopperId())) ? null : currentSession.getToken().getShopperId();

            //make sure we have a valid shopper id before continuing
            final String shopperId = !StringUtils.isNullOrEmpty(currentShopperId) ?
                    currentShopperId : ((authByPhoneData != null && !StringUtils.isNullOrEmpty(authByPhoneData.getShopperId())) ?
                    authByPhoneData.getShopperId() : null);

            if(!StringUtils.isNullOrEmpty(shopperId)) {
                // The button is blanked and disabled while the request runs. The keyboard action
                // does not call submitEmail while the button is disabled.
                nextButton.setText("");
                nextButton.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);

                ShopperRequest shopperRequest = new ShopperRequest(email, shopperId);

                final ResponseListener listener = new ResponseListener() {
                    @Override
                    public void onSuccess(HttpResponse httpResponse) {
                        Telemetry.getInstance().trackEventWithSubtype("accountCreation", "validEmail");
                        logger.debug("token success " + httpResponse.getBody());
                        Gson gson = PhoneUtils.gson;
                        String body = httpResponse.getBody();
                        // The parsed payload is only logged, so the success path doesn't depend on
                        // its contents.
                        StringPayload response = (StringPayload) (!(gson instanceof Gson)
                                ? gson.fromJson(body, StringPayload.class)
                                : GsonInstrumentation.fromJson(gson, body, StringPayload.class));
                        logger.debug("token shopper ID: " + (response != null ? response.value : null));
                        emailContainer.clearEditorFocus();
                        AppPreferences.getInstance().setShopperEmail(email);
                        // Result code 2000 is set before finishStep runs.
                        setResult(2000);
                        finishStep();
                    }

                    @Override
                    public void onFailure(HttpResponse response) {
                        // This undoes the changes made at submit so the user can try again.
                        nextButton.setText(R.string.text_next_email);
                        nextButton.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                        logger.warn("token failure " + response.getBody());
                        String errorMessage = getString(R.string.defaultErrorMessage);
                        // HTTP 429 (Too Many Requests) gets its own message, and every other
                        // status gets the default one.
                        if (response.getStatusCode() == 429) {
                            errorMessage = getString(R.string.error_code_429);
                        }
                        emailContainer.setError(errorMessage);
                        emailContainer.setStatus(null);
                        emailContainer.setEnabled(true);
                    }
                };
                // The request goes out with the application context. The anonymous listener holds
                // this activity's views and updates them when the response arrives.
                SsoRequestHelper.sendAuthenticated(getApplicationContext(), "update-email", shopperRequest, listener);
            } else {
                logger.error("Shopper ID was missing or invalid, could not update email address.");
                emailContainer.setError(getString(R.string.defaultErrorMessage));
            }
        } else {
            emailContainer.setError(getString(R.string.error_code_email));
        }
    }
    
    private boolean isEmailValid() {
        String email = emailContainer.getText();
        return !StringUtils.isNullOrEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
