/*
 * Signs in, opens one thread from the thread list and exercises the actions on its events. The MMS
 * image is downloaded, opened in ImageViewerActivity, shared and saved, and a text message is
 * copied and then deleted. openThread seeds the StandInServer before signing in by adding an
 * IncomingMms with a PNG to the thread with +15555550123. It then clicks the matching row and
 * waits until the detail screen shows three events. Each test starts from that state in detail and
 * events, and layout gives the RecyclerViews a size so that their rows exist as child views.
 */
package app.telephony.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.TelephonyApp;
import com.landeto.gdm.telephony.core.AppPreferences;
import com.landeto.gdm.telephony.ui.timeline.ImageViewerActivity;
import com.landeto.gdm.telephony.ui.timeline.TimelineDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Base64;

import standin.SignedIn;
import standin.StandInServer;
import standin.StandInState;

/** The actions on a thread's events, from the app's start signed in to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ThreadActionsTest {
    /**
     * A PNG kept as base64 text; the tests compare the downloaded file's size with its length and
     * read its first pixel back.
     */
    private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    private StandInServer server;
    /**
     * Set by openThread and reused by both tests.
     */
    private StandInState.TimelineThread thread;
    private TimelineDetailActivity detail;
    private RecyclerView events;

    @Before
    public void openThread() throws Exception {
        server = SignedIn.startServer();
        // The thread is fetched first; addEvent below adds to it through the same two numbers.
        thread = server.state.thread("+15555550101", "+15555550123");
        // addEvent returns the new event, and addMedia attaches the PNG to it, so the thread then
        // holds three events with the image event last.
        server.state.addMedia(server.state.addEvent("+15555550101", "+15555550123", "IncomingMms", "Our menu"), "image/png", "menu.png", PNG);
        AppPreferences.getInstance().setOnBoardingCompleted(true);
        Activity main = SignedIn.signIn();
        // Waits until the list exists and holds two threads before laying it out.
        SignedIn.idleUntil(() -> main.findViewById(R.id.threads_recyclerView) != null
                && ((RecyclerView) main.findViewById(R.id.threads_recyclerView)).getAdapter().getItemCount() == 2);
        RecyclerView threads = main.findViewById(R.id.threads_recyclerView);
        layout(threads);
        // Finds the row by the name matching the thread's endpoint rather than by its position.
        for (int i = 0; i < threads.getChildCount(); i++) {
            if (((TextView) threads.getChildAt(i).findViewById(R.id.thread_item_name)).getText().toString().equals(thread.endpoint)) threads.getChildAt(i).performClick();
        }
        // follow is expected to return the screen main started, which is the thread's detail
        // screen, hence the cast.
        detail = (TimelineDetailActivity) SignedIn.follow(main);
        events = detail.findViewById(R.id.timeline_detail_recycler_view);
        // Three events are expected: the two already in the thread plus the image message.
        SignedIn.idleUntil(() -> events.getAdapter() != null && events.getAdapter().getItemCount() == 3);
    }

    @After
    public void stop() {
        TelephonyApp.clearSession();
        server.stop();
    }

    /** An MMS image is downloaded from the stand-in, opens in the viewer, and is shared and saved. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageOpensSharesAndSaves() throws Exception {
        // The download is cached under media/<thread id>/<media id>, and the first key of
        // server.state.media is taken as the image's id.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "media/" + thread.id + "/" + server.state.media.keySet().iterator().next());
        layout(events);
        View image = events.getChildAt(2).findViewById(R.id.media_image);
        // Waits until the row's image has a click listener before checking the cached file's size.
        SignedIn.idleUntil(image::hasOnClickListeners);
        assertEquals(PNG.length, cached.length());
        image.performClick();
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        while (viewer.getComponent() == null) viewer = shadowOf(detail).getNextStartedActivity(); // past the permission requests
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives the cached file's path.
        assertEquals(cached.getPath(), viewer.getStringExtra("IMAGE_FILE_PATH"));
        ImageViewerActivity shown = Robolectric.buildActivity(ImageViewerActivity.class, viewer).setup().get();
        ImageView picture = shown.findViewById(R.id.image_viewer_received_image);
        SignedIn.idleUntil(() -> picture.getDrawable() != null);
        // Reads pixel (0,0) of the bitmap shown in the viewer.
        assertEquals(0x7f00ff00, ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(0, 0)); // the PNG's pixel, decoded
        shadowOf(shown).clickMenuItem(R.id.menu_action_save); // without the storage permission: asks for it
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(shown).getLastRequestedPermission().requestedPermissions[0]);

        // A long click selects the event, and the share action then becomes visible in the
        // toolbar.
        image.performLongClick();
        assertTrue(detail.toolbar.getMenu().findItem(R.id.menu_action_share).isVisible());
        detail.toolbar.getMenu().performIdentifierAction(R.id.menu_action_share, 0);
        // The share goes through a chooser started for result; the share intent itself is the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(detail).getNextStartedActivityForResult().intent;
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Even a single image is sent as ACTION_SEND_MULTIPLE with a one-element stream list.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(1, share.<android.net.Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // With the permission now granted, save writes the file into the app's folder under
        // Pictures instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        detail.toolbar.getMenu().performIdentifierAction(R.id.menu_action_save, 0);
        File gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), detail.getString(R.string.smartline_image_dir));
        // The save must leave exactly one file in that folder.
        assertEquals(1, gallery.listFiles().length);
    }

    /** A message's text is copied, then the message is deleted on the stand-in. */
    @Test
    public void textIsCopiedAndTheMessageDeleted() throws Exception {
        layout(events);
        // Row 0 is the first existing message, whose text the copy action puts on the clipboard.
        events.getChildAt(0).performLongClick();
        detail.toolbar.getMenu().performIdentifierAction(R.id.menu_action_copy_text, 0);
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hi, are you open today?", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Permanent delete first asks for confirmation in a DialogFragment tagged with the
        // activity's simple name.
        detail.toolbar.getMenu().performIdentifierAction(R.id.menu_action_permanent_delete, 0);
        // Idling lets the fragment be added before it is looked up by tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag(TimelineDetailActivity.class.getSimpleName());
        confirm.getDialog().findViewById(R.id.timeline_action_continue).performClick();
        // Waits for both the server's deleted flag and the list dropping from three rows to two.
        SignedIn.idleUntil(() -> thread.events.get(0).deleted && events.getAdapter().getItemCount() == 2);
        assertTrue(thread.events.get(0).deleted);
        assertEquals(2, events.getAdapter().getItemCount());
    }

    /**
     * measure(0, 0) passes unspecified specs, and layout then gives a 1000 by 4000 px frame so
     * RecyclerView binds rows as children.
     */
    private static void layout(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
    }
}
