/*
 * Starts authenticator setup. If the signed-in user already has a stored secret, it goes straight
 * to TotpDisplayActivity; otherwise it offers scanning a QR code with ZXing or typing the secret
 * by hand. Scanning first asks for the camera permission: a grant starts the scan, and a denial
 * falls back to AuthenticatorManualEntryActivity. The scan result arrives in onActivityResult.
 * There, parseOtpAuthUri extracts the account name and secret, and saveAccount stores them with
 * details from the current session before the display screen opens.
 */
package com.landeto.gdm.authui.totp;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import auth.sso2.UserProfile;
import com.landeto.gdm.auth.persistence.AccountStore;
import com.landeto.gdm.auth.persistence.AuthSession;
import com.landeto.gdm.auth.persistence.TotpSecretStore;
import com.landeto.gdm.resources.R;
import app.ui.theme.AppFont;
import com.landeto.gdm.uxcore.GdmUXCoreFontButton;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

@Instrumented
public class AuthenticatorSetupActivity extends AppCompatActivity {
    /**
     * Both fields stay null until parseOtpAuthUri handles a non-empty decoded scan result.
     */
    public String secret;
    public String accountName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authenticator);

        AuthSession session = AccountStore.getInstance().getCurrentSession();
        // The lookup is by shopper id. A stored secret means setup is already done, so the display
        // screen opens with hide_info set, which hides its final-step texts.
        if (session != null && TotpSecretStore.getInstance().getByShopperId(session.getToken().getShopperId()) != null) {
            Intent intent = new Intent(this, TotpDisplayActivity.class);
            intent.putExtra("hide_info", true);
            startActivity(intent);
            // finish() only marks the activity for closing; onCreate carries on and still builds
            // the views below.
            finish();
        }

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        myToolbar.setTitle(getString(R.string.authui_authenticator_title_text));

        setSupportActionBar(myToolbar);

        Button closeButton = (Button) findViewById(R.id.close_button);
        // close button("X")
        View.OnClickListener listener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        };

        if (!(closeButton instanceof View)) {
            closeButton.setOnClickListener(listener);
        } else {
            ViewInstrumentation.setOnClickListener((View) closeButton, listener);
        }

        // scan qr code button
        GdmUXCoreFontButton scanQrCodeButton = (GdmUXCoreFontButton) findViewById(R.id.scan_qr_code_button);
        scanQrCodeButton.setFont(AppFont.BOING_BLACK);
        listener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Request code 1 is the one onRequestPermissionsResult handles. The scan starts
                // right away only when the camera permission is already held.
                if (ContextCompat.checkSelfPermission(AuthenticatorSetupActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(AuthenticatorSetupActivity.this,
                            new String[] { Manifest.permission.CAMERA },
                            1);
                } else {
                    new IntentIntegrator(AuthenticatorSetupActivity.this).initiateScan();
                }
            }
        };

        if (!(scanQrCodeButton instanceof View)) {
            scanQrCodeButton.setOnClickListener(listener);
        } else {
            ViewInstrumentation.setOnClickListener((View) scanQrCodeButton, listener);
        }

        // manual entry button
        TextView manualEntryButton = (TextView) findViewById(R.id.authenticator_manual_entry_button);

        // Manual entry reads the current session when it saves, so its button is hidden when there
        // is no session.
        if (AccountStore.getInstance().getCurrentSession() == null) {
            manualEntryButton.setVisibility(View.GONE);
        } else {
            listener = new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Intent intent = new Intent(AuthenticatorSetupActivity.this, AuthenticatorManualEntryActivity.class);
                    startActivity(intent);
                }
            };

            if (!(manualEntryButton instanceof View)) {
                manualEntryButton.setOnClickListener(listener);
            } else {
                ViewInstrumentation.setOnClickListener((View) manualEntryButton, listener);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An empty grantResults array, as for an interrupted request, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    new IntentIntegrator(AuthenticatorSetupActivity.this).initiateScan();
                } else {
                    // permission was denied, fall back to manual entry
                    Intent intent = new Intent(this, AuthenticatorManualEntryActivity.class);
                    startActivity(intent);
                    Toast.makeText(this,
                            getString(R.string.authui_authenticator_no_camera_permissions),
                            Toast.LENGTH_LONG).show();
                }
                return;
            }
            default: {
                return;
            }
        }

    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that do not come from the ZXing scan, and
        // those are passed on to super. Null contents means the user cancelled the scan.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            if (result.getContents() == null) {
                Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
            } else {
                String totpAuthUri = result.getContents();

                // Saving happens inside parseOtpAuthUri, before the display screen is started, so
                // the new account is already in the store when that screen loads its list in
                // onCreate.
                parseOtpAuthUri(totpAuthUri);
                Intent displayIntent = new Intent(this, TotpDisplayActivity.class);
                startActivity(displayIntent);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public void parseOtpAuthUri(String qrCodeResult) {
        qrCodeResult = qrCodeResult.replace("otpauth://totp/", "");

        String accountNameAndIssuer = "";
        try {
            // URLDecoder also turns '+' into a space, which then counts as the label separator
            // below.
            accountNameAndIssuer = URLDecoder.decode(qrCodeResult, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // After this exception the string stays empty, so nothing is parsed or saved.
            Toast.makeText(this, getString(R.string.authui_authenticator_error_decoding_qr_code), Toast.LENGTH_LONG).show();
        }

        if (!accountNameAndIssuer.equals("")) {
            // In the example the space is at index 4, so accountName becomes "user". With neither
            // a space nor a '?', indexOf returns -1 and substring throws
            // StringIndexOutOfBoundsException.
            int spaceIndex = accountNameAndIssuer.indexOf(" ");
            // the account name is everything before the space, or before the parameters when the label has none
            accountName = accountNameAndIssuer.substring(0, spaceIndex >= 0 ? spaceIndex : accountNameAndIssuer.indexOf("?"));
            // The secret is the value after the first '=' anywhere in the string, up to the next
            // '&' or the end; in the example that is "ABCD". That '=' is used whichever parameter
            // it belongs to.
            int equalsIndex = accountNameAndIssuer.indexOf("=");
            int paramEnd = accountNameAndIssuer.indexOf("&", equalsIndex);
            secret = accountNameAndIssuer.substring(equalsIndex + 1, paramEnd >= 0 ? paramEnd : accountNameAndIssuer.length());
            saveAccount(accountName, secret);
        }
    }

    /**
     * Needs a current session. The first argument to save is the parsed account name, in the
     * position where the manual entry screen passes the shopper id; the other values come from the
     * session profile, as they do there.
     */
    protected void saveAccount(String accountName, String secret) {
        TotpSecretStore totpStore = TotpSecretStore.getInstance();
        UserProfile settings = AccountStore.getInstance().getCurrentSession().getInfo();
        totpStore.save(accountName, settings.getFirstName(), settings.getLastName(), settings.getUserName(), secret);
    }
}
