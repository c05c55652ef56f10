/*
 * Covers the TOTP authenticator screens: manual entry of a secret, a secret scanned as an otpauth
 * URI, and the code list in TotpDisplayActivity. Screens are built one after another from the
 * intents the previous screen started, and stored secrets are read back from TotpSecretStore. Each
 * test starts a server through SignedIn.startServer(), empties the Realm and clears the session
 * afterwards; ScreenSignIn.signIn() supplies the signed-in user where a test needs one.
 */
package com.landeto.gdm.authui.totp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.landeto.gdm.auth.persistence.AccountStore;
import com.landeto.gdm.auth.persistence.RealmConfigProvider;
import com.landeto.gdm.auth.persistence.TotpSecretStore;
import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.TelephonyApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import io.realm.Realm;
import resources.ids.IdRes;
import standin.ScreenSignIn;
import standin.SignedIn;
import standin.StandInServer;
import totp.TotpSecretKey;

/** The TOTP authenticator of the signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticatorTest {
    /**
     * The valid secret used throughout; the stored value and the displayed code are both checked
     * against it.
     */
    private static final String SECRET = "JBFHX9CSUMMI2IFV";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = SignedIn.startServer();
        Realm.deleteRealm(RealmConfigProvider.getInstance(RuntimeEnvironment.getApplication()).getConfiguration());
    }

    @After
    public void tearDown() {
        TelephonyApp.clearSession();
        server.stop();
    }

    /** Manual entry refuses a secret with a 0, keeps a valid one for the shopper and shows the current code of that secret. */
    @Test
    public void manualSecretIsKeptAndItsCodeShown() throws Exception {
        // A session is needed first: without one the setup screen hides the manual entry button,
        // as the next test shows.
        ScreenSignIn.signIn();
        AuthenticatorSetupActivity setup = Robolectric.buildActivity(AuthenticatorSetupActivity.class).setup().get();
        setup.findViewById(R.id.authenticator_manual_entry_button).performClick();
        Intent manualIntent = shadowOf(setup).getNextStartedActivity();
        AuthenticatorManualEntryActivity manual = Robolectric.buildActivity(AuthenticatorManualEntryActivity.class, manualIntent).setup().get();
        EditText input = manual.findViewById(R.id.authenticator_manual_entry_editText);
        // Same as SECRET except that its last character is 0; submitting it must show the error
        // text.
        input.setText("JBSWY3DPEHPK3PX0");
        manual.findViewById(R.id.authenticator_manual_entry_submit_button).performClick();
        assertEquals(View.VISIBLE, manual.findViewById(R.id.authenticator_manual_entry_error_text).getVisibility());

        input.setText(SECRET);
        manual.findViewById(R.id.authenticator_manual_entry_submit_button).performClick();
        // A manually entered secret is stored under the signed-in shopper's id.
        String shopperId = AccountStore.getInstance().getCurrentSession().getToken().getShopperId();
        assertEquals(SECRET, TotpSecretStore.getInstance().getByShopperId(shopperId).getSecret());

        // The intent started after the valid submit opens the display screen.
        Intent displayIntent = shadowOf(manual).getNextStartedActivity();
        TotpDisplayActivity display = Robolectric.buildActivity(TotpDisplayActivity.class, displayIntent).setup().get();
        ListView list = display.findViewById(R.id.listview);
        // Builds the first row straight from the adapter and reads its code view; the expected
        // code is computed from the same secret with TotpSecretKey.
        String code = ((TextView) display.codeAdapter.getView(0, null, list).findViewById(IdRes.totp_code)).getText().toString();
        assertEquals(new TotpSecretKey(SECRET).getCode(), code);
    }

    /** Without a session the setup screen opens without manual entry; signed in, a standard scanned code keeps its secret. */
    @Test
    public void setupOpensWithoutASessionAndKeepsAScannedSecret() throws Exception {
        AuthenticatorSetupActivity setup = Robolectric.buildActivity(AuthenticatorSetupActivity.class).setup().get();
        // Built before any sign-in, the setup screen still opens, but with manual entry GONE.
        assertEquals(View.GONE, setup.findViewById(R.id.authenticator_manual_entry_button).getVisibility());

        ScreenSignIn.signIn();
        setup = Robolectric.buildActivity(AuthenticatorSetupActivity.class).setup().get();
        // Feeds a scan result straight into onActivityResult with the ZXing request code and
        // RESULT_OK, as a finished scan would.
        setup.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "otpauth://totp/Example:alice@example.com?secret=" + SECRET + "&issuer=Example"));
        assertEquals(SECRET, TotpSecretStore.getInstance().getByShopperId("Example:alice@example.com").getSecret());
    }

    /** A row view reused for another secret does not carry the first secret's delete mark. */
    @Test
    public void reusedRowDropsTheDeleteMark() throws Exception {
        ScreenSignIn.signIn();
        TotpSecretStore.getInstance().save("111", "Ann", "One", "ann", SECRET);
        TotpSecretStore.getInstance().save("222", "Bob", "Two", "bob", "KRSXG5CTMVRXEZLU");
        TotpDisplayActivity display = Robolectric.buildActivity(TotpDisplayActivity.class).setup().get();
        ListView list = display.findViewById(R.id.listview);
        // Row 0 is built fresh and its delete radio checked; passing that row as the recycled view
        // for row 1 must give an unchecked radio, or the mark would show on the other secret.
        View row = display.codeAdapter.getView(0, null, list);
        ((RadioButton) row.findViewById(IdRes.totp_delete_radio)).setChecked(true);
        row = display.codeAdapter.getView(1, row, list);
        assertFalse(((RadioButton) row.findViewById(IdRes.totp_delete_radio)).isChecked());
    }
}
