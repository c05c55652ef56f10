package app.keypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.TelephonyApp;
import com.landeto.gdm.telephony.core.AppPreferences;
import com.landeto.gdm.telephony.ui.ContentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.contacts2.PhoneUtils;
import standin.DeviceContacts;
import standin.SignedIn;
import standin.StandInServer;
import standin.StandInState;

/** The dial pad, from the app's start signed in to the stand-in, and the messages that stop a call. */
@RunWith(RobolectricTestRunner.class)
public class KeypadJobsTest {
    /**
     * Indexed by digit: KEYS[c - '0'] maps '4' to index 4, the four key.
     */
    private static final int[] KEYS = {R.id.keypadFragment_buttonZero, R.id.keypadFragment_buttonOne, R.id.keypadFragment_buttonTwo,
            R.id.keypadFragment_buttonThree, R.id.keypadFragment_buttonFour, R.id.keypadFragment_buttonFive, R.id.keypadFragment_buttonSix,
            R.id.keypadFragment_buttonSeven, R.id.keypadFragment_buttonEight, R.id.keypadFragment_buttonNine};
    private StandInServer server;
    private ContentActivity main;

    @Before
    public void signIn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.POST_NOTIFICATIONS);
        DeviceContacts.install();
        server = SignedIn.startServer();
        AppPreferences.getInstance().setOnBoardingCompleted(true);
        server.state.accounts.get(StandInState.TEST_ACCOUNT_UID).linkedPhoneNumber = "+14805550100";
        // Cast to ContentActivity, whose support fragment manager dialog() and the waits use.
        main = (ContentActivity) SignedIn.signIn();
        // The app keeps the line's linked number, which it asks for at sign-in, as the device's number.
        SignedIn.idleUntil(() -> "+14805550100".equals(AppPreferences.getInstance().getDevicePhoneNumber()));
    }

    @After
    public void stop() {
        // The stand-in stops first, so an answer still on its way cannot end the next test's session.
        server.stop();
        TelephonyApp.clearSession();
    }

    /** A typed number is reserved on the stand-in, then the device dials the switchboard number. */
    @Test
    public void dialPadReservesTheCallAndDialsTheSwitchboard() throws Exception {
        openKeypad();
        dial("4805550111");
        SignedIn.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        StandInState.CallReservation call = server.state.calls.get(0);
        // The typed 4805550111 arrives as +14805550111, and the device is the linked number set in
        // signIn.
        assertEquals("+14805550111 +14805550100 5555550101", call.to + " " + call.device + " " + call.from);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        assertEquals("tel:" + call.switchboardNumber, intent.getDataString());
    }

    /** The dial pad's stops: emergency numbers go out directly, short codes, airplane mode, a short device number, a refused reservation, no device number. */
    @Test
    public void dialPadShowsWhyACallCannotBePlaced() throws Exception {
        openKeypad();
        // 911 needs no reservation: its tel: intent is already queued after the dial press, with
        // no wait.
        dial("911");
        assertEquals("tel:911", shadowOf(main).getNextStartedActivity().getDataString());
        dial("12345");
        // A five-digit code is stopped on the device with the client error dialog, which dialog()
        // also closes.
        assertEquals(main.getString(R.string.FragmentKeypad_client_error_message), dialog("CALL_ERROR_DLG_TAG", R.id.CallErrorDlg_text));
        assertEquals(main.getString(R.string.keypad_backspace), ((TextView) main.findViewById(R.id.keypadFragment_backspace)).getText().toString());
        main.findViewById(R.id.keypadFragment_backspace).performLongClick();

        // Airplane mode is read from Settings.Global; it is switched back off at once so the later
        // cases reach their own checks.
        Settings.Global.putInt(main.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        dial("4805550111");
        assertEquals(main.getString(R.string.DlgAirplane_content), dialog("AIR_DLG_TAG", R.id.AirplaneDlg_text));
        Settings.Global.putInt(main.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);

        AppPreferences.getInstance().setDevicePhoneNumber("5550100");
        dial("4805550111");
        // A seven-digit device number stops the call; dialog() returns "" for a found dialog when
        // textId is 0, so non-null means the phone dialog appeared.
        assertTrue(dialog("PHONE_DLG_TAG", 0) != null);
        AppPreferences.getInstance().setDevicePhoneNumber("+14805550100");

        StandInState.Account account = server.state.accounts.get(StandInState.TEST_ACCOUNT_UID);
        account.onHold = true;
        dial("4805550111");
        SignedIn.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("CALL_ERROR_DLG_TAG") != null);
        account.onHold = false;
        assertEquals(main.getString(R.string.call_failure_402_4005), dialog("CALL_ERROR_DLG_TAG", R.id.CallErrorDlg_text));
        // The refused reservation started no call.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Without a device number the keypad, opened again from another tab, shows the disabled
        // layout instead of the keys.
        AppPreferences.getInstance().clearDevicePhoneNumber();
        ((BottomNavigationView) main.findViewById(R.id.content_navigation)).setSelectedItemId(R.id.content_tab_threads);
        openKeypad();
        assertEquals(View.VISIBLE, main.findViewById(R.id.keyboard_disabled_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.keypadFragment_keysArea).getVisibility());
    }

    /** The dial pad's number field: text pasted over a selection replaces only the selected part. */
    @Test
    public void pasteOverASelectionReplacesOnlyThatPart() throws Exception {
        openKeypad();
        // Typed through the keys, as dial() does, but without pressing dial.
        for (char c : "4805550111".toCharArray()) main.findViewById(KEYS[c - '0']).performClick();
        EditText dialText = main.findViewById(R.id.keypadFragment_dialText);
        String shown = dialText.getText().toString();
        dialText.setSelection(0, 5);
        dialText.getText().replace(0, 5, "9");
        shadowOf(Looper.getMainLooper()).idle();
        // The shown text may carry formatting, so the expected value is built from it and both
        // sides are compared as dialable digits: if shown were 4805550111, the expected digits
        // would come from 9 plus 50111.
        assertEquals(PhoneUtils.toDialableDigits("9" + shown.substring(5)), PhoneUtils.toDialableDigits(dialText.getText().toString()));
    }

    private void openKeypad() throws Exception {
        ((BottomNavigationView) main.findViewById(R.id.content_navigation)).setSelectedItemId(R.id.content_tab_keypad);
        shadowOf(Looper.getMainLooper()).idle();
        // The dial button acts once the stand-in's account details have arrived.
        SignedIn.idleUntil(() -> main.findViewById(R.id.keypadFragment_buttonDial) != null
                && main.findViewById(R.id.keypadFragment_buttonDial).hasOnClickListeners());
    }

    private void dial(String digits) {
        // Types onto whatever the field already holds, then idles so a dialog or a queued intent
        // is in place for the caller.
        for (char c : digits.toCharArray()) main.findViewById(KEYS[c - '0']).performClick();
        main.findViewById(R.id.keypadFragment_buttonDial).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the dialog shown under the tag (its text view's, or "" without one), which is then closed. */
    private String dialog(String tag, int textId) {
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        // null when no dialog has the tag; a found dialog gives "" when textId is 0, never null.
        if (dialog == null) return null;
        String text = textId != 0 ? ((TextView) dialog.getDialog().findViewById(textId)).getText().toString() : "";
        // Dismissed at once so a later lookup of the same tag, as the second CALL_ERROR_DLG_TAG
        // wait does, cannot find this one.
        dialog.dismissNow();
        return text;
    }
}
