/*
 * Runs the onboarding step where the user enters this device's phone number and links it to the
 * selected account. onCreate binds the views and prefills the field. The prefill comes from saved
 * preferences or the telephony number once READ_PHONE_STATE is held, and also from the server's
 * linked number when auto-linking is off. The continue button checks the entry and sends it
 * through PhoneNumberApi. On success the number is saved and onboarding continues; on failure the
 * button is restored and an error is shown. An error is a message plus an alert border, and any
 * edit clears it.
 */
package com.landeto.gdm.telephony.ui.setup;

import android.Manifest;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.AnalyticsTracker;
import com.landeto.gdm.telephony.core.AppDBHelper;
import com.landeto.gdm.telephony.core.AppPreferences;
import com.landeto.gdm.telephony.core.FeatureFlags;
import com.landeto.gdm.telephony.core.PermissionManager;
import com.landeto.gdm.telephony.core.PhoneNumberApi;
import com.landeto.gdm.telephony.core.SelectedAccountManager;
import com.landeto.gdm.telephony.core.TelephonyHelper;
import com.landeto.gdm.uxcore.GdmUXCoreFontButton;
import com.landeto.gdm.uxcore.GdmUXCoreFontTextView;

import log.Logger2;
import log.Logs;

import app.api.model.ApiErrorResponse;
import app.api.model.PhoneNumberBody;

import networking.request.HttpResponse;
import networking.request.ResponseListener;

import onboarding.BaseActivity;

import app.contacts2.PhoneUtils;

import setupflow.SetNumberPresenter;
import setupflow.SetNumberPresenterImpl;
import setupflow.SetNumberView;

import telemetry.Telemetry;

import app.ui.theme.AppFont;

import app.util2.StringUtils;

public class SetNumberActivity extends BaseActivity implements SetNumberView {
    private Logger2 logger = Logs.getLogger(SetNumberActivity.class);
    private SetNumberPresenter presenter = new SetNumberPresenterImpl();

    private EditText phoneField;
    private Button clearButton;
    private GdmUXCoreFontButton continueButton;
    private TextView resultText;
    private GdmUXCoreFontTextView explanationText;

    private View.OnClickListener createApplyClickListener() {
        return new View.OnClickListener() {
            public void onClick(final View v) {
                logger.info("applyButton::onClick");
                Telemetry.getInstance().trackEventWithSubtype("linkYourNumber", "Click");
                // Reduced to dialable digits so it can be compared with the stored account
                // numbers.
                String deviceNumber = PhoneUtils.toDialableDigits(phoneField.getText().toString());

                // Rejects an entry equal to one of the app's own account numbers. This check comes
                // before the format check.
                if (AppDBHelper.getInstance().getAccountPhoneNumbers().contains(deviceNumber)) {
                    AnalyticsTracker.getInstance().trackAction("setPhoneNumber.enteredSmartLineNumber", "onboarding");
                    logger.info("Invalid device number");
                    showError(getString(R.string.ActivityNumber_enteredSmartLineNumberError));
                    return;

                } else if (PhoneUtils.isUsNumber(phoneField.getText().toString())) {
                    logger.info("Valid number, updating");
                    // v is the continue button. It stays disabled and dimmed until submitNumber's
                    // failure callback restores it; on success it stays disabled while onboarding
                    // moves on.
                    v.setEnabled(false);
                    v.setAlpha(0.3f);
                    continueButton.setText(getString(R.string.ActivityNumber_applyButtonProgress));

                    submitNumber();
                }
                else {
                    AnalyticsTracker.getInstance().trackAction("setPhoneNumber.enteredInvalidNumber", "onboarding");
                    logger.info("Some invalid condition");
                    showError(getString(R.string.ActivityNumber_genericError));
                    return;
                }
            }
        };
    }

