/*
 * Runs conversation-list and thread-detail scenarios on the signed-in main screen against a
 * StandInServer whose test account has two threads. Setup starts the server, marks onboarding as
 * done and signs in; teardown clears the session and stops the server. The tests wait for the
 * threads RecyclerView to list both threads and lay it out so its rows exist as child views. To
 * open a thread they click the row matched by its name and follow to the detail activity, then
 * check both the UI and the server's thread events.
 */
package app.telephony.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.TelephonyApp;
import com.landeto.gdm.telephony.core.AppPreferences;
import com.landeto.gdm.telephony.ui.ContentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SignedIn;
import standin.StandInServer;
import standin.StandInState;

/** The jobs, each from the app's start signed in to the stand-in (whose test account has two threads). */
@RunWith(RobolectricTestRunner.class)
public class ConversationsJobsTest {
    private StandInServer server;
    /**
     * This is the activity that signIn ended on, which is expected to be the main screen.
     */
    private Activity main;

    @Before
    public void signIn() throws Exception {
        server = SignedIn.startServer();
        AppPreferences.getInstance().setOnBoardingCompleted(true);
        main = SignedIn.signIn();
    }

    @After
    public void stop() {
        TelephonyApp.clearSession();
        server.stop();
    }

    /** The main screen lists the stand-in's threads. */
    @Test
    public void mainScreenListsTheThreads() throws Exception {
        assertTrue(main instanceof ContentActivity);
        // The toolbar title on the main screen is the app's name.
        assertEquals(main.getString(R.string.app_name), String.valueOf(((Toolbar) main.findViewById(R.id.toolbar)).getTitle()));
        // The list view may not exist yet when the wait starts, so both its presence and its count
        // of two are polled.
        SignedIn.idleUntil(() -> main.findViewById(R.id.threads_recyclerView) != null
                && ((RecyclerView) main.findViewById(R.id.threads_recyclerView)).getAdapter().getItemCount() == 2);
        RecyclerView list = main.findViewById(R.id.threads_recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // Without measure and layout the RecyclerView has no child views, so rowTexts would find
        // no rows; 1000 by 2000 leaves room for both rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // The rows are joined by "|" as name, space, last text; the first row's text is empty, so
        // its part ends in a space just before the separator.
        assertEquals("+15555550188 |+15555550123 Yes, until 6pm.", rowTexts(list));
    }

    /** Opening a thread shows its events and marks it read on the stand-in. */
    @Test
    public void openingAThreadShowsItsEventsAndMarksItRead() throws Exception {
        StandInState.TimelineThread thread = server.state.thread("+15555550101", "+15555550123");
        Activity detail = openThread(thread);
        RecyclerView events = detail.findViewById(R.id.timeline_detail_recycler_view);
        // The wait lasts until both events are listed and the server's first event has a read
        // time, which opening the thread sets.
        SignedIn.idleUntil(() -> events.getAdapter() != null && events.getAdapter().getItemCount() >= 2 && thread.events.get(0).readTime != 0);
        assertEquals(2, events.getAdapter().getItemCount());
        assertTrue(events.getChildCount() > 0 && events.getChildAt(0).getHeight() > 0
                && detail.findViewById(R.id.send_text_field).getHeight() > 0); // rows and send pane get room
        // A nonzero read time shows that the thread was marked read on the server.
        assertTrue(thread.events.get(0).readTime != 0);
    }

    /** Two messages created at the same time both show in the thread. */
    @Test
    public void messagesCreatedAtTheSameTimeBothShow() throws Exception {
        StandInState.TimelineThread thread = server.state.thread("+15555550101", "+15555550123");
        // Giving the second event the first event's create time checks that neither of two events
        // with the same timestamp is dropped from the thread.
        thread.events.get(1).createTime = thread.events.get(0).createTime;
        RecyclerView events = openThread(thread).findViewById(R.id.timeline_detail_recycler_view);
        SignedIn.idleUntil(() -> events.getAdapter() != null && events.getAdapter().getItemCount() >= 2);
        assertEquals(2, events.getAdapter().getItemCount());
    }

    private Activity openThread(StandInState.TimelineThread thread) throws Exception {
        // The same wait as in mainScreenListsTheThreads, because a thread row can only be clicked
        // once both rows are listed.
        SignedIn.idleUntil(() -> main.findViewById(R.id.threads_recyclerView) != null
                && ((RecyclerView) main.findViewById(R.id.threads_recyclerView)).getAdapter().getItemCount() == 2);
        RecyclerView threads = main.findViewById(R.id.threads_recyclerView);
        threads.measure(0, 0);
        threads.layout(0, 0, 1000, 2000);
        // The row to click is the one whose name text equals the thread's endpoint.
        row(threads, thread.endpoint).performClick();
        // follow returns the detail activity that the row click started from main.
        return SignedIn.follow(main);
    }

    private static String rowTexts(RecyclerView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The separator goes only before the second and later rows, so a single row gives no
            // "|".
            rows.append(i > 0 ? "|" : "").append(((TextView) row.findViewById(R.id.thread_item_name)).getText())
                    .append(" ").append(((TextView) row.findViewById(R.id.thread_item_text)).getText());
        }
        return rows.toString();
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.thread_item_name)).getText().toString().equals(name)) return row;
        }
        // The test fails if no laid-out row shows the name, for example when the list was never
        // laid out.
        throw new AssertionError("no row " + name);
    }
}
