/*
 * Simulates ACTION_SEND shares into ShareActivity and follows the activities it starts. share
 * builds ShareActivity from a file Uri of a given MIME type, and newMessage asserts that the next
 * started activity is ComposeMessageActivity and builds it from that intent. An image shared to a
 * number with an existing thread leads on to TimelineDetailActivity, while one shared to a new
 * number is sent from the compose screen itself. Both cases are verified against the media bytes
 * the StandInServer stored. Unsupported content is expected to leave ShareActivity showing its
 * error dialog.
 */
package app.telephony.compose;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.TelephonyApp;
import com.landeto.gdm.telephony.core.AppPreferences;
import com.landeto.gdm.telephony.ui.ShareActivity;
import com.landeto.gdm.telephony.ui.composemessage.ComposeMessageActivity;
import com.landeto.gdm.telephony.ui.timeline.TimelineDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.timeline.TimelineController2;
import standin.SignedIn;
import standin.StandInServer;
import standin.StandInState;

/** An image or a vCard shared into the app (ShareActivity) starts a new message with it. */
@RunWith(RobolectricTestRunner.class)
public class ShareIntoAppTest {
    /**
     * Started again for each test; the assertions read server.state directly.
     */
    private StandInServer server;

    @Before
    public void signIn() throws Exception {
        // The server starts before signing in, and the onboarding flag is set before
        // SignedIn.signIn runs.
        server = SignedIn.startServer();
        AppPreferences.getInstance().setOnBoardingCompleted(true);
        SignedIn.signIn();
    }

    @After
    public void stop() {
        // The session is cleared before the server stops, so the next test starts without it.
        TelephonyApp.clearSession();
        server.stop();
    }

    /** A shared photo becomes the new message's attachment (sent to a number with a thread, and to a new one); a shared vCard too. */
    @Test
    public void sharingAnImageOrAVCardStartsANewMessage() throws Exception {
        // Written under the app cache dir so Uri.fromFile gives a readable file Uri; the upload is
        // only compared byte for byte with it.
        File photo = new File(TelephonyApp.getInstance().getCacheDir(), "menu.png");
        Files.write(photo.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 4, 5, 6});
        // To a number that already has a thread: the thread opens with the photo attached.
        StandInState.TimelineThread known = server.state.thread("+15555550101", "+15555550123");
        // Waits until TimelineController2 knows the thread, so the number typed below matches an
        // existing thread.
        SignedIn.idleUntil(() -> TimelineController2.getInstance().findThreadById(known.endpoint) != null);
        Activity compose = newMessage(share("image/png", photo));
        ((EditText) compose.findViewById(R.id.compose_message_enter_phone_number)).setText("+15555550123");
        // Typing a known number makes the compose screen start another activity instead of staying
        // on a new message.
        Intent open = shadowOf(compose).getNextStartedActivity();
        while (open.getComponent() == null) open = shadowOf(compose).getNextStartedActivity(); // past the permission requests
        // The detail screen is built from that intent and sends the shared photo, so only the
        // caption needs to be set.
        Activity detail = Robolectric.buildActivity(TimelineDetailActivity.class, open).setup().get();
        ((EditText) detail.findViewById(R.id.send_text_field)).setText("Menu");
        detail.findViewById(R.id.send_message_button).performClick();
        // The thread starts with two events, so the photo message is the third.
        SignedIn.idleUntil(() -> known.events.size() == 3);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.state.media.get(known.events.get(2).mediaIds.get(0)).bytes);

        // A second share, this time to a number with no earlier thread, sent straight from the
        // compose screen.
        compose = newMessage(share("image/png", photo));
        ((EditText) compose.findViewById(R.id.compose_message_enter_phone_number)).setText("(480) 555-0199");
        ((EditText) compose.findViewById(R.id.send_text_field)).setText("Today's menu");
        compose.findViewById(R.id.send_message_button).performClick();
        // The wait expects exactly one event in the thread to +14805550199: the MMS just sent.
        StandInState.TimelineThread thread = server.state.thread("+15555550101", "+14805550199");
        SignedIn.idleUntil(() -> thread.events.size() == 1);
        // Text together with the image goes out as a single OutgoingMms carrying the caption.
        assertEquals("OutgoingMms Today's menu", thread.events.get(0).type + " " + thread.events.get(0).text);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.state.media.get(thread.events.get(0).mediaIds.get(0)).bytes);

        File card = new File(TelephonyApp.getInstance().getCacheDir(), "desk.vcf");
        // A minimal vCard with only FN, read back through getVCard to show the compose screen
        // parsed the shared file.
        Files.write(card.toPath(), "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Front Desk\r\nEND:VCARD\r\n".getBytes());
        // The cast is needed because getVCard belongs to ComposeMessageActivity, not Activity.
        ComposeMessageActivity withCard = (ComposeMessageActivity) newMessage(share("text/x-vcard", card));
        assertEquals("Front Desk", withCard.getVCard().getFormattedName().getValue());
    }

    /** Anything but one image or a vCard ends in the error dialog. */
    @Test
    public void sharingOtherContentShowsTheError() throws Exception {
        File note = new File(TelephonyApp.getInstance().getCacheDir(), "note.txt");
        Files.write(note.toPath(), "hello".getBytes());
        // text/plain is not an image or vCard, so ShareActivity shows its error dialog during
        // setup.
        ShareActivity share = share("text/plain", note);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The expected text is taken from the app's string resource, so a wording change does not
        // break the test.
        assertEquals(share.getString(R.string.dlg_shared_unknown_error), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    private static ShareActivity share(String type, File file) {
        // The file travels as EXTRA_STREAM with the given MIME type, in the form another app's
        // share takes.
        Intent send = new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // setup() runs create, start and resume, so ShareActivity has already handled the intent
        // when it is returned.
        return Robolectric.buildActivity(ShareActivity.class, send).setup().get();
    }

    private static Activity newMessage(Activity share) {
        // ComposeMessageActivity must be the very next activity started.
        Intent next = shadowOf(share).getNextStartedActivity();
        assertEquals(ComposeMessageActivity.class.getName(), next.getComponent().getClassName());
        // The compose screen is built from that same intent, so it receives everything
        // ShareActivity put in it.
        return Robolectric.buildActivity(ComposeMessageActivity.class, next).setup().get();
    }
}
