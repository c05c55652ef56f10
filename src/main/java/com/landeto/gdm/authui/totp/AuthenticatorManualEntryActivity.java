/*
 * Lets a signed-in user type an authenticator secret by hand instead of scanning it. Input is
 * forced to capitals as it is typed and upper-cased again on submit, and isValidCode decides
 * whether it is accepted. An accepted secret is saved through TotpSecretStore together with values
 * from the current session, and TotpDisplayActivity is then opened. A rejected one shows the error
 * text and an alert border on the field.
 */
package com.landeto.gdm.authui.totp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import auth.sso2.UserProfile;
import com.landeto.gdm.auth.persistence.AccountStore;
import com.landeto.gdm.auth.persistence.TotpSecretStore;
import com.landeto.gdm.resources.R;
import app.ui.theme.AppFont;
import com.landeto.gdm.uxcore.GdmUXCoreFontButton;
import com.landeto.gdm.uxcore.GdmUXCoreFontTextView;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import java.util.Locale;

@Instrumented
public class AuthenticatorManualEntryActivity extends AppCompatActivity {

    private EditText codeInput;
    /**
     * Required length of a typed secret; isValidCode rejects any input of another length.
     */
    private static int secretLength = 16;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authenticator_manual_input);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        myToolbar.setTitle(getString(R.string.authui_authenticator_title_text));
        setSupportActionBar(myToolbar);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true);


        GdmUXCoreFontButton submitButton = (GdmUXCoreFontButton) findViewById(R.id.authenticator_manual_entry_submit_button);
        final GdmUXCoreFontTextView infoText = (GdmUXCoreFontTextView) findViewById(R.id.authenticator_manual_entry_info_text);
        final TextView errorText = (TextView) findViewById(R.id.authenticator_manual_entry_error_text);
        codeInput = (EditText) findViewById(R.id.authenticator_manual_entry_editText);

        // AllCaps upper-cases characters as they are entered, so the field shows the same text
        // that will be validated.
        codeInput.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

        // set Font
        submitButton.setFont(AppFont.BOING_BLACK);
        infoText.setFont(AppFont.BOING_BLACK);

        final Activity parentActivity = this;
        View.OnClickListener listener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Upper-cases again with the default locale before validating, so lower-case
                // letters never reach isValidCode.
                String input = codeInput.getText().toString().toUpperCase(Locale.getDefault());
                if (isValidCode(input)) {
                    // On success, the error text and the alert border left by an earlier failed
                    // attempt are cleared.
                    errorText.setVisibility(View.GONE);
                    codeInput.setBackground(ContextCompat.getDrawable(AuthenticatorManualEntryActivity.this, R.drawable.edit_text_border));
                    // Needs a current session, because getCurrentSession() is dereferenced without
                    // a null check. The secret is stored under the shopper id, together with the
                    // profile's first name, last name and user name.
                    String shopperId = AccountStore.getInstance().getCurrentSession().getToken().getShopperId();
                    UserProfile settings = AccountStore.getInstance().getCurrentSession().getInfo();
                    String ssoId = settings.getFirstName();
                    String ssoKey = settings.getLastName();
                    String realm = settings.getUserName();
                    TotpSecretStore.getInstance().save(shopperId, ssoId, ssoKey, realm, input);

                    // This screen is not finished here, so going back from the display screen
                    // returns to it.
                    Intent intent = new Intent(AuthenticatorManualEntryActivity.this, TotpDisplayActivity.class);
                    startActivity(intent);
                } else {
                    errorText.setVisibility(View.VISIBLE);
                    codeInput.setBackground(ContextCompat.getDrawable(parentActivity, R.drawable.edit_text_border_alert));
                }
            }
        };

        if (!(submitButton instanceof View)) {
            submitButton.setOnClickListener(listener);
        } else {
            ViewInstrumentation.setOnClickListener((View) submitButton, listener);
        }
    }

    /**
     * The toolbar's up arrow (android.R.id.home) closes the screen, and the event is still passed
     * on to super.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A code of exactly 16 letters or digits, where the digits 0, 1, 8 and 9 are not allowed
     * @return True if the code is valid
     */
    boolean isValidCode(String inputCode) {
        // Length is checked first, so a 15-character code fails here without any of its characters
        // being scanned.
        if (inputCode.length() != secretLength) {
            return false;
        }

        char[] chars = inputCode.toCharArray();
        for (char c : chars) {
            // Character.isLetterOrDigit also accepts non-ASCII letters and digits, so only spaces,
            // punctuation and symbols fail this check.
            if (!Character.isLetterOrDigit(c)) {
                return false;
            }
            // Example: "ABCDEFGH23456723" passes, while "ABCDEFGH23456780" fails on its '8' before
            // the '0' is reached.
            if (c == '0' || c == '1' || c == '8' || c == '9') {
                return false;
            }
        }

        return true;
    }
}
