package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.landeto.gdm.telephony.TelephonyApp;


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
        for (int i = 0; i < 3000 && !cond.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Signs the test user in through the sign-in screen; returns the screen the app opens. */
    public static Activity signIn() throws InterruptedException {
        return ScreenSignIn.signIn();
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
