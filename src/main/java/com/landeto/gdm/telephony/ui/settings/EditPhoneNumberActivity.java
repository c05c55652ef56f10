/*
 * Lets the user view and change the device phone number linked to the selected account. The field
 * is prefilled from AppPreferences and formatted while typing. The Done key, the back button and
 * the up arrow all pass the text to submitNumber, which either finishes without changes, shows an
 * error, or sends the number to PhoneNumberApi. Every finish goes through finishWithMessage with
 * RESULT_OK and a snackbarMessage extra that is null unless the server update failed.
 */
package com.landeto.gdm.telephony.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import networking.request.ResponseListener;
import networking.request.HttpResponse;
import app.util2.StringUtils;
import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.SelectedAccountManager;
import com.landeto.gdm.telephony.core.AnalyticsTracker;
import com.landeto.gdm.telephony.core.AppDBHelper;
import com.landeto.gdm.telephony.core.PhoneNumberApi;
import com.landeto.gdm.telephony.core.AppPreferences;
import app.contacts2.PhoneUtils;
import com.google.android.material.textfield.TextInputLayout;

public class EditPhoneNumberActivity extends androidx.appcompat.app.AppCompatActivity {

	private log.Logger2 logger;
	/**
	 * Screen name used both for the impression and for each tracked action.
	 */
	private final String ANALYTICS_SCREEN = "editnumber";

	EditText numberInput;

	public EditPhoneNumberActivity() {

		logger = log.LoggerFactory.getLogger(EditPhoneNumberActivity.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edit_linked_number);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.device_number_pref_title));
		toolbar.setTitleTextColor(ContextCompat.getColor(this,R.color.uxcore_white));
		setSupportActionBar(toolbar);
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		AnalyticsTracker.getInstance().trackImpression(ANALYTICS_SCREEN);

		numberInput = (EditText) findViewById(R.id.editLinkedNumber_editText);
		// Makes the field's background drawable fully transparent.
		numberInput.getBackground().setAlpha(0);
		numberInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		numberInput.setInputType(InputType.TYPE_CLASS_PHONE);
		numberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				// Only the Done action submits. Returning false leaves the event unconsumed, so
				// the default editor handling still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					submitNumber(textView.getText().toString(), false);
				}
				return false;
			}
		});

		loadCurrentNumber();
	}

	/**
	 * The field is prefilled only when a number is stored. The hint animation is turned off so the
	 * floating hint does not animate when the text is set.
	 */
	public void loadCurrentNumber() {
		String number = AppPreferences.getInstance().getDevicePhoneNumber();

		if (!StringUtils.isNullOrEmpty(number)) {
			TextInputLayout layout = (TextInputLayout) findViewById(R.id.editLinkedNumber_numberInputLayout);
			layout.setHintAnimationEnabled(false);
			numberInput.setText(number);
		}
	}

	@Override
	public void onBackPressed() {
		submitNumber(numberInput.getText().toString(), true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			submitNumber(numberInput.getText().toString(), true);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Checks run in this order: same as the stored number (compared after normalizing), one of the
	 * account's own numbers (compared in US national form), valid, invalid. With isBackPressed the
	 * two rejection cases finish quietly without saving instead of showing an error. Empty input
	 * skips the first check and falls through to the later ones.
	 */
	private void submitNumber(String enteredNumber, boolean isBackPressed) {

		logger.verbose("EditPhoneNumberActivity::onNumberInputDone");

		enteredNumber = PhoneUtils.normalizeNumber(enteredNumber);

		if (!StringUtils.isNullOrEmpty(enteredNumber) && enteredNumber.equals(PhoneUtils.normalizeNumber(AppPreferences.getInstance().getDevicePhoneNumber()))) {
			logger.verbose("not making an API call, normalizedNumber doesn't qualify " + enteredNumber);
			finishWithMessage(null);
		} else if (AppDBHelper.getInstance().getAccountPhoneNumbers().contains(PhoneUtils.toUsNationalNumber(enteredNumber))) {
			AnalyticsTracker.getInstance().trackAction("setPhoneNumber.enteredSmartLineNumber", ANALYTICS_SCREEN);
			logger.verbose("Invalid device number-- entered smartline number");
			if (isBackPressed) {
				finishWithMessage(null);
			} else {
				numberInput.setError(getString(R.string.ActivityNumber_enteredSmartLineNumberError));
			}
		} else if (PhoneUtils.isValidPhone(enteredNumber)) {
			logger.verbose("Valid number, updating");
			saveLinkedNumber(enteredNumber);
		} else {
			AnalyticsTracker.getInstance().trackAction("setPhoneNumber.enteredInvalidNumber", ANALYTICS_SCREEN);
			logger.verbose("Some invalid condition");
			if (isBackPressed) {
				finishWithMessage(null);
			} else {
				numberInput.setError(getString(R.string.ActivityNumber_genericError));
			}
		}
	}

	/**
	 * The preference is written only after the server reports success, so a failed update leaves
	 * the stored number unchanged.
	 */
	private void saveLinkedNumber(String enteredNumber) {
		enteredNumber = PhoneUtils.normalizeNumber(enteredNumber);

		final String normalizedNumber = enteredNumber;

		ResponseListener setCallback = new ResponseListener() {

			@Override
			public void onSuccess(HttpResponse responseData) {
				logger.info("onSuccess setLinkedNumber response: " + responseData.getBody());
				AppPreferences.getInstance().setDevicePhoneNumber(normalizedNumber);

				finishWithMessage(null);
			}

			@Override
			public void onFailure(HttpResponse responseData) {
				logger.error(responseData.getStatusCode() + " " + responseData.getBody());
				finishWithMessage(getString(R.string.set_number_activity_update_failed));
			}
		};

		// Sends the selected account's number along with the new linked number.
		PhoneNumberApi.getInstance().updateLinkedNumber(SelectedAccountManager.getInstance().getSelectedPhoneNumber(), enteredNumber, setCallback);
	}

	private void finishWithMessage(String message) {
		Intent snackbarIntent = new Intent();

		// A null message still adds the extra, with a null value.
		snackbarIntent.putExtra("snackbarMessage", message);

		setResult(RESULT_OK, snackbarIntent);
		finish();
	}
}
