package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.landeto.gdm.auth.persistence.RealmConfigProvider;
import com.landeto.gdm.telephony.TelephonyApp;
import com.landeto.gdm.telephony.core.EnvironmentHelper;

import io.realm.Realm;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import auth.sso2.SsoEndpoint;
import metrics.TrafficApi;

/**
 * Test support: the stand-in server with the app (TelephonyApp, started by Robolectric) pointed at it, and the
 * stand-in's test user signed in through the sign-in screen.
 */
public final class SignedIn {
    private SignedIn() {
    }

    public static StandInServer startServer() throws IOException {
        StandInServer server = new StandInServer();
        String url = server.start();
        TelephonyApp.setBaseApi(url);
        SsoEndpoint.setBaseUrl(url);
        // The app's sso_host names APP_PORT; only when that port was taken is the stand-in's SSO host set here.
        if (!url.endsWith(":" + StandInServer.APP_PORT)) EnvironmentHelper.getInstance().setSsoHost(url);
        TrafficApi.setBaseUrl(url);
        try {
            // The partner API host (e-mail updates) is read once from its override string, which names the usual port.
            java.lang.reflect.Field partnerApi = TelephonyApp.class.getDeclaredField("godaddyApi");
            partnerApi.setAccessible(true);
            partnerApi.set(null, url);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    /** Runs the main looper until cond holds (network answers arrive on other threads). */
    public static void idleUntil(java.util.function.BooleanSupplier cond) throws InterruptedException {
        idle(3000, cond);
    }

    /** Runs the main looper for about three seconds while the stand-in's answers arrive. */
    public static void settle() throws InterruptedException {
        idle(300, () -> false);
    }

    private static void idle(int rounds, java.util.function.BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < rounds && !cond.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Signs the test user in through the sign-in screen; returns the screen the app opens. */
    public static Activity signIn() throws InterruptedException {
        return ScreenSignIn.signIn();
    }

    /** Starts the screen that from asked for last. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(asActivity(next), next).setup().get();
    }

    /** The in-memory Realm outlives the test: drops the signed-in session so later tests start signed out. */
    public static void forgetSession() {
        Realm realm = Realm.getInstance(RealmConfigProvider.getInstance(RuntimeEnvironment.getApplication()).getConfiguration());
        realm.beginTransaction();
        realm.deleteAll();
        realm.commitTransaction();
        realm.close();
    }

    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> asActivity(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
