/*
 * Signs in against a StandInServer, drives app screens and checks the analytics each job emits.
 * The first test checks the traffic requests the server recorded, the second checks the events
 * recorded on Singular, and the third checks the Crashlytics user id. Each test starts a fresh
 * server, and stop clears the signed-in session so the next test begins signed out. Helpers in
 * SignedIn drive the UI and idle the app until a condition holds.
 */
package metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.landeto.gdm.authui.GdmLauncherActivity;
import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.AppPreferences;
import com.landeto.gdm.telephony.core.SessionState;
import com.landeto.gdm.telephony.ui.ContentActivity;
import com.landeto.gdm.telephony.ui.productoffering.ProductOfferingActivity;
import com.singular.sdk.Singular;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.settings.SettingsFragment;
import numberpicker.NumberPickerItem;
import standin.SignedIn;
import standin.StandInServer;
import standin.StandInState;

/** The jobs, each from the app's start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobsTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = SignedIn.startServer();
    }

    @After
    public void stop() {
        server.stop();
        SignedIn.forgetSession();
    }

    /**
     * Returns the recorded requests whose path matches exactly, in the order recorded.
     */
    private List<StandInState.Recorded> traffic(String path) {
        List<StandInState.Recorded> found = new ArrayList<>();
        // Locks server.state while iterating, because the server's threads append to requests as
        // they arrive.
        synchronized (server.state) {
            for (StandInState.Recorded r : server.state.requests) if (r.path.equals(path)) found.add(r);
        }
        return found;
    }

    /** The login starts the traffic session; opening e-mail notifications from settings is timed: page and timing events follow. */
    @Test
    public void trafficSessionStartsAndPageAndTimingEventsArrive() throws Exception {
        // With onboarding marked complete, signIn lands on ContentActivity, which the cast on the
        // next line requires.
        AppPreferences.getInstance().setOnBoardingCompleted(true);
        ContentActivity main = (ContentActivity) SignedIn.signIn();
        ((BottomNavigationView) main.findViewById(R.id.content_navigation)).setSelectedItemId(R.id.content_tab_settings);
        SignedIn.settle();
        SettingsFragment settings = (SettingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_host);
        // Opening the e-mail notifications preference is the timed page whose /b.aspx timing event
        // the test waits for.
        settings.onPreferenceTreeClick(settings.findPreference(main.getString(R.string.email_notifications_pref_key)));
        SignedIn.follow(main);
        // Waits until the timing event has arrived, since all three traffic requests are sent
        // asynchronously.
        SignedIn.idleUntil(() -> !traffic("/b.aspx").isEmpty());

        // The first /image.aspx request starts the session and carries the signed-in user's
        // shopper id.
        StandInState.Recorded session = traffic("/image.aspx").get(0);
        assertEquals("load", session.params.get("event"));
        assertEquals(server.state.users.get(StandInState.TEST_USERNAME).shopperId, session.params.get("shopperid"));
        StandInState.Recorded login = traffic("/pageEvents.aspx").get(0);
        assertEquals("smartline.login.success.openapp", login.params.get("eventId"));
        assertEquals("action", login.params.get("eventtype"));
        assertEquals("plat,android^AppName,SmartLine", login.params.get("usrin"));
        // The login event must carry the same correlation id as the session start.
        assertEquals(session.params.get("corrid"), login.params.get("corrid"));
        StandInState.Recorded timing = traffic("/b.aspx").get(0);
        assertEquals("settings/emailnotifications", timing.params.get("page"));
        assertEquals("PagePerf", timing.params.get("eventtype"));
        // Only the timing event's usrin has a ^time, segment appended to the common plat and
        // AppName pair.
        assertTrue(String.valueOf(timing.params.get("usrin")).contains("^time,"));

        // A later page event carries the common parameters only, not the timing's time.
        settings.onPreferenceTreeClick(settings.findPreference(main.getString(R.string.about_pref_key)));
        // Yields the usrin of the aboutSmartLine page event, or null until that event has been
        // recorded.
        java.util.function.Supplier<Object> about = () -> traffic("/pageEvents.aspx").stream()
                .filter(r -> "smartline.settings.aboutSmartLine".equals(r.params.get("eventId"))).map(r -> r.params.get("usrin")).findFirst().orElse(null);
        SignedIn.idleUntil(() -> about.get() != null);
        assertEquals("plat,android^AppName,SmartLine", about.get());
    }

    /** The tour's sign-in tap, the login (user id) and the plan offering of a picked number reach the Singular stand-in. */
    @Test
    public void signInAndOfferingTelemetryReachSingular() throws Exception {
        // Singular.events is static and survives between tests, so it is cleared before the
        // launcher records anything.
        Singular.events.clear();
        Activity tour = SignedIn.follow(Robolectric.buildActivity(GdmLauncherActivity.class).setup().get());
        ((ViewGroup) tour.findViewById(R.id.carousel_button_container)).getChildAt(1).performClick();
        SignedIn.signIn();
        // The offering screen reads the selected number from SessionState, so it is set before the
        // screen is built.
        SessionState.getInstance().setSelected(new NumberPickerItem("+14805550177", "(480) 555-0177", "Phoenix, AZ", false, true));
        Robolectric.buildActivity(ProductOfferingActivity.class).setup();

        // The list must match in both content and order: launch, sign-in tap, then the offering's
        // freeTrial.
        assertEquals(List.of("landingPage.Launch", "landingPage.SignIn", "freeTrial"), Singular.events);
        assertEquals(server.state.users.get(StandInState.TEST_USERNAME).shopperId, Singular.customUserId);
    }

    /** After the login the Crashlytics user is the selected line's number. */
    @Test
    public void loginSetsCrashlyticsUser() throws Exception {
        AppPreferences.getInstance().setOnBoardingCompleted(true);
        SignedIn.signIn();
        SignedIn.settle();

        // The user id is not public in Crashlytics, so the test reaches it by reflection through
        // core, its controller and the user metadata.
        Field core = FirebaseCrashlytics.class.getDeclaredField("core");
        core.setAccessible(true);
        Method controller = core.getType().getDeclaredMethod("getController");
        controller.setAccessible(true);
        Object c = controller.invoke(core.get(FirebaseCrashlytics.getInstance()));
        Method metadata = c.getClass().getDeclaredMethod("getUserMetadata");
        metadata.setAccessible(true);
        Object m = metadata.invoke(c);
        assertEquals("5555550101", m.getClass().getMethod("getUserId").invoke(m));
    }
}
