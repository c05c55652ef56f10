/*
 * Drives the settings tab of the signed-in main screen against a StandInServer through the
 * SignedIn helpers. Each test starts the server in setup, and teardown stops it and forgets the
 * session. A test signs in, selects the settings tab, clicks a preference found by its string key,
 * and follows the activity that click started. Asynchronous work is awaited with idleUntil or
 * settle before the UI and the server's recorded state are both checked. The tests cover the
 * voicemail greeting round trip, switching environment, switching account, and the subscription
 * screen with its cancel survey.
 */
package app.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.landeto.gdm.auth.persistence.AccountStore;
import com.landeto.gdm.authui.GdmLauncherActivity;
import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.AppPreferences;
import com.landeto.gdm.telephony.core.Environment;
import com.landeto.gdm.telephony.core.EnvironmentStore;
import com.landeto.gdm.telephony.core.FeatureFlags;
import com.landeto.gdm.telephony.core.SelectedAccountManager;
import com.landeto.gdm.telephony.core.GreetingDownloader;
import com.landeto.gdm.telephony.core.MediaPlayerManager;
import com.landeto.gdm.telephony.core.VoicemailGreetingManager;
import com.landeto.gdm.telephony.ui.ContentActivity;
import com.landeto.gdm.telephony.ui.SwitchAccountActivity;
import com.landeto.gdm.telephony.ui.settings.EnvironmentActivity;
import com.landeto.gdm.telephony.ui.settings.GreetingRecordingActivity;
import com.landeto.gdm.telephony.ui.settings.greetingsettings.GreetingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import standin.SignedIn;
import standin.StandInServer;
import standin.StandInState;

