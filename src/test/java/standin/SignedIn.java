package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.landeto.gdm.auth.signin.responses.GdmAuthFailureResponsePostSignIn;
import com.landeto.gdm.auth.signin.responses.GdmAuthSuccessResponsePostSignIn;
import com.landeto.gdm.telephony.TelephonyApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import app.auth3.UsernameSignInRequest;
import auth.dispatch.AuthDispatcher;
import auth.sso2.AuthResponse;
import auth.sso2.SsoEndpoint;
import metrics.TrafficApi;
import networking.ApiClient;
import signin.SignInCallbacks;

/**
 * Test support: the stand-in server with the app (TelephonyApp, started by Robolectric) pointed at it, and the
 * stand-in's test user signed in through the app's own sign-in request and login completion.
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
        return server;
    }

    /** Runs the main looper until cond holds (network answers arrive on other threads). */
    public static void idleUntil(java.util.function.BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 3000 && !cond.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Signs the test user in and completes the login as the sign-in screen does; returns the screen the app opens. */
    public static Activity signIn() throws InterruptedException {
        final boolean[] done = {false};
        AuthDispatcher.sendUsernameSignInRequest("signIn", ApiClient.getInstance(),
                new UsernameSignInRequest(StandInState.TEST_USERNAME, StandInState.TEST_PASSWORD, "app"), new SignInCallbacks() {
                    public void onSignInSuccess(AuthResponse r, GdmAuthSuccessResponsePostSignIn s) { done[0] = true; }
                    public void onSignInFailure(AuthResponse r, GdmAuthFailureResponsePostSignIn f) { }
                    public void onSignInRequestError(AuthResponse r) { }
                    public void onSecondFactorRequired(AuthResponse r, GdmAuthSuccessResponsePostSignIn s) { }
                    public void onSecondFactorFailure(AuthResponse r, GdmAuthFailureResponsePostSignIn f) { }
                    public void onSecondFactorRequestError(AuthResponse r) { }
                    public void onVerificationRequired(AuthResponse r, GdmAuthSuccessResponsePostSignIn s) { }
                    public void onVerificationFailure(AuthResponse r, GdmAuthFailureResponsePostSignIn f) { }
                });
        idleUntil(() -> done[0]);
        TelephonyApp.getInstance().onLoginComplete(true, false, null);
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(asActivity(next), next).setup().get();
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
