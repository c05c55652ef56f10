/*
 * Drives SecondaryAuthDispatcher.sendCreateUserRequest over real Volley requests against a
 * StandInServer and checks which ResultHandler callback fires. setUp starts the server, points
 * SsoEndpoint at it and installs a VolleyRequestExecutor on ApiClient before the test runs.
 * create() then sends one request and polls until a callback fills outcome. Creating the same
 * username twice shows the first call reaching handleRequest and the second reaching handleResult
 * with an error code.
 */
package auth.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import app.auth.request.CreateUserRequest;
import app.base.ApiResult;
import app.base.BaseResult;
import app.callback.ResultHandler;
import auth.sso2.AuthResponse;
import auth.sso2.CreateUserStatus;
import auth.sso2.SsoEndpoint;
import executor.RequestBodyParser;
import executor.VolleyRequestExecutor;
import http.TelephonyHttpStack;
import networking.ApiClient;
import networking.request.BodyRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import requestqueue.RequestFactory;
import standin.StandInServer;

/** Create user: SecondaryAuthDispatcher -> the stand-in SSO -> AuthResponseHandler -> ResultHandler. */
@RunWith(RobolectricTestRunner.class)
public class CreateUserTest {

    private final StandInServer server = new StandInServer();
    /**
     * Set by whichever ResultHandler callback runs; null means no answer yet, which is what the
     * polling loop in create() waits on.
     */
    private AuthResponse outcome;
    /**
     * Name of the callback that fired, so the test can tell handleRequest from handleResult even
     * though both carry an AuthResponse.
     */
    private String call;

    @Before
    public void setUp() throws Exception {
        // The server has to be started before its address can be handed to SsoEndpoint; the
        // requests below go there.
        SsoEndpoint.setBaseUrl(server.start());
        RequestFactory factory = new RequestFactory(Volley.newRequestQueue(RuntimeEnvironment.getApplication(), new TelephonyHttpStack(new ArrayList<>())));
        VolleyRequestExecutor executor = new VolleyRequestExecutor(factory);
        executor.registerRequestType(new RequestBodyParser(), BodyRequest.class);
        // Installed statically, so ApiClient.getInstance() in create() uses this executor and its
        // Volley queue built on the test application.
        ApiClient.setRequestExecutor(executor);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void create(String username, String password) throws InterruptedException {
        // Cleared first so a second call does not return at once with the previous answer.
        outcome = null;
        SecondaryAuthDispatcher.sendCreateUserRequest("create", ApiClient.getInstance(),
                new CreateUserRequest("new@example.com", username, password, "4821"), new ResultHandler() {
                    public void handleResult(AuthResponse r, ApiResult result) { call = "result"; outcome = r; }
                    public void handleError(AuthResponse r, ApiResult error) { call = "error"; outcome = r; }
                    public void handleRequest(AuthResponse r, BaseResult result) { call = "request"; outcome = r; }
                    public void cancel(AuthResponse r) { call = "cancel"; outcome = r; }
                });
        // Waits at most 500 rounds of 10 ms sleep, about 5 seconds, idling the main looper each
        // round so Volley responses delivered there reach the handler; it stops as soon as outcome
        // is set.
        for (int i = 0; i < 500 && outcome == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void createsUserOnceThenReportsTheNameTaken() throws Exception {
        create("new.user", "Newpass123");
        assertEquals("request", call);
        assertEquals(CreateUserStatus.CREATE_USER_SUCCESS, outcome.getStatus());
        assertTrue(server.state.users.containsKey("new.user"));

        // Same username again: the server already holds new.user, so this time handleResult is
        // called with code 1006 instead of handleRequest.
        create("new.user", "Newpass123");
        assertEquals("result", call);
        assertEquals(1006, outcome.getCode());
    }
}
