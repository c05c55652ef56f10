/*
 * Plays a voicemail from start to end. The voicemail event on the StandInServer's thread with
 * +15555550188 gets a WAV attachment, MediaService is created by hand and connected to
 * MediaPlayerManager, and ShadowMediaPlayer is told about the file path the download will use.
 * After sign-in the test opens that thread and waits until MediaPlayerManager reports a download
 * at that path with the full size. It then clicks play and passes the started MediaActionPlay
 * intent to the service, checking that playback runs with a 4000 ms duration. The server is
 * started inside the test, and stop tears it down.
 */
package app.telephony.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.TelephonyApp;
import com.landeto.gdm.telephony.core.AppPreferences;
import com.landeto.gdm.telephony.core.MediaPlayerManager;
import com.landeto.gdm.telephony.services.MediaService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import standin.SignedIn;
import standin.StandInServer;
import standin.StandInState;

/** Playing a voicemail, from the app's start signed in to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VoicemailTest {
    /**
     * Set inside the test, which stop then uses.
     */
    private StandInServer server;

    @After
    public void stop() {
        TelephonyApp.clearSession();
        server.stop();
    }

    /** The voicemail's audio is downloaded from the stand-in and plays through MediaService. */
    @Test
    public void voicemailPlays() throws Exception {
        server = SignedIn.startServer();
        StandInState.TimelineEvent voicemail = server.state.thread("+15555550101", "+15555550188").events.get(0);
        // ISO-8859-1 maps each char to one byte, so wav.length equals the string's length, which
        // the download size is checked against.
        byte[] wav = "RIFF\u0024\0\0\0WAVEfmt ".getBytes("ISO-8859-1");
        server.state.addMedia(voicemail, "audio/wav", "voicemail.wav", wav);
        Application app = RuntimeEnvironment.getApplication();
        // The system's part: MediaService connected to the app's binding, and the player knowing the downloaded file.
        MediaService service = Robolectric.buildService(MediaService.class).create().get();
        // The binder that a system binding would deliver is passed to MediaPlayerManager directly.
        MediaPlayerManager.getInstance().onServiceConnected(new ComponentName(app, MediaService.class), service.onBind(null));
        // The download target: the app's data dir, the event id and .vm.wav.
        File audio = new File(app.getApplicationInfo().dataDir, voicemail.id + ".vm.wav");
        // Registers a 4000 ms duration with no preparation delay for that path, which the last
        // assertion reads back.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));

        AppPreferences.getInstance().setOnBoardingCompleted(true);
        Activity main = SignedIn.signIn();
        SignedIn.idleUntil(() -> main.findViewById(R.id.threads_recyclerView) != null
                && ((RecyclerView) main.findViewById(R.id.threads_recyclerView)).getAdapter().getItemCount() == 2);
        RecyclerView threads = main.findViewById(R.id.threads_recyclerView);
        layout(threads);
        // The voicemail thread is the first row, which the next assertion confirms by its name.
        threads.getChildAt(0).performClick();
        assertEquals("+15555550188", ((TextView) threads.getChildAt(0).findViewById(R.id.thread_item_name)).getText().toString());
        Activity detail = SignedIn.follow(main);
        RecyclerView events = detail.findViewById(R.id.timeline_detail_recycler_view);
        SignedIn.idleUntil(() -> events.getAdapter() != null && events.getAdapter().getItemCount() == 1);
        layout(events);
        // Waits until the current download targets the same path that was registered with
        // ShadowMediaPlayer.
        SignedIn.idleUntil(() -> MediaPlayerManager.getInstance().getCurrentDownload() != null
                && audio.getPath().equals(MediaPlayerManager.getInstance().getCurrentDownload().getPath()));
        // The whole file has arrived only when its size equals the attached bytes.
        assertEquals(wav.length, audio.length());
        // Laid out again so the row's views have measured widths for the size check.
        layout(events);
        assertTrue(events.getChildAt(0).findViewById(R.id.timeline_contact_circle).getWidth() < 100); // a row-sized circle

        events.getChildAt(0).findViewById(R.id.player_playButton).performClick();
        // Other services may be started first, so started services are skipped until the
        // MediaActionPlay intent.
        Intent play = shadowOf(app).getNextStartedService();
        while (!"MediaActionPlay".equals(play.getAction())) play = shadowOf(app).getNextStartedService();
        // Robolectric only records started services, so the intent is delivered to the hand-built
        // service by hand.
        service.onStartCommand(play, 0, 1);
        assertTrue(MediaPlayerManager.getInstance().isPlaying());
        assertEquals(4000, MediaPlayerManager.getInstance().getDuration());
    }

    /**
     * Unspecified measure specs and a 1000 by 4000 px layout make RecyclerView bind its rows as
     * children.
     */
    private static void layout(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
    }
}
