/*
 * Drives the thread screen and the new-message screen under Robolectric and checks what the
 * StandInServer records. Each test starts a server and signs in through signIn, then clears the
 * session and stops the server in stop. The tests fill the text field and click send through send,
 * then poll with SignedIn.idleUntil until the server's state shows the new event. sent covers
 * messages to numbers that had no known thread: it scans every recorded timeline under the state's
 * lock for the last event to an endpoint.
 */
package app.telephony.compose;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.TelephonyApp;
import com.landeto.gdm.telephony.core.AppPreferences;
import com.landeto.gdm.telephony.ui.composemessage.ComposeMessageActivity;
import com.landeto.gdm.telephony.ui.timeline.TimelineDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import standin.DeviceContacts;
import standin.SignedIn;
import standin.StandInServer;
import standin.StandInState;

/** Sending SMS and MMS from a thread and from the new-message screen, signed in to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SendMessageJobsTest {
    /**
     * Started again for each test; the tests read server.state directly to see what the app sent.
     */
    private StandInServer server;

    @Before
    public void signIn() throws Exception {
        // The server is started first and the onboarding flag is set before SignedIn.signIn runs
        // against it.
        server = SignedIn.startServer();
        AppPreferences.getInstance().setOnBoardingCompleted(true);
        SignedIn.signIn();
    }

    @After
    public void stop() {
        // The session is cleared before the server stops, so the next test's signIn begins without
        // the previous session.
        TelephonyApp.clearSession();
        server.stop();
    }

    /** From a thread: an SMS, then a photo with a caption, reach the stand-in in that thread. */
    @Test
    public void sendsAnSmsAndAPhotoFromTheThread() throws Exception {
        // The thread already holds two events, so the sent SMS is expected at index 2 and the
        // photo message at index 3.
        StandInState.TimelineThread thread = server.state.thread("+15555550101", "+15555550123");
        // The detail screen is opened with both the thread id and the endpoint as extras.
        Intent open = new Intent().putExtra("EXTRA_THREAD_ID", thread.id).putExtra("EXTRA_ENDPOINT", thread.endpoint);
        Activity detail = Robolectric.buildActivity(TimelineDetailActivity.class, open).setup().get();
        RecyclerView events = detail.findViewById(R.id.timeline_detail_recycler_view);
        // Waits until the adapter exists and shows at least the two existing events before
        // anything is sent.
        SignedIn.idleUntil(() -> events.getAdapter() != null && events.getAdapter().getItemCount() >= 2);
        send(detail, "See you at 5");
        // Sending is asynchronous, so the test polls until the server's thread has its third
        // event.
        SignedIn.idleUntil(() -> thread.events.size() == 3);
        assertEquals("OutgoingSms See you at 5", thread.events.get(2).type + " " + thread.events.get(2).text);

        File photo = new File(detail.getCacheDir(), "storefront.png");
        // The file begins with the PNG signature's first four bytes followed by three arbitrary
        // bytes; the upload is only compared byte for byte with this file.
        Files.write(photo.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        // Permissions are granted before the attach click; the next activity started for result is
        // then taken as the picker.
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        detail.findViewById(R.id.send_attach_photo_button).performClick();
        Intent picker = shadowOf(detail).getNextStartedActivityForResult().intent;
        // The picker's result comes back as a file Uri, as when a user chooses the photo.
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // With a photo attached, the send produces an OutgoingMms carrying the caption rather than
        // an SMS.
        send(detail, "Our storefront");
        SignedIn.idleUntil(() -> thread.events.size() == 4);
        StandInState.TimelineEvent mms = thread.events.get(3);
        assertEquals("OutgoingMms Our storefront", mms.type + " " + mms.text);
        // The event's first media id indexes server.state.media, whose stored bytes must equal the
        // file exactly.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.state.media.get(mms.mediaIds.get(0)).bytes);
    }

    /** From a new message: an SMS to a typed number, then a shared contact card to a contact picked in the picker. */
    @Test
    public void sendsFromANewMessageToATypedNumberAndAPickedContact() throws Exception {
        // An empty intent opens the new-message screen with no recipient.
        ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class, new Intent()).setup().get();
        ((EditText) compose.findViewById(R.id.compose_message_enter_phone_number)).setText("(480) 555-0142");
        // sent waits for an endpoint of +14805550142, so the formatted number typed above must
        // reach the server in that form.
        send(compose, "Your order is ready");
        StandInState.TimelineEvent sms = sent("+14805550142");
        assertEquals("OutgoingSms Your order is ready", sms.type + " " + sms.text);

        // A vCard with CRLF line endings, passed as VCARD_DATA so the screen opens with the card
        // attached.
        String card = "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Front Desk\r\nTEL:+14805550100\r\nEND:VCARD\r\n";
        compose = Robolectric.buildActivity(ComposeMessageActivity.class, new Intent().putExtra("VCARD_DATA", card)).setup().get();
        // The contacts permission and the device contacts are set up before the add-contact click,
        // so the picker can list Dana Diaz.
        shadowOf(compose.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        DeviceContacts.install();
        DeviceContacts.add("Dana Diaz", "+14805550177");
        compose.findViewById(R.id.compose_message_add_contact).performClick();
        // Runs the main looper so the picker is attached before its list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView picker = compose.findViewById(R.id.listFragment_recyclerView);
        // RecyclerView creates child views only after measure and layout; without them
        // getChildAt(0) would return null.
        picker.measure(0, 0);
        picker.layout(0, 0, 1000, 2000);
        // Clicking the first row picks the contact, and the bubble then shows its name.
        picker.getChildAt(0).performClick();
        assertEquals("Dana Diaz", ((TextView) compose.findViewById(R.id.compose_message_contact_bubble_text)).getText().toString());
        // Empty text still sends here because the vCard is attached, whereas the refusal test
        // shows empty text with no attachment is not sent.
        send(compose, "");
        StandInState.TimelineEvent mms = sent("+14805550177");
        assertEquals("OutgoingMms", mms.type);
        // Only checks that the stored media contains the card's FN line, not the whole card.
        assertTrue(new String(server.state.media.get(mms.mediaIds.get(0)).bytes).contains("FN:Front Desk"));
    }

    /** A new message without a number, or with a number and no text, is not sent: the field to fill gets the focus. */
    @Test
    public void refusesAMessageWithoutNumberOrText() throws Exception {
        ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class, new Intent()).setup().get();
        EditText number = compose.findViewById(R.id.compose_message_enter_phone_number), text = compose.findViewById(R.id.send_text_field);
        // The looper is idled so the screen is settled before focus is set and moved.
        shadowOf(Looper.getMainLooper()).idle();
        // Focus starts in the text field, so finding it in the number field afterwards shows the
        // refusal moved it.
        text.requestFocus();
        send(compose, "Hello");
        // No number: the number field takes the focus and nothing is sent.
        assertTrue(number.hasFocus());
        number.setText("(480) 555-0142");
        send(compose, "");
        // A number but empty text: the focus goes back to the text field.
        assertTrue(text.hasFocus());
        // Idles for a full second so a delayed send would have reached the server before the check
        // that none did.
        long end = System.currentTimeMillis() + 1000;
        SignedIn.idleUntil(() -> System.currentTimeMillis() > end);
        // No POST to this system's textMessages path was recorded in either attempt.
        assertEquals(List.of(), server.state.requests("POST", "/systems/5555550101/textMessages"));
    }

    /** The last event the stand-in recorded to endpoint, once one is there. */
    private StandInState.TimelineEvent sent(String endpoint) throws InterruptedException {
        // Holds server.state's lock while walking the timelines, since the server records events
        // while the app sends.
        java.util.function.Supplier<StandInState.TimelineEvent> last = () -> {
            synchronized (server.state) {
                // Each timeline maps keys to threads; the first thread with a matching endpoint
                // and at least one event yields its last event.
                for (java.util.Map<String, StandInState.TimelineThread> threads : server.state.timelines.values())
                    for (StandInState.TimelineThread t : threads.values())
                        if (t.endpoint.equals(endpoint) && !t.events.isEmpty()) return t.events.get(t.events.size() - 1);
                // null means nothing has arrived yet, which keeps idleUntil waiting.
                return null;
            }
        };
        // The supplier is run once more to return the event it found.
        SignedIn.idleUntil(() -> last.get() != null);
        return last.get();
    }

    /**
     * The thread screen and the new-message screen share the text field and button ids, so this
     * one helper serves both.
     */
    private static void send(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.send_text_field)).setText(text);
        screen.findViewById(R.id.send_message_button).performClick();
    }
}
