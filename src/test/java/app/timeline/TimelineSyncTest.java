/*
 * Checks timeline sync rules over HTTP against a StandInServer without starting the app. signIn
 * sets up logging, starts the server and posts the test credentials for a JWT, which call then
 * sends in an sso-jwt Authorization header. Responses are parsed with PhoneUtils.gson into the
 * app's models, and a TreeSet with EventComparator checks how a sent event matches its pending
 * placeholder. Two further tests check how a validation error maps to its displayed message and
 * how IsoDateFormatter prints a time under a default zone other than UTC.
 */
package app.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.google.gson.JsonObject;
import com.landeto.gdm.telephony.core.IsoDateFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.TimeZone;
import java.util.TreeSet;

import app.account.EventsResponse;
import app.account.MessageThread;
import app.account.ThreadUpdate;
import app.account.TimelineEvent;
import app.account.TimelineEventType;
import app.api.model.ApiErrorResponse;
import app.contacts2.PhoneUtils;
import app.logging.LogConfigurator;
import app.telephony.ErrorCategory;
import log.LogConfig;
import standin.StandInServer;
import standin.StandInState;

/**
 * Timeline sync rules on the stand-in's threads and events, read through the app's Gson and
 * models (TimelineController2 and the Realm stores wait for TelephonyApp).
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineSyncTest {
    /**
     * Path prefix of the test system's endpoints, with the plus sign kept as it is.
     */
    private static final String SYSTEM = "/systems/+15555550101";
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh server.
     */
    private final StandInServer server = new StandInServer();
    private String base;
    /**
     * Still null while signIn requests the token, so that request is sent without Authorization.
     */
    private String jwt;

    @Before
    public void signIn() throws Exception {
        // As TelephonyApp's start sets up logging.
        LogConfig.getInstance().setLoggerFactory(new LogConfigurator(RuntimeEnvironment.getApplication(), "logging.properties", null));
        // start returns the base URL that call puts in front of every path.
        base = server.start(0);
        String body = "{\"username\":\"" + StandInState.TEST_USERNAME + "\",\"password\":\"" + StandInState.TEST_PASSWORD + "\"}";
        // The token comes back as the data string of a JSON object.
        jwt = PhoneUtils.gson.fromJson(call("POST", "/v1/api/native/app/token", body), JsonObject.class).get("data").getAsString();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** A sent SMS comes back as a changed event that takes its placeholder's place. */
    @Test
    public void sentSmsReplacesItsPlaceholderInChangedEvents() throws Exception {
        // Picks the thread with +15555550123 from the listed Threads.
        MessageThread thread = PhoneUtils.gson.fromJson(call("GET", SYSTEM + "/timeline/threads", null), JsonObject.class)
                .getAsJsonArray("Threads").asList().stream().map(t -> PhoneUtils.gson.fromJson(t, MessageThread.class))
                .filter(t -> t.getEndpoint().equals("+15555550123")).findFirst().get();
        EventsResponse full = PhoneUtils.gson.fromJson(call("GET", SYSTEM + "/timeline/threads/" + thread.getThreadId() + "/events", null), EventsResponse.class);
        // The edit time from the first fetch; the later request asks only for events changed after
        // it.
        Date cached = full.timelineThread.getEditTimeUtc();
        // TreeSet.add returns false for an event that the comparator ranks equal to one already
        // held, which the test uses to match the sent event to its placeholder.
        TreeSet<TimelineEvent> events = new TreeSet<>(new EventComparator());
        events.addAll(full.events);
        TimelineEvent placeholder = TimelineEvent.createPending(thread.getThreadId(), TimelineEventType.OutgoingSms, "On my way");
        // Given a create time 500 ms after the cached edit time.
        placeholder.setCreateTime(new Date(cached.getTime() + 500));
        // The placeholder is new, so the set grows to three events.
        assertTrue(events.add(placeholder));

        // The placeholder's ClientTag is sent with the SMS so the server's event can be tied to
        // it.
        call("POST", SYSTEM + "/textMessages/sms", "{\"ToPhoneNumber\":\"+15555550123\",\"Text\":\"On my way\",\"ClientTag\":\"" + placeholder.getClientTag() + "\"}");
        // editTimeUtc is Instant's ISO-8601 text of the cached time.
        ThreadUpdate update = PhoneUtils.gson.fromJson(call("GET", SYSTEM + "/timeline/threads/" + thread.getThreadId()
                + "/events?editTimeUtc=" + cached.toInstant(), null), ThreadUpdate.class);

        assertEquals(1, update.getModified().size());
        TimelineEvent sent = update.getModified().get(0);
        assertFalse(sent.hasMatchingClientTag());
        // The thread's edit time moves past the cached one once the SMS is recorded.
        assertTrue(update.getThread().getEditTimeUtc().after(cached));
        // Refused as equal to the placeholder, so the count stays at 3: two fetched events plus
        // the placeholder.
        assertFalse(events.add(sent));
        assertEquals(3, events.size());
    }

    /** An empty number is refused with the validation message the app shows. */
    @Test
    public void smsToEmptyNumberIsRefusedWithItsMessage() throws Exception {
        // An empty ToPhoneNumber; the body comes from the error stream because the status is 400.
        ApiErrorResponse error = PhoneUtils.gson.fromJson(call("POST", SYSTEM + "/textMessages/sms", "{\"ToPhoneNumber\":\"\",\"Text\":\"Hi\"}"), ApiErrorResponse.class);

        assertEquals(400, error.status);
        // The error code maps through ErrorCategory to the app's string for an invalid number.
        assertEquals("Enter a valid phone number.", ErrorCategory.getErrorMessage(RuntimeEnvironment.getApplication(), ErrorCategory.fromString(error.code)));
    }

    /** An event's reported create time is in UTC, as its Z says, with the milliseconds leading the seven fraction digits. */
    @Test
    public void reportedCreateTimeIsUtcWithItsFraction() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is moved off UTC to show that the formatter does not use it;
        // America/Phoenix keeps one offset all year.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Phoenix"));
        try {
            // Date(1234) is 1.234 s after the epoch: the digits .234 padded with four zeros fill
            // the seven fraction places.
            assertEquals("1970-01-01T00:00:01.2340000Z", IsoDateFormatter.INSTANCE.getFormatter().format(new Date(1234)));
        } finally {
            // Restores the original zone so later tests are not affected.
            TimeZone.setDefault(zone);
        }
    }

    private String call(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod(method);
        if (jwt != null) c.setRequestProperty("Authorization", "sso-jwt " + jwt);
        if (body != null) {
            // setDoOutput must be set before getOutputStream; the body is UTF-8 JSON.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
        }
        // Statuses of 400 and above are read from getErrorStream, because getInputStream throws
        // for them.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
