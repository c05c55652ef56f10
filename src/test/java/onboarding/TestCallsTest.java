/*
 * Robolectric tests of the two test-call steps against the server, with the test user signed in
 * and the device number stored before each test. The outbound test clicks continue, finds the call
 * the server reserved, checks that the app dials its switchboard number, then returns from the
 * call and answers "it worked", which leads to GettingCallsActivity. The inbound test binds
 * PhoneStateListenerService by hand and asks the server to call the device. It then plays a
 * ringing and an idle call state through TelephonyManager's shadow, which shows the success
 * layout, and its continue leads to ContentActivity.
 */
package onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.AppPreferences;
import com.landeto.gdm.telephony.services.PhoneStateListenerService;
import com.landeto.gdm.telephony.ui.ContentActivity;
import com.landeto.gdm.telephony.ui.onboarding.GettingCallsActivity;
import com.landeto.gdm.telephony.ui.onboarding.MakingCallsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.SignedIn;
import standin.StandInServer;
import standin.StandInState;

/** The test call steps: an outbound call dialled through the switchboard, an inbound call to the device. */
@RunWith(RobolectricTestRunner.class)
public class TestCallsTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = SignedIn.startServer();
        SignedIn.signIn();
        // Stored as ten digits; both tests expect the server to receive it as "+14805550199".
        AppPreferences.getInstance().setDevicePhoneNumber("4805550199");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void outboundTestCallDialsTheSwitchboard() throws Exception {
        // Granted before the screen starts, since ACTION_CALL needs CALL_PHONE.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Activity screen = Robolectric.buildActivity(MakingCallsActivity.class).setup().get();
        // Each call removes one queued intent, so the loop empties the queue and the peek below
        // sees only the dial that the click starts.
        while (shadowOf(screen).getNextStartedActivityForResult() != null) { } // the onboarding's own step
        screen.findViewById(R.id.continue_button).performClick();
        // The dial starts only after the server has answered the reservation request.
        SignedIn.idleUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);

        // The server logs each reservation; its device field carries the stored number with the +1
        // prefix.
        StandInState.CallReservation call = server.state.calls.get(0);
        assertEquals("+14805550199", call.device);
        ShadowActivity.IntentForResult dialled = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CALL, dialled.intent.getAction());
        // The app dials the reservation's switchboard number, so a reservation with
        // switchboardNumber N must give the data string "tel:" + N.
        assertEquals("tel:" + call.switchboardNumber, dialled.intent.getDataString());

        // Returns from the dialer as cancelled. idleMainLooper then moves the main looper's clock
        // two seconds ahead and runs every task that falls due, so tasks posted with a delay of up
        // to two seconds have run.
        shadowOf(screen).receiveResult(dialled.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.did_the_call_work_layout).getVisibility());
        // Answering that the call worked moves on to the inbound call step.
        screen.findViewById(R.id.continue_button_green).performClick();
        assertEquals(GettingCallsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inboundTestCallRingsTheDevice() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, PhoneStateListenerService.class);
        // Robolectric does not create services for bindService by itself; this hands the binder
        // returned by the service's onBind to any bind made with this intent.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, PhoneStateListenerService.class),
                Robolectric.buildService(PhoneStateListenerService.class).create().get().onBind(bind));
        Activity screen = Robolectric.buildActivity(GettingCallsActivity.class).setup().get();
        // Runs the tasks that setup posted, such as the service connection callback, before the
        // click.
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.continue_button).performClick();
        // The server logs the call it places; its to field must be the device's number with the +1
        // prefix.
        SignedIn.idleUntil(() -> !server.state.calls.isEmpty());
        assertEquals("+14805550199", server.state.calls.get(0).to);

        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        // A ringing state followed by idle acts out a call that rang and ended. The shadow passes
        // each state to the registered listeners, so the screen shows success with no further
        // idling.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "+15555550101");
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "+15555550101");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.getting_calls_activity_success_layout).getVisibility());
        assertTrue(screen.findViewById(R.id.continue_button).isShown()); // the success's continue stays on screen
        screen.findViewById(R.id.continue_button).performClick();
        assertEquals(ContentActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
