/*
 * Checks that the app applies websocket pushes from a StandInServer to its screens. Setup points
 * the environment's API URL at the server's stream base URL, posts an environment change and signs
 * in. It then waits until both threads are listed and the server has recorded a WS request to
 * /stream. Teardown clears the session and stops the server. One test pushes new events and checks
 * the threads list and an in-app notification dialog on the settings tab; the other sends and
 * deletes a message from the new-message screen and watches the open thread follow the pushes.
 */
package app.telephony.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.TelephonyApp;
import com.landeto.gdm.telephony.core.AppEnvironment;
import com.landeto.gdm.telephony.core.AppPreferences;
import com.landeto.gdm.telephony.core.ClientRegistry;
import com.landeto.gdm.telephony.core.Environment;
import com.landeto.gdm.telephony.core.EnvironmentHelper;
import com.landeto.gdm.telephony.ui.ContentActivity;
import com.landeto.gdm.telephony.ui.composemessage.ComposeMessageActivity;
import com.landeto.gdm.telephony.ui.timeline.TimelineDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.settings.SettingsFragment;
import standin.SignedIn;
import standin.StandInServer;

/** The websocket push of a new message, from the app's start signed in to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private StandInServer server;
    private ContentActivity main;

    @Before
    public void start() throws Exception {
        server = SignedIn.startServer();
        // The app's websocket opens <API host>/stream of its environment: that host is the stand-in's stream.
        EnvironmentHelper env = EnvironmentHelper.getInstance();
        // Every value of the current environment is copied except the API URL, which is replaced
        // by the server's stream base URL.
        EnvironmentHelper.setEnvironment(new AppEnvironment(env.getBuildType(), server.streamBaseUrl(), env.getGdApiUrl(),
                env.getReamazeUrl(), env.getSsoUrl(), env.getBaseUrl(), env.getAppId()));
        // The change names PROD on both sides, so only the replaced URL differs for code that
        // reacts to it.
        ClientRegistry.getEnv().post(new EnvironmentHelper.EnvironmentChange(Environment.PROD, Environment.PROD));
        // Signed in, the two threads listed and the stream subscribed.
        AppPreferences.getInstance().setOnBoardingCompleted(true);
        main = (ContentActivity) SignedIn.signIn();
        // Waiting for the server to record the stream request makes sure the websocket is
        // subscribed before any test pushes an event.
        SignedIn.idleUntil(() -> threads(main) != null && threads(main).getAdapter().getItemCount() == 2
                && !server.state.requests("WS", "/stream").isEmpty());
    }

    @After
    public void stop() {
        TelephonyApp.clearSession();
        server.stop();
    }

    /** A pushed message from a new number joins the threads list; on the settings tab one shows an in-app notification. */
    @Test
    public void pushedMessageUpdatesTheListAndNotifies() throws Exception {
        // An incoming SMS from a number with no thread yet creates a third thread, which reaches
        // the app through the stream.
        server.state.addEvent("+15555550101", "+15555550177", "IncomingSms", "Do you deliver?");
        SignedIn.idleUntil(() -> threads(main).getAdapter().getItemCount() == 3);
        RecyclerView list = threads(main);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // The pushed thread is expected in the first laid-out row, showing its number and the
        // message text.
        View top = list.getChildAt(0);
        assertEquals("+15555550177 Do you deliver?", ((TextView) top.findViewById(R.id.thread_item_name)).getText()
                + " " + ((TextView) top.findViewById(R.id.thread_item_text)).getText());

        ((BottomNavigationView) main.findViewById(R.id.content_navigation)).setSelectedItemId(R.id.content_tab_settings);
        // The settings fragment must be in place before the next event is pushed, so the message
        // arrives while the threads list is off screen.
        SignedIn.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_host) instanceof SettingsFragment);
        // addEvent returns the new event, and its threadId forms the tag of the notification
        // dialog fragment.
        String tag = "in-app-notification-" + server.state.addEvent("+15555550101", "+15555550123", "IncomingSms", "See you at 5.").threadId;
        SignedIn.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        Dialog shown = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        // The notification dialog shows the pushed message's body as its message.
        assertEquals("See you at 5.", ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
    }

    /** For what the app sends and deletes, while subscribed: a message sent from a new message shows in the thread it opens, and deleted leaves it. */
    @Test
    public void sentAndDeletedMessagesArePushedToTheOpenThread() throws Exception {
        ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class, new Intent()).setup().get();
        ((EditText) compose.findViewById(R.id.compose_message_enter_phone_number)).setText("(480) 555-0142");
        ((EditText) compose.findViewById(R.id.send_text_field)).setText("Your order is ready");
        compose.findViewById(R.id.send_message_button).performClick();
        // Sending starts more than one activity, and the permission requests come first with no
        // component set.
        Intent open = shadowOf(compose).getNextStartedActivity();
        while (open.getComponent() == null) open = shadowOf(compose).getNextStartedActivity(); // past the permission requests
        // The detail screen is built from the intent that the compose screen started, carrying the
        // thread id given to it.
        TimelineDetailActivity detail = Robolectric.buildActivity(TimelineDetailActivity.class, open).setup().get();
        RecyclerView events = detail.findViewById(R.id.timeline_detail_recycler_view);
        String placeholder = open.getStringExtra("EXTRA_THREAD_ID"); // the app's own until the stand-in's thread arrives
        // The wait ends once the title has moved off the placeholder thread id and the thread
        // holds the single sent event.
        SignedIn.idleUntil(() -> !placeholder.equals(detail.title) && events.getAdapter().getItemCount() == 1);
        assertNotEquals(placeholder, detail.title);
        events.measure(0, 0);
        events.layout(0, 0, 1000, 2000);
        assertEquals("Your order is ready", ((TextView) events.getChildAt(0).findViewById(R.id.event_message_body_text_view)).getText().toString());

        // A long click selects the event, which the permanent delete action then applies to.
        events.getChildAt(0).performLongClick();
        detail.toolbar.getMenu().performIdentifierAction(R.id.menu_action_permanent_delete, 0);
        // Running the main looper shows the confirmation dialog, whose continue button is clicked
        // next.
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag(TimelineDetailActivity.class.getSimpleName())).getDialog()
                .findViewById(R.id.timeline_action_continue).performClick();
        // The deletion is pushed back over the stream, and the open thread's list empties.
        SignedIn.idleUntil(() -> events.getAdapter().getItemCount() == 0);
        assertEquals(0, events.getAdapter().getItemCount());
    }

    private static RecyclerView threads(ContentActivity main) {
        // This can return null before the threads fragment is in place, which is why setup polls
        // for a non-null view.
        return main.findViewById(R.id.threads_recyclerView);
    }
}
