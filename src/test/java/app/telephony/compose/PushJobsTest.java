package app.telephony.compose;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.settings.SettingsFragment;
import standin.SignedIn;
import standin.StandInServer;

/** Issue 7 job 1: the websocket push of a new message, from the app's start signed in to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = SignedIn.startServer();
        // The app's websocket opens <API host>/stream of its environment: that host is the stand-in's stream.
        EnvironmentHelper env = EnvironmentHelper.getInstance();
        EnvironmentHelper.setEnvironment(new AppEnvironment(env.getBuildType(), server.streamBaseUrl(), env.getGdApiUrl(),
                env.getReamazeUrl(), env.getSsoUrl(), env.getBaseUrl(), env.getAppId()));
        ClientRegistry.getEnv().post(new EnvironmentHelper.EnvironmentChange(Environment.PROD, Environment.PROD));
    }

    @After
    public void stop() {
        TelephonyApp.clearSession();
        server.stop();
    }

    /** Job 1: a pushed message from a new number joins the threads list; on the settings tab one shows an in-app notification. */
    @Test
    public void pushedMessageUpdatesTheListAndNotifies() throws Exception {
        AppPreferences.getInstance().setOnBoardingCompleted(true);
        ContentActivity main = (ContentActivity) SignedIn.signIn();
        SignedIn.idleUntil(() -> threads(main) != null && threads(main).getAdapter().getItemCount() == 2
                && !server.state.requests("WS", "/stream").isEmpty());
        server.state.addEvent("+15555550101", "+15555550177", "IncomingSms", "Do you deliver?");
        SignedIn.idleUntil(() -> threads(main).getAdapter().getItemCount() == 3);
        RecyclerView list = threads(main);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View top = list.getChildAt(0);
        assertEquals("+15555550177 Do you deliver?", ((TextView) top.findViewById(R.id.thread_item_name)).getText()
                + " " + ((TextView) top.findViewById(R.id.thread_item_text)).getText());

        ((BottomNavigationView) main.findViewById(R.id.content_navigation)).setSelectedItemId(R.id.content_tab_settings);
        SignedIn.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_host) instanceof SettingsFragment);
        String tag = "in-app-notification-" + server.state.addEvent("+15555550101", "+15555550123", "IncomingSms", "See you at 5.").threadId;
        SignedIn.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        Dialog shown = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        assertEquals("See you at 5.", ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
    }

    private static RecyclerView threads(ContentActivity main) {
        return main.findViewById(R.id.threads_recyclerView);
    }
}