/** The remaining jobs from the settings tab: greeting, environment, account switch, subscription and survey. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMoreJobsTest {
    /**
     * The server's state holds everything the app sent, such as uploaded greetings, requests and
     * survey answers, for the assertions to read.
     */
    private StandInServer server;
    /**
     * This is the server's own record of the test account, so the app's uploads and resets show up
     * in its fields, and changes made here alter what the server answers.
     */
    private StandInState.Account account;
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

    private void signIn() throws Exception {
        // Marking onboarding as done lets signIn end on the main screen, which the cast to
        // ContentActivity depends on.
        AppPreferences.getInstance().setOnBoardingCompleted(true);
        main = (ContentActivity) SignedIn.signIn();
    }

    /** Opens the settings tab of the main screen and waits for the stand-in's answers. */
    private void openSettings() throws Exception {
        ((BottomNavigationView) main.findViewById(R.id.content_navigation)).setSelectedItemId(R.id.content_tab_settings);
        // settle runs the tab's fragment transaction and the server's answers before the fragment
        // is looked up.
        SignedIn.settle();
        // After the tab switch, the fragment hosted in content_host is the settings screen.
        settings = (SettingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_host);
    }

    private Preference pref(int key) {
        // Preferences are keyed by string resources, so the resource id is first turned into its
        // text.
        return settings.findPreference(main.getString(key));
    }

    /**
     * A file that is missing or unreadable gives an empty array instead of an exception, so the
     * polling comparisons below simply fail until the file is in place.
     */
    private static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return new byte[0];
        }
    }

    @Test
    public void greetingDownloadsRecordsUploadsAndResets() throws Exception {
        signIn();
        openSettings();
        VoicemailGreetingManager greetings = VoicemailGreetingManager.getInstance();
        // Opening settings makes the greeting manager download the current greeting by itself; the
        // wait ends once that file exists, and its bytes must equal the server's default greeting.
        SignedIn.idleUntil(() -> greetings.getCurrentGreetingFile().exists());
        assertArrayEquals(server.state.defaultGreeting, read(greetings.getCurrentGreetingFile()));
        greetings.getCurrentGreetingFile().delete(); // a first download is ready only once its file is in place
        AtomicReference<String> readyPath = new AtomicReference<>();
        // This starts a fresh download through MediaPlayerManager; only onDownloadComplete does
        // anything, recording the path of the current download so it can be compared below.
        MediaPlayerManager.getInstance().startDownload(new GreetingDownloader(main, true), new MediaPlayerManager.MediaPlayerListener() {
            public void onDownloadStart() { }
            public void onNoNetwork() { }
            public void onDownloadComplete() { readyPath.set(String.valueOf(MediaPlayerManager.getInstance().getCurrentDownload().getPath())); }
            public void onStarted() { }
            public void onCompleted() { }
            public void onStopped() { }
            public void onMediaReady() { }
        });
        SignedIn.idleUntil(() -> readyPath.get() != null);
        // The finished download must be written to the same file that the greeting manager treats
        // as the current greeting.
        assertEquals(greetings.getCurrentGreetingFile().getAbsolutePath(), readyPath.get());
        pref(R.string.greeting_pref_key).performClick();
        // follow returns the activity that the preference click started from main.
        GreetingActivity screen = (GreetingActivity) SignedIn.follow(main);

        assertEquals(screen.getString(R.string.greeting_record_button), ((android.widget.TextView) screen.findViewById(R.id.greeting_record)).getText().toString());
        screen.findViewById(R.id.greeting_record).performClick();
        GreetingRecordingActivity recorder = (GreetingRecordingActivity) SignedIn.follow(screen);
        // Recording needs the microphone permission, so it is granted on the shadow application
        // before the record button is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AtomicInteger reads = new AtomicInteger();
        // The shadow audio source fills each buffer with a ramp of samples (0, 64, 128, and so
        // on), so the recording holds real data.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                if (reads.incrementAndGet() > 4) return 0; // the microphone's data ends
                for (int i = 0; i < size; i++) data[offset + i] = (short) (i * 64);
                return size;
            }
        });
        View upload = recorder.findViewById(R.id.upload_button);
        // The first click starts recording, and the wait lasts until the source has been read more
        // than four times and so has run dry; the second click then stops the recording.
        recorder.findViewById(R.id.recording_button).performClick();
        SignedIn.idleUntil(() -> reads.get() > 4);
        recorder.findViewById(R.id.recording_button).performClick();
        // The upload button becomes visible once the recording has finished.
        SignedIn.idleUntil(() -> upload.getVisibility() == View.VISIBLE);
        // The recorded bytes are captured before the upload, so the file the app downloads
        // afterwards can be compared with them.
        byte[] recorded = read(greetings.getRecordedGreetingFile());
        upload.performClick();
        // The upload is complete once the app's current greeting file holds exactly the recorded
        // bytes.
        SignedIn.idleUntil(() -> Arrays.equals(recorded, read(greetings.getCurrentGreetingFile())));
        assertArrayEquals(recorded, account.greeting); // the upload is the greeting played now
        // "RIFF" is the first four bytes of a WAV container, so what the server received is a WAV
        // file.
        assertEquals("RIFF", new String(account.greeting, 0, 4));

        screen.findViewById(R.id.greeting_reset).performClick();
        SignedIn.settle();
        // The reset confirmation is a DialogFragment found by its tag, and its button sits in the
        // dialog window's decor view.
        View dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("ResetGreetingDialogFragment")).getDialog().getWindow().getDecorView();
        dialog.findViewById(R.id.ResetGreetingDlg_reset).performClick();
        // A reset clears the account's greeting on the server, and the app then downloads the
        // server's default greeting into the current file.
        SignedIn.idleUntil(() -> Arrays.equals(server.state.defaultGreeting, read(greetings.getCurrentGreetingFile())));
        assertNull(account.greeting);
        assertArrayEquals(server.state.defaultGreeting, read(greetings.getCurrentGreetingFile()));
    }

    @Test
    public void environmentSwitchClearsTheSessionAndRestarts() throws Exception {
        signIn();
        openSettings();
        // The environment screen is built directly instead of being opened from a preference.
        Activity screen = Robolectric.buildActivity(EnvironmentActivity.class).setup().get();
        // Running the main looper's pending work lets the screen fill the spinner and select its
        // item before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Spinner environments = screen.findViewById(R.id.environment_spinner);
        assertEquals(Environment.PROD.toString(), environments.getSelectedItem());
        try {
            // Spinner positions follow the order of the Environment constants, so the ordinal of
            // TEST is its position.
            environments.setSelection(Environment.TEST.ordinal());
            shadowOf(Looper.getMainLooper()).idle();
            // Earlier started activities are cleared, so the next one read below is the restart.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the restart waits a second
            // Confirming the switch stores TEST, drops the signed-in session and clears the
            // selected account.
            assertEquals(Environment.TEST, EnvironmentStore.getInstance().getEnvironment());
            assertNull(AccountStore.getInstance().getCurrentSession());
            assertNull(SelectedAccountManager.getInstance().getSelectedAccount());
            Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The restart goes to the launcher activity.
            assertEquals(GdmLauncherActivity.class.getName(), restart.getComponent().getClassName());
        } finally {
            // PROD is put back even when an assertion above fails, so later tests start in the
            // usual environment.
            EnvironmentStore.getInstance().setEnvironment(Environment.PROD);
        }
    }

    @Test
    public void accountSwitchShowsTheOtherLine() throws Exception {
        signIn();
        // This adds a second account, with uid "acct-2", to the test user on the server after
        // sign-in.
        StandInState.Account second = server.state.addAccount(server.state.users.get(StandInState.TEST_USERNAME), "acct-2", "+14805550177");
        second.doNotDisturb = true; // the settings tab loads the user's accounts again
        openSettings();
        pref(R.string.smartline_number_pref_key).performClick();
        SwitchAccountActivity switcher = (SwitchAccountActivity) SignedIn.follow(main);
        // The list has no id of its own, so it is taken as the first child of the activity's
        // content view.
        ListView lines = (ListView) ((ViewGroup) switcher.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, lines.getAdapter().getCount());
        // The current account, the first line, starts out checked.
        assertEquals(0, lines.getCheckedItemPosition());

        // Clicking position 1 selects the second account, and the switcher then starts the main
        // screen again, which is followed here.
        lines.performItemClick(null, 1, 1);
        main = (ContentActivity) SignedIn.follow(switcher);
        openSettings();
        assertEquals("acct-2", SelectedAccountManager.getInstance().getSelectedAccount().getUid());
        // The do-not-disturb switch shows the flag set on the second account, so the settings now
        // come from "acct-2".
        assertTrue(((SwitchPreference) pref(R.string.do_not_disturb_pref_key)).isChecked());
        // Exactly one settings request for the second line's number shows that its settings were
        // fetched once after the switch.
        assertEquals(1, server.state.requests("GET", "/systems/4805550177/settings").size());
    }

    @Test
    public void manageSubscriptionOpensTheStoreAndTheSurveySendsItsAnswers() throws Exception {
        account.inAppPurchase = true;
        // The subscription's term, price and store feed the product label and the store link that
        // are checked below.
        server.state.subscriptions.put(account.uid, Map.of("SubscriptionTerm", "Monthly", "SubscriptionDisplayPrice", 9.99, "SubscriptionStore", "GooglePlayStore"));
        signIn();
        openSettings();
        pref(R.string.manage_subscription_pref_key).performClick();
        Activity manage = SignedIn.follow(main);
        // "Monthly" with 9.99 gives the label "Business line $9.99/month".
        assertEquals("Business line $9.99/month", ((android.widget.TextView) manage.findViewById(R.id.subscription_product)).getText().toString());
        manage.findViewById(R.id.btn_manage_subscription).performClick();
        // Managing the subscription opens the store's subscriptions page as an ACTION_VIEW intent,
        // carrying the product id and the app's package.
        Intent store = shadowOf(manage).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions?sku=smartline_monthly_999_subscription_7day_trial&package="
                + manage.getPackageName(), store.getDataString());

        Field flags = FeatureFlags.class.getDeclaredField("ld_flags"); // the remote flag that shows the survey
        flags.setAccessible(true);
        @SuppressWarnings("unchecked") Map<String, Boolean> served = (Map<String, Boolean>) flags.get(null);
        // The flag is switched on only around the unsubscribe click and switched off in finally,
        // so the shared static map is not left changed for other tests.
        served.put("manage-sub-cancel-survey", true);
        try {
            manage.findViewById(R.id.btn_unsubscribe).performClick();
        } finally {
            served.put("manage-sub-cancel-survey", false);
        }
        // Unsubscribing with the flag on starts the survey screen rather than going straight to
        // the store.
        Activity survey = SignedIn.follow(manage);
        assertEquals(survey.getString(R.string.cancel_survey_title), String.valueOf(((androidx.appcompat.app.AppCompatActivity) survey).getSupportActionBar().getTitle()));
        RecyclerView options = survey.findViewById(R.id.cancel_survey_options);
        // Measuring and laying out the RecyclerView makes it create the option rows as children,
        // which the clicks below need.
        options.measure(0, 0);
        options.layout(0, 0, 1000, 3000);
        String other = survey.getString(R.string.cancel_survey_option_other);
        // The seventh row, index 6, is the "other" option; the same index comes back below as the
        // answer's Option.
        options.getChildAt(6).performClick();
        ((android.widget.EditText) survey.findViewById(R.id.cancel_survey_response)).setText("Moving abroad");
        survey.findViewById(R.id.cancel_survey_submit).performClick();
        // The wait lasts until the server has stored at least one survey for this account.
        SignedIn.idleUntil(() -> !server.state.cancelSurveys.getOrDefault(account.uid, List.of()).isEmpty());
        Map<String, Object> answer = server.state.cancelSurveys.get(account.uid).get(0);
        // Option may arrive as any Number type, so it is compared as a double with zero tolerance.
        assertEquals(6.0, ((Number) answer.get("Option")).doubleValue(), 0);
        assertEquals(other, answer.get("OptionText"));
        assertEquals("Moving abroad", answer.get("Response"));
        // After it is submitted, the survey opens the same store page that the manage button
        // opened.
        assertEquals(store.getDataString(), shadowOf(survey).getNextStartedActivity().getDataString());
    }
}