    private void loadSavedNumber() {
        String number = AppPreferences.getInstance().getDevicePhoneNumber();

        // When nothing is saved, falls back to the number reported by the telephony layer. This
        // path runs only once READ_PHONE_STATE is held.
        if(StringUtils.isNullOrEmpty(number)){
            number = TelephonyHelper.getInstance().getPhoneNumber();
        }

        phoneField.setText(PhoneUtils.extractUsNumber(number));
        moveCursorToEnd();
    }

    private void clearError() {
        resultText.setVisibility(View.GONE);
        // Restores the normal border that showError replaced with the alert one.
        phoneField.setBackground(ContextCompat.getDrawable(this, R.drawable.edit_text_border));
    }

    private void fetchLinkedNumber() {
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onFailure(HttpResponse response) {
                logger.error(response.getStatusCode() + " " + response.getBody());
            }

            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    // A malformed body or missing field lands in the catch and is ignored, leaving
                    // the field unchanged.
                    String linkNumber = PhoneUtils.gson.fromJson(response.getBody(), PhoneNumberBody.class).phoneNumber;
                    // Fills only an empty field, so a number loaded from preferences or typed
                    // before the response arrived is kept.
                    if (phoneField.length() == 0 && !StringUtils.isNullOrEmpty(linkNumber)) {
                        phoneField.setText(PhoneUtils.formatUsNumber(linkNumber));
                        moveCursorToEnd();
                    }
                } catch (Exception ex) {
                }
            }
        };
        // The linked number is looked up by the selected account's phone number.
        PhoneNumberApi.getInstance().requestLinkedNumber(
                SelectedAccountManager.getInstance().getSelectedPhoneNumber(), listener);
    }

    private TextWatcher createPhoneTextWatcher() {
        return new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Any edit clears a shown error and shows the clear button only while text
                // remains.
                clearError();
                setClearVisible(phoneField.getText().length() > 0);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        };
    }

    private View.OnClickListener createClearClickListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                // Setting the empty text fires the text watchers, which clear any error; the clear
                // button is also hidden explicitly.
                phoneField.setText("");
                phoneField.requestFocus();
                setClearVisible(false);

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Focus is requested first so the soft keyboard has a field to attach to.
                imm.showSoftInput(phoneField, InputMethodManager.SHOW_IMPLICIT);
            }
        };
    }

    private void submitNumber() {
        // The digits are recomputed from the field here rather than passed in from the click
        // listener.
        final String number = PhoneUtils.toDialableDigits(phoneField.getText().toString());
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onFailure(HttpResponse response) {
                continueButton.setEnabled(true);
                continueButton.setAlpha(1);
                continueButton.setText(getString(R.string.ActivityNumber_applyButton));
                logger.error(response.getStatusCode() + " " + response.getBody());
                // Clearing the saved number makes loadSavedNumber fall back to the telephony
                // number next time instead of the number that failed to link.
                AppPreferences.getInstance().clearDevicePhoneNumber();
                showError(getString(R.string.linked_phone_number_failed));
                Toast.makeText(getApplicationContext(), getString(R.string.set_number_activity_update_failed), Toast.LENGTH_SHORT).show();

                // The parsed error's extendedStatus is sent as the telemetry data string.
                ApiErrorResponse err = ApiErrorResponse.fromResponse(response, "error");
                Telemetry.getInstance().trackEventWithData("linkYourNumber", "Failure", String.valueOf(err.extendedStatus));
                AnalyticsTracker.getInstance().trackAction("linkYourNumber", "Failure");
            }

            @Override
            public void onSuccess(HttpResponse response) {
                // Saved only after the server accepts it; loadSavedNumber reads this value first
                // on later visits.
                AppPreferences.getInstance().setDevicePhoneNumber(number);
                clearError();
                onNumberLinked();
                Telemetry.getInstance().trackEventWithSubtype("linkYourNumber", "Success");
                AnalyticsTracker.getInstance().trackAction("linkYourNumber", "Success");
            }
        };

        // The default account is selected first, so the link is made against that account's number
        // and not whatever account was selected before.
        SelectedAccountManager.getInstance().selectDefaultAccount();
        PhoneNumberApi.getInstance().updateLinkedNumber(SelectedAccountManager.getInstance().getSelectedAccount().getPhoneNumber(), number, listener);
    }

    private void applyFonts() {
        explanationText.setFont(AppFont.BOING_BLACK);
        continueButton.setFont(AppFont.BOING_BLACK);
    }

    private void moveCursorToEnd() {
        // Posted so the selection runs after the current setText has been handled, including any
        // reformatting by the text watchers. The cursor then lands after the last character.
        phoneField.post(new Runnable() {
            @Override
            public void run() {
                phoneField.setSelection(phoneField.length());
            }
        });
    }

    private void setClearVisible(boolean visible) {
        // INVISIBLE keeps the button's space, so the field's layout does not shift as the button
        // appears and disappears.
        clearButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void showError(String message) {
        resultText.setText(message);
        resultText.setVisibility(View.VISIBLE);

        phoneField.setBackground(ContextCompat.getDrawable(this, R.drawable.edit_text_border_alert));
    }

    /**
     * Hook that runs after a successful link; it logs the continue action and then moves
     * onboarding forward.
     */
    protected void onNumberLinked() {
        AnalyticsTracker.getInstance().trackAction("setPhoneNumber.continue", "onboarding");
        continueOnboarding();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter.attach(this);

        setContentView(R.layout.activity_set_number);

        phoneField = (EditText) findViewById(R.id.phoneActivity_phoneField);
        clearButton = (Button) findViewById(R.id.phoneActivity_clear);

        resultText = (TextView) findViewById(R.id.phoneActivity_resultText);
        explanationText = (GdmUXCoreFontTextView) findViewById(R.id.phoneActivity_explanation);

        continueButton = (GdmUXCoreFontButton) findViewById(R.id.continue_button);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.ActivitySetNumber_title));
        setSupportActionBar(toolbar);

        // The server's linked number is fetched only when auto-linking is off.
        if (!FeatureFlags.getInstance().getAutoLinkPhoneNumberEnabled()) {
            fetchLinkedNumber();
        }
        applyFonts();

        // Without READ_PHONE_STATE, the prefill waits for onRequestPermissionsResult, because
        // loadSavedNumber may read the telephony number.
        if (!PermissionManager.getInstance().hasReadPhoneStatePermission()) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_PHONE_STATE }, 100);
        } else {
            loadSavedNumber();
        }

        // The watchers are added after the first loadSavedNumber above, so that initial prefill
        // does not pass through them. A later prefill from the permission callback or the
        // linked-number response does pass through them.
        phoneField.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        phoneField.addTextChangedListener(createPhoneTextWatcher());
        phoneField.setInputType(InputType.TYPE_CLASS_PHONE);

        clearButton.getBackground().setColorFilter(ContextCompat.getColor(this,R.color.uxcore_gray_light), PorterDuff.Mode.SRC_IN);
        clearButton.setOnClickListener(createClearClickListener());

        continueButton.setText(getString(R.string.ActivityNumber_applyButton));
        continueButton.setOnClickListener(createApplyClickListener());

        // Keeps the soft keyboard hidden when the screen opens; it appears when the user taps the
        // field or uses the clear button.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Telemetry.getInstance().trackEvent("linkYourNumber");
        AnalyticsTracker.getInstance().trackAction("linkYourNumber");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // -1 is PackageManager.PERMISSION_DENIED, so the saved number is loaded only when
        // READ_PHONE_STATE was granted for request 100. On denial the field is left for manual
        // entry or for the linked-number fetch.
        if (grantResults != null && grantResults.length > 0 && grantResults[0] != -1 && requestCode == 100) {
            loadSavedNumber();
        }
    }
}
