/*
 * Runs the settings screens against a StandInServer whose account record each test edits before
 * signing in. openSettings signs in through SignedIn, switches ContentActivity's bottom navigation
 * to the settings tab and takes the SettingsFragment, whose preferences are then read or clicked.
 * A clicked preference's screen is obtained through open, and changes made on it are confirmed by
 * waiting through SignedIn.idleUntil until the server's record changes. start takes the account
 * record before any sign-in, so tests can seed it first, and stop shuts the server and forgets the
 * session.
 */
package com.landeto.gdm.telephony.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.AppPreferences;
import com.landeto.gdm.telephony.ui.ContentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.settings.SettingsFragment;
import standin.SignedIn;
import standin.StandInServer;
import standin.StandInState;

/** The jobs: from the app's start, signed in to the stand-in, the settings tab and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private StandInServer server;
    /**
     * The server's copy of the signed-in account; tests set its fields before openSettings so the
     * app loads them, and read them afterwards to see what the app saved.
     */
    private StandInState.Account account;
    /**
     * main and settings are set by openSettings and stay null until it runs.
     */
    private ContentActivity main;
    private SettingsFragment settings;

    @Before
    public void start() throws Exception {
        server = SignedIn.startServer();
        account = server.state.accounts.get(StandInState.TEST_ACCOUNT_UID);
    }

    @After
    public void stop() {
        server.stop();
        SignedIn.forgetSession();
    }

    /** Signs in, opens the settings tab and waits for the stand-in's settings to arrive. */
    private void openSettings() throws Exception {
        // Marks onboarding done so sign-in opens ContentActivity, which the cast on the next line
        // needs.
        AppPreferences.getInstance().setOnBoardingCompleted(true);
        main = (ContentActivity) SignedIn.signIn();
        ((BottomNavigationView) main.findViewById(R.id.content_navigation)).setSelectedItemId(R.id.content_tab_settings);
        // Lets the tab switch and the settings load finish, so the fragment is attached and its
        // preferences hold the server's values.
        SignedIn.settle();
        // The settings tab puts SettingsFragment in content_host; the cast fails if another tab is
        // showing.
        settings = (SettingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_host);
    }

    private Preference pref(int key) {
        // Preferences are keyed by string resources, so callers pass the R.string id of the key.
        return settings.findPreference(main.getString(key));
    }

    /** Taps a settings entry and starts the screen it asks for. */
    private Activity open(int key) {
        pref(key).performClick();
        // The click starts its screen through main, which is why main is passed to follow.
        return SignedIn.follow(main);
    }

    @Test
    public void doNotDisturbShowsAndSavesTheStandInsValue() throws Exception {
        // Seeded before sign-in so the switch's starting state comes from the server.
        account.doNotDisturb = true;
        openSettings();
        SwitchPreference dnd = (SwitchPreference) pref(R.string.do_not_disturb_pref_key);
        assertTrue(dnd.isChecked());
        // The click flips the switch and the save reaches the server later, hence the wait for its
        // record to change.
        dnd.performClick();
        SignedIn.idleUntil(() -> !account.doNotDisturb);
        assertFalse(account.doNotDisturb);
    }

    @Test
    public void emailNotificationsShowSaveAndRefuseABadAddress() throws Exception {
        account.emailEnabled = true;
        account.mailAddresses.add("old@example.com");
        openSettings();
        // With email notifications on, the summary shows the saved address.
        assertEquals("old@example.com", pref(R.string.email_notifications_pref_key).getSummary().toString());
        SetEmailNotificationsActivity screen = (SetEmailNotificationsActivity) open(R.string.email_notifications_pref_key);
        assertTrue(screen.enabledSwitch.isChecked());
        assertEquals("old@example.com", screen.emailEditLayout.getText());

        screen.emailEditLayout.setText("not-an-email");
        // Back with an invalid address does not leave; the screen shows an error on the field and
        // stays open.
        screen.onBackPressed();
        assertEquals(main.getString(R.string.email_notifications_address_invalid_error), screen.emailEditLayout.getError());
        screen.emailEditLayout.setText("new@example.com");
        // A valid address lets back save it, and the server's list then holds only the new
        // address, with the old one replaced.
        screen.onBackPressed();
        SignedIn.idleUntil(screen::isFinishing);
        assertEquals(List.of("new@example.com"), account.mailAddresses);
    }

    @Test
    public void linkedNumberShowsAndSavesTheStandInsNumber() throws Exception {
        account.linkedPhoneNumber = "+14805550100";
        openSettings();
        EditPhoneNumberActivity screen = (EditPhoneNumberActivity) open(R.string.device_number_pref_key);
        EditText number = screen.findViewById(R.id.editLinkedNumber_editText);
        // Only digits are compared, since the field formats the number; the stored +1 prefix comes
        // back as a leading 1.
        assertEquals("14805550100", number.getText().toString().replaceAll("[^0-9]", ""));
        number.setText("5555550101"); // the line's own number is refused
        // The keyboard's done action runs the check and puts the refusal on the field instead of
        // saving.
        number.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(screen.getString(R.string.ActivityNumber_enteredSmartLineNumberError), String.valueOf(number.getError()));
        number.setText("4805550199");
        // Back with a valid ten-digit number saves it, and the server stores it with +1 in front.
        screen.onBackPressed();
        SignedIn.idleUntil(screen::isFinishing);
        assertEquals("+14805550199", account.linkedPhoneNumber);
    }

    @Test
    public void helpOpensTheHelpPageAndCallSupportDials() throws Exception {
        openSettings();
        pref(R.string.godaddy_help_pref_key).performClick();
        Intent help = shadowOf(main).getNextStartedActivity();
        // Action and data are joined into one string so a single assertion reports both on
        // failure.
        assertEquals(Intent.ACTION_VIEW + " " + main.getString(R.string.help_url), help.getAction() + " " + help.getDataString());
        pref(R.string.call_gd_support_pref_key).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " " + main.getString(R.string.call_gd_support_number), dial.getAction() + " " + dial.getDataString());
    }

    @Test
    public void blockedNumbersAddRefuseShortAndRemove() throws Exception {
        account.blockedNumbers.add("+14805550111");
        openSettings();
        // The summary is the count of blocked numbers, one here.
        assertEquals("1", pref(R.string.blocked_numbers_pref_key).getSummary().toString());
        BlockedNumbersActivity screen = (BlockedNumbersActivity) open(R.string.blocked_numbers_pref_key);
        RecyclerView list = screen.findViewById(R.id.blockedNumbers_list);
        assertEquals(1, list.getAdapter().getItemCount());

        screen.findViewById(R.id.blockedNumbers_addButton).performClick();
        SignedIn.settle();
        // The add dialog is found by its fragment tag, and its views through the dialog's window,
        // because they are not in the activity's view tree.
        View add = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("BlockNumberDialogFragment")).getDialog().getWindow().getDecorView();
        EditText entry = add.findViewById(R.id.AddBlockedNumberDlg_edit_text);
        entry.setText("555");
        // A three-digit entry is refused in the dialog with an error on the field.
        add.findViewById(R.id.AddBlockedNumberDlg_add).performClick();
        assertEquals(screen.getString(R.string.blocked_numbers_invalid_number), String.valueOf(entry.getError()));
        entry.setText("4805550122");
        add.findViewById(R.id.AddBlockedNumberDlg_add).performClick();
        SignedIn.idleUntil(() -> account.blockedNumbers.size() == 2);
        // The new number is stored with +1 and appended after the existing one.
        assertEquals(List.of("+14805550111", "+14805550122"), account.blockedNumbers);

        // onUnblockClicked is called directly rather than through a row; its confirm dialog has no
        // tag used here, so it is taken as the last fragment added.
        screen.onUnblockClicked("+14805550111");
        SignedIn.settle();
        View unblock = ((DialogFragment) screen.getSupportFragmentManager().getFragments().get(screen.getSupportFragmentManager().getFragments().size() - 1)).getDialog().getWindow().getDecorView();
        // Confirming sends the removal; the wait ends when the server holds one number.
        unblock.findViewById(R.id.UnblockNumberDlg_unblock).performClick();
        SignedIn.idleUntil(() -> account.blockedNumbers.size() == 1);
        assertEquals(List.of("+14805550122"), account.blockedNumbers);

        // the dialog is closed before the stand-in answers: the number is still blocked
        screen.findViewById(R.id.blockedNumbers_addButton).performClick();
        SignedIn.settle();
        add = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("BlockNumberDialogFragment")).getDialog().getWindow().getDecorView();
        ((EditText) add.findViewById(R.id.AddBlockedNumberDlg_edit_text)).setText("4805550133");
        // Add is pressed and the dialog cancelled straight after, before the server answers; the
        // request must still complete.
        add.findViewById(R.id.AddBlockedNumberDlg_add).performClick();
        add.findViewById(R.id.AddBlockedNumberDlg_cancel).performClick();
        SignedIn.idleUntil(() -> account.blockedNumbers.size() == 2);
        // A further settle lets the app handle the answer after its dialog is gone before the list
        // is checked.
        SignedIn.settle();
        assertEquals(List.of("+14805550122", "+14805550133"), account.blockedNumbers);
    }

    @Test
    public void spamFilterShowsAndSavesTheStandInsValue() throws Exception {
        account.spamFilter = true;
        openSettings();
        // The spam filter screen loads its value after it opens, so settle runs before the switch
        // is read.
        Activity screen = open(R.string.spam_filter_pref_key);
        SignedIn.settle();
        Switch filter = screen.findViewById(R.id.spam_filter_switch);
        assertTrue(filter.isChecked());
        // The spans from 0 to 99 take any image span in the bullet text; a height of at least 16
        // shows the drawable was given bounds.
        assertTrue(((Spanned) ((TextView) screen.findViewById(R.id.bullet3)).getText()).getSpans(0, 99, ImageSpan.class)[0].getDrawable().getBounds().height() >= 16); // the label image shows
        filter.performClick();
        SignedIn.idleUntil(() -> !account.spamFilter);
        assertFalse(account.spamFilter);
    }

    @Test
    public void businessHoursShowAndSaveTheStandInsTimeZone() throws Exception {
        openSettings();
        BusinessHoursActivity screen = (BusinessHoursActivity) open(R.string.business_hours_pref_key);
        SignedIn.settle();
        TextView zone = screen.findViewById(R.id.currentTimeZoneText);
        // This test seeds no business hours, so America/New_York comes from the server's account
        // record as it starts.
        assertEquals("America/New_York", zone.getText().toString());
        screen.findViewById(R.id.time_zone_layout).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        TimeZoneActivity zones = Robolectric.buildActivity(TimeZoneActivity.class, pick).setup().get();
        // Each zone's radio button is tagged with its name, so findViewWithTag picks Arizona Time.
        zones.findViewById(R.id.time_zone_radio_group).findViewWithTag("Arizona Time").performClick();
        zones.onBackPressed();
        // Robolectric does not pass results between activities, so the picker's result intent is
        // delivered to BusinessHoursActivity by hand.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(zones).getResultIntent());
        SignedIn.idleUntil(() -> "Arizona Time".equals(account.businessHours.get("TimeZone")));
        assertEquals("Arizona Time", account.businessHours.get("TimeZone"));
        // The label shows the new zone too, so the screen reflects what was saved.
        assertEquals("Arizona Time", zone.getText().toString());
    }
}
