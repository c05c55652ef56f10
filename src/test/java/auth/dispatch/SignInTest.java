/*
 * Exercises AuthDispatcher's password, phone, factor and validate calls and HeartbeatScheduler
 * against a StandInServer, checking both the callback reached and the account AccountStore ends up
 * holding. setUp wires ApiClient to a Volley executor aimed at the server, then resets Realm
 * storage and installs a fresh AccountStore so each test starts with no stored account. Every
 * request helper clears outcome, fires one request whose anonymous callbacks all funnel into
 * answer(), and blocks in await() until one of them runs. Challenge ids and factor data travel
 * from one step to the next through the data field.
 */
package auth.dispatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.toolbox.Volley;
import com.landeto.gdm.auth.persistence.AccountStore;
import com.landeto.gdm.auth.signin.responses.GdmAuthFailureResponsePostSignIn;
import com.landeto.gdm.auth.signin.responses.GdmAuthSuccessResponsePostSignIn;

import java.util.ArrayList;

import app.auth.phone.PhoneChallengeRequest;
import app.auth3.UsernameSignInRequest;
import auth.failure.ApiFailure;
import auth.heartbeat.HeartbeatCallback;
import auth.heartbeat3.HeartbeatScheduler;
import com.landeto.gdm.auth.tokenheartbeat.responses.GdmAuthSuccessResponsePostTokenHeartbeat;
import n5.FactorDetailsCallbacks;
import p5.FactorDetailsRequest;
import q5.SignInFailure;
import q5.SignInResult;
import auth.callback.AuthCallbacks;
import auth.model.AuthErrorResponse;
import auth.model.AuthSuccessResponse;
import auth.sso2.AuthResponse;
import auth.sso2.BaseResultCallback;
import auth.sso2.SignInStatus;
import auth.sso2.SsoEndpoint;
import auth.validate.ValidateRequest;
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
import signin.SignInCallbacks;
import signin.callback.SignInListener;
import standin.StandInServer;
import standin.StandInState;

