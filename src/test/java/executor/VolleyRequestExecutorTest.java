/*
 * Sends one request through ApiClient, VolleyRequestExecutor, RequestFactory and
 * TelephonyHttpStack to a local HttpServer, and checks what the server received and what came
 * back. setUp starts the server and installs the executor on ApiClient before each test. send
 * enqueues the request, then keeps idling the main looper until the listener has stored a
 * response. The server handler and the listener fill the fields that the assertions then read.
 */
package executor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import app.request.TelephonyRequest;

import org.robolectric.RuntimeEnvironment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.landeto.gdm.auth.core.GdmAuthSsoToken;
import com.sun.net.httpserver.HttpServer;

import http.TelephonyHttpStack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import networking.ApiClient;
import networking.request.BodyStringRequest;
import networking.request.HttpMethod;
import networking.request.HttpResponse;
import networking.request.ResponseListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import requestqueue.RequestFactory;

/** ApiClient -> VolleyRequestExecutor -> RequestFactory -> TelephonyHttpStack -> a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class VolleyRequestExecutorTest {

    /**
     * Bound to an OS-chosen port, which send reads back to build each URL.
     */
    private HttpServer server;
    /**
     * Filled on the server's handler thread under the keys line, app, auth, type and body, and
     * read by the test after send returns.
     */
    private final Map<String, String> seen = new HashMap<>();
    /**
     * Set by either listener callback; send polls it for null to know the exchange has finished.
     */
    private HttpResponse result;
    private boolean failed;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free port, so parallel runs don't collide.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The whole body is read before the response is sent, so seen holds the full text the
            // client wrote.
            in.transferTo(body);
            seen.put("line", exchange.getRequestMethod() + " " + exchange.getRequestURI());
            seen.put("app", exchange.getRequestHeaders().getFirst("X-GD-App"));
            seen.put("auth", exchange.getRequestHeaders().getFirst("Authorization"));
            seen.put("type", exchange.getRequestHeaders().getFirst("Content-Type"));
            seen.put("body", body.toString("UTF-8"));
            // Paths beginning with /missing get 404 and all others get 200, so a test picks the
            // outcome by its path.
            int code = exchange.getRequestURI().getPath().startsWith("/missing") ? 404 : 200;
            // The body echoes the status, so "/missing" yields {"code":404} and any other path
            // yields {"code":200}.
            byte[] answer = ("{\"code\":" + code + "}").getBytes(StandardCharsets.UTF_8);
            // The exact body length is sent so the client reads a fixed-length body rather than a
            // chunked one.
            exchange.sendResponseHeaders(code, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication(), new TelephonyHttpStack(new ArrayList<>()));
        RequestFactory factory = new RequestFactory(queue);
        factory.setRetryPolicy(15000, 0, 1.0f);
        VolleyRequestExecutor executor = new VolleyRequestExecutor(factory);
        // Registers RequestBodyParser for BodyRequest before the executor becomes the one
        // ApiClient uses.
        executor.registerRequestType(new RequestBodyParser(), networking.request.BodyRequest.class);
        // ApiClient holds the executor statically, so each setUp installs a new one wired to the
        // new queue.
        ApiClient.setRequestExecutor(executor);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** A project request as the app/request classes are: TelephonyRequest with a string body. */
    private static class Put extends TelephonyRequest implements BodyStringRequest {
        private final String url;
        private final HttpMethod method;
        private final String body;

        Put(String url, HttpMethod method, String body) {
            this.url = url;
            this.method = method;
            this.body = body;
        }

        public String getBody() { return body; }
        public String getURL() { return url; }
        public HttpMethod getRequestMethod() { return method; }
    }

    private void send(String path, HttpMethod method, String body) throws InterruptedException {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        TelephonyRequest request = new Put(url, method, body);
        // The token is a three-part JWT string whose middle part is URL-safe Base64 of
        // {"shopperId":"42"}; the first test expects the Authorization header to begin with
        // "sso-jwt h.".
        request.setToken(GdmAuthSsoToken.fromJwtString("h." + Base64.encodeToString("{\"shopperId\":\"42\"}".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP) + ".s"));
        ApiClient.getInstance().enqueue("tag", request, new ResponseListener() {
            public void onSuccess(HttpResponse response) { result = response; }
            public void onFailure(HttpResponse response) { result = response; failed = true; }
        });
        // Polls up to 500 times at 10 ms, about 5 seconds; idling the main looper runs Volley's
        // delivery of the response, which calls the listener.
        for (int i = 0; i < 500 && result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void requestGoesOutWithMethodPathHeadersAndBody() throws Exception {
        send("/systems/7/businessHours", HttpMethod.PUT, "{\"open\":true}");

        // The method and path the server saw must match what send was given.
        assertEquals("PUT /systems/7/businessHours", seen.get("line"));
        assertEquals(TelephonyRequest.HTTP_APP_HEADER_VALUE, seen.get("app"));
        assertEquals(true, seen.get("auth").startsWith("sso-jwt h."));
        assertEquals("application/json; charset=utf-8", seen.get("type"));
        assertEquals("{\"open\":true}", seen.get("body"));
        assertEquals(false, failed);
        assertEquals("{\"code\":200}", result.getBody());
    }

    @Test
    public void errorStatusReachesFailurePath() throws Exception {
        // The /missing path makes the handler answer 404, which must arrive through onFailure with
        // its status and body.
        send("/missing", HttpMethod.POST, "{}");

        assertEquals(true, failed);
        assertEquals(404, result.getStatusCode());
        assertEquals("{\"code\":404}", result.getBody());
    }
}