/** Sign-in by password and by phone: AuthDispatcher -> the stand-in SSO -> the dispatchers -> AccountStore. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private final StandInServer server = new StandInServer();
    private String call;
    private AuthResponse outcome;
    /**
     * Holds getData() from the last success or second-factor response; later steps pass it on as
     * the challenge id for validate or as the FactorDetailsRequest argument.
     */
    private String data;

    @Before
    public void setUp() throws Exception {
        SsoEndpoint.setBaseUrl(server.start());
        RequestFactory factory = new RequestFactory(Volley.newRequestQueue(RuntimeEnvironment.getApplication(), new TelephonyHttpStack(new ArrayList<>())));
        VolleyRequestExecutor executor = new VolleyRequestExecutor(factory);
        executor.registerRequestType(new RequestBodyParser(), BodyRequest.class);
        ApiClient.setRequestExecutor(executor);
        // Realm must be initialised before deleteRealm and before AccountStore is built; deleting
        // the configured realm drops any session an earlier test stored.
        io.realm.Realm.init(RuntimeEnvironment.getApplication());
        io.realm.Realm.deleteRealm(com.landeto.gdm.auth.persistence.RealmConfigProvider.getInstance(RuntimeEnvironment.getApplication()).getConfiguration());
        log.LogConfig.getInstance().setLoggerFactory(new log.DefaultLoggerFactory());
        // A new AccountStore replaces the shared instance, so getCurrentSession() in the tests
        // reflects only this test's sign-ins.
        AccountStore.setInstance(new AccountStore(RuntimeEnvironment.getApplication()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Single sink for every callback: records which one ran and its AuthResponse, and setting
     * outcome is what ends the await() loop.
     */
    private void answer(String name, AuthResponse response) {
        call = name;
        outcome = response;
    }

    private void await() throws InterruptedException {
        // Polls up to 500 times with a 10 ms sleep, about 5 seconds in all, idling the main looper
        // each time so responses delivered there reach the callbacks; it returns early once
        // outcome is set and on timeout simply returns, leaving the next assertion to fail.
        for (int i = 0; i < 500 && outcome == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Signs in as StandInState.TEST_USERNAME with the given password.
     */
    private void signIn(String password) throws InterruptedException {
        signIn(StandInState.TEST_USERNAME, password);
    }

    private void signIn(String username, String password) throws InterruptedException {
        // Reset so await() waits for this request's answer rather than seeing the previous one.
        outcome = null;
        AuthDispatcher.sendUsernameSignInRequest("signIn", ApiClient.getInstance(),
                new UsernameSignInRequest(username, password, "app"), new SignInCallbacks() {
                    public void onSignInSuccess(AuthResponse r, GdmAuthSuccessResponsePostSignIn s) { answer("success", r); }
                    public void onSignInFailure(AuthResponse r, GdmAuthFailureResponsePostSignIn f) { answer("failure", r); }
                    public void onSignInRequestError(AuthResponse r) { answer("requestError", r); }
                    // Keeps the response data because the second-factor test needs it to ask for
                    // the factors and to validate the code.
                    public void onSecondFactorRequired(AuthResponse r, GdmAuthSuccessResponsePostSignIn s) { data = s.getData(); answer("secondFactor", r); }
                    public void onSecondFactorFailure(AuthResponse r, GdmAuthFailureResponsePostSignIn f) { answer("secondFactorFailure", r); }
                    public void onSecondFactorRequestError(AuthResponse r) { answer("secondFactorError", r); }
                    public void onVerificationRequired(AuthResponse r, GdmAuthSuccessResponsePostSignIn s) { answer("verification", r); }
                    public void onVerificationFailure(AuthResponse r, GdmAuthFailureResponsePostSignIn f) { answer("verificationFailure", r); }
                });
        await();
    }

    private void validate(String challengeId, String code) throws InterruptedException {
        outcome = null;
        // The string p_sms is the same value the second-factor test expects as the listed factor's
        // type.
        AuthDispatcher.sendValidateRequest("validate", ApiClient.getInstance(), new ValidateRequest("p_sms", challengeId, code), new AuthCallbacks() {
            public void onSuccess(AuthResponse r, AuthSuccessResponse s) { answer("success", r); }
            public void onError(AuthResponse r, AuthErrorResponse e) { answer("error", r); }
            public void onInvalidCode(AuthResponse r, AuthErrorResponse e) { answer("invalidCode", r); }
            public void onTooManyTries(AuthResponse r, AuthErrorResponse e) { answer("tooManyTries", r); }
            public void onFailure(AuthResponse r) { answer("failure", r); }
        });
        await();
    }

    @Test
    public void passwordSignInStoresTheSessionAndAWrongPasswordIsRefused() throws Exception {
        signIn("Wrong123");
        assertEquals("failure", call);
        assertEquals(SignInStatus.INVALID_PASSWORD, outcome.getStatus());

        signIn(StandInState.TEST_PASSWORD);
        assertEquals("success", call);
        assertEquals(StandInState.TEST_USERNAME, AccountStore.getInstance().getCurrentSession().getToken().getAccountName());

        // A second account signed in on the same device becomes the current one.
        server.state.addUser("second.user", "Second123", "second@example.com", "+14805550177");
        signIn("second.user", "Second123");
        assertEquals("success", call);
        assertEquals("second.user", AccountStore.getInstance().getCurrentSession().getToken().getAccountName());
    }

    @Test
    public void phoneSignInRefusesABadCodeAndAcceptsTheSmsCode() throws Exception {
        // Cleared by hand because this request is sent inline rather than through a helper.
        outcome = null;
        AuthDispatcher.sendPhoneChallengeRequest("phone", ApiClient.getInstance(), new PhoneChallengeRequest(StandInState.TEST_PHONE), new SignInListener() {
            public void onFailure(AuthResponse r, BaseResultCallback c) { answer("failure", r); }
            // The success data is the challenge id that both validate calls below send with their
            // code.
            public void onSuccess(AuthResponse r, GdmAuthSuccessResponsePostSignIn s) { data = s.getData(); answer("success", r); }
            public void onError(AuthResponse r, BaseResultCallback c) { answer("error", r); }
        });
        await();
        assertEquals("success", call);

        // Chooses a code sure to differ from the one sent: if the server sent 000000 the test
        // types 111111, otherwise 000000, so onInvalidCode is expected.
        validate(data, "000000".equals(server.state.lastSmsCode(StandInState.TEST_PHONE)) ? "111111" : "000000");
        assertEquals("invalidCode", call);

        // lastSmsCode reads the code the server recorded for that phone, the one a user would have
        // received.
        validate(data, server.state.lastSmsCode(StandInState.TEST_PHONE));
        assertEquals("success", call);
        assertEquals(StandInState.TEST_USERNAME, AccountStore.getInstance().getCurrentSession().getToken().getAccountName());
    }

    @Test
    public void secondFactorListsTheSmsFactorAndItsCodeSignsIn() throws Exception {
        // addUser returns the new user's record, whose secondFactorSms flag makes the password
        // sign-in stop at onSecondFactorRequired.
        server.state.addUser("two.factor", "Twofactor1", "two@example.com", "+15555550123").secondFactorSms = true;
        signIn("two.factor", "Twofactor1");
        assertEquals("secondFactor", call);

        // One-element array so the anonymous callback can store the result while the variable
        // itself stays effectively final.
        final SignInResult[] factors = new SignInResult[1];
        outcome = null;
        AuthDispatcher.sendFactorRequest("factors", ApiClient.getInstance(), new FactorDetailsRequest(data), new FactorDetailsCallbacks() {
            public void onFactorDetailsSuccess(AuthResponse r, SignInResult result) { factors[0] = result; answer("success", r); }
            public void onFactorDetailsError(AuthResponse r, SignInFailure f) { answer("error", r); }
            public void onFactorDetailsFailure(AuthResponse r, SignInFailure f) { answer("failure", r); }
        });
        await();
        // The listed factor carries both its type and the phone the code went to; that phone is
        // used next to look up the code.
        assertEquals("p_sms", factors[0].getFactor().getType());

        // The same data that started the factor listing serves as the challenge id when
        // validating.
        validate(data, server.state.lastSmsCode(factors[0].getFactor().getPhone()));
        assertEquals("success", call);
        assertEquals("two.factor", AccountStore.getInstance().getCurrentSession().getToken().getAccountName());
    }

    @Test
    public void heartbeatRenewsTheTokenUntilItIsRevoked() throws Exception {
        // Signs in first so there is a stored token for the heartbeat to renew.
        signIn(StandInState.TEST_PASSWORD);
        HeartbeatCallback listener = new HeartbeatCallback() {
            public void onError(AuthResponse r, ApiFailure e) { answer("error", r); }
            public void onSuccess(AuthResponse r, GdmAuthSuccessResponsePostTokenHeartbeat s) { answer("success", r); }
            public void onFailure(AuthResponse r, ApiFailure e) { answer("failure", r); }
            public void onDone() { }
        };
        // signIn left outcome set; clearing it keeps await() from returning before the heartbeat
        // answers.
        outcome = null;
        HeartbeatScheduler heartbeat = new HeartbeatScheduler("app", 60000, listener, "session");
        heartbeat.start();
        await();
        // Stopped once an answer arrives and before the server state changes; the same scheduler
        // is started again below.
        heartbeat.stop();
        assertEquals("success", call);

        // After revocation the server refuses the token, so the next heartbeat is expected at
        // onFailure with code -11.
        server.state.revokeTokens(StandInState.TEST_USERNAME);
        outcome = null;
        heartbeat.start();
        await();
        heartbeat.stop();
        assertEquals("failure", call);
        assertEquals(-11, outcome.getCode());
    }
}
