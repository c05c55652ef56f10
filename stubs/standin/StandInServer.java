// Stands in for the app's API server and partner API (sign-in by SMS code, accounts, account
// details) and for the SSO sign-in service (password sign-in with an SMS second factor and its
// factor list, phone challenge, code validation and resend, create user, token heartbeat and refresh, transfer token and the
// /login page it opens), and for the traffic host (session, page and timing events, kept in the request log): one in-process HTTP server on 127.0.0.1 over the state of StandInState.
package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every request reaches handle through the one "/" context, and handle then dispatches it through
 * route. Each read or write of state happens while holding the lock on state, so requests are
 * handled one at a time even though the executor is a cached pool. Tokens are HS256 JWTs signed
 * with a random key made for each instance, so a new StandInServer rejects the tokens of an
 * earlier one. Call start before baseUrl or streamBaseUrl, and call stop when done.
 */
public class StandInServer {
    /** The port named by the app's host strings (res/values/servers_strings.xml); start() takes it when free. */
    public static final int APP_PORT = 47180;
    /**
     * Gson decodes a JSON object into this Map<String, Object> type and gives every number as a
     * Double. That is why claims such as exp and vat are read through Number.longValue().
     */
    private static final Type MAP = new TypeToken<Map<String, Object>>() {}.getType();

    /**
     * handle, streamUser and streamText all lock this object before touching it. Any other thread
     * that changes it has to hold the same lock to stay in step with them.
     */
    public final StandInState state = new StandInState();
    private final Gson gson = new Gson();
    /** The body of the request being handled when it is audio (a greeting upload), else null. */
    private final ThreadLocal<byte[]> rawBody = new ThreadLocal<>();
    /**
     * The HMAC-SHA256 key that signs and checks every token; the constructor fills it with random
     * bytes.
     */
    private final byte[] key = new byte[32];
    /**
     * Both fields stay null until start runs; stop relies on them.
     */
    private HttpServer server;
    private ExecutorService executor;

    /** A reply: HTTP status and body (JSON unless html). */
    private static class Reply {
        /**
         * A body of "" with status 200 is answered with no body at all (see handle).
         */
        final int status; final String body; final boolean html;
        Reply(int status, String body, boolean html) { this.status = status; this.body = body; this.html = html; }
    }

    public StandInServer() {
        // Because the key is random for each instance, a token is only accepted by the server that
        // issued it.
        new SecureRandom().nextBytes(key);
    }

    /** Starts on APP_PORT, or on a free port when that one is taken; returns the base URL. */
    public String start() throws IOException {
        // The fixed port comes first, so host strings built into the app can reach it.
        try {
            return start(APP_PORT);
        } catch (BindException e) {
            // Port 0 lets the system pick any free port; baseUrl then reports the port actually
            // bound.
            return start(0);
        }
    }

    public String start(int port) throws IOException {
        // The server binds to the loopback address only, so it can't be reached from other
        // machines. A backlog of 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        // The single root context receives every path; route does all the dispatching from the
        // split segments.
        server.createContext("/", this::handle);
        server.start();
        // The stream is started after the HTTP server is up, and startStream also hooks state's
        // inbound callback to pushEvent.
        startStream(); // push:
        return baseUrl();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        // The stream is closed first, then the server with no grace delay, then the pool threads
        // are interrupted.
        stopStream(); // push:
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            // The body is read before taking the state lock, so a slow upload doesn't hold up
            // other requests.
            Map<String, Object> params = params(ex);
            List<String> seg = new ArrayList<>();
            // Empty pieces are dropped, so "/v1/api/native/x/token" gives [v1, api, native, x,
            // token] and a trailing slash makes no difference.
            for (String s : ex.getRequestURI().getPath().split("/")) if (!s.isEmpty()) seg.add(s);
            synchronized (state) {
                // This is null when no Authorization header or cookie carries a token this server
                // signed. The recorded username is then null as well.
                Map<String, Object> claims = claims(ex);
                StandInState.Recorded recorded = new StandInState.Recorded();
                recorded.method = ex.getRequestMethod();
                recorded.path = ex.getRequestURI().getPath();
                recorded.query = ex.getRequestURI().getQuery();
                recorded.params = params;
                recorded.username = claims == null ? null : (String) claims.get("username");
                // The request is logged before routing, so requests that end in an error reply are
                // in the log too.
                state.requests.add(recorded);
                String authorization = ex.getRequestHeaders().getFirst("Authorization");
                // This is the raw text after "sso-jwt " (8 characters) with no signature check.
                // factors reads it as a challenge id rather than as a JWT.
                String bearer = authorization != null && authorization.startsWith("sso-jwt ") ? authorization.substring(8) : null;
                reply = route(ex.getRequestMethod(), seg, params, claims, bearer, ex.getRequestURI().getQuery());
            }
        } catch (Exception e) {
            // Any exception thrown while parsing or routing, such as a malformed JSON body or a
            // wrong value type, becomes a 500 reply with ExtendedStatus 1000 and the exception's
            // text.
            reply = apiError(500, 1000, "ServerError", String.valueOf(e));
        }
        // A MediaReply carries raw bytes; every other reply's body is encoded as UTF-8.
        byte[] bytes = reply instanceof MediaReply ? ((MediaReply) reply).bytes : reply.body.getBytes(StandardCharsets.UTF_8); // push: media
        // The + binds to the else branch only, so a media type is sent bare (for example
        // "audio/wav"). JSON and HTML get "; charset=utf-8" added.
        ex.getResponseHeaders().set("Content-Type", reply instanceof MediaReply ? ((MediaReply) reply).type : (reply.html ? "text/html" : "application/json") + "; charset=utf-8");
        // For HttpServer, a length of -1 means no body, while 0 would mean chunked. An empty reply
        // body therefore goes out as -1.
        ex.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        // Closing the body stream completes the exchange.
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Checks run in order and the first match wins. The SSO, SMS sign-in, /login and traffic-event
     * endpoints come before checkApiToken, so they answer without a valid token. Every endpoint
     * after that line first returns the token's 401 when there is one.
     */
    private Reply route(String method, List<String> seg, Map<String, Object> p, Map<String, Object> claims, String bearer, String query) throws Exception {
        String path = String.join("/", seg);
        boolean post = method.equals("POST");
        // matches() compares the whole path, so ".../token/heartbeat" does not match here and
        // falls through to the next check.
        if (post && path.matches("v1/api/native/[^/]+/token")) return signIn(p);
        if (post && path.matches("v1/api/native/[^/]+/token/heartbeat")) return heartbeat(claims);
        // In v1/api/idp/phone/{phone}/challenge the phone is segment 4. It is normalized, so
        // "5551234567" and "+15551234567" find the same user.
        if (post && path.matches("v1/api/idp/phone/[^/]+/challenge")) return phoneChallenge(normalize(seg.get(4)));
        // Any POST whose last segment is "validate" is taken here, whatever its prefix. The "data"
        // field carries the challenge id.
        if (post && !seg.isEmpty() && seg.get(seg.size() - 1).equals("validate")) return validate(str(p, "data"), str(p, "code"));
        // Any method is accepted here; the bearer is the challenge id and not a signed token.
        if (path.equals("v1/api/factors")) return factors(bearer);
        if (post && path.equals("v1/api/resend")) return resend(str(p, "token"));
        if (post && path.equals("v1/api/mobile/idp/user")) return createUser(p);
        if (post && path.equals("v1/api/token/transfer")) return transfer(claims);
        // The query is parsed with form, and login takes the key from it.
        if (method.equals("GET") && path.equals("login")) return login(form(query == null ? "" : query));
        if (post && path.equals("authentications")) return smsToken(str(p, "PhoneNumber"));
        // In authentications/{id}, segment 1 is the AuthenticationId that smsToken returned.
        if (post && path.matches("authentications/[^/]+")) return smsVerify(seg.get(1), str(p, "smsCode"));
        // The three traffic-event endpoints answer 200 with an empty body; the request log is
        // their only effect.
        if (method.equals("GET") && path.matches("image\\.aspx|pageEvents\\.aspx|b\\.aspx")) return new Reply(200, "", false);
        // This is computed once for all protected endpoints. A path that matches nothing still
        // gets the final 404, not a 401.
        Reply denied = checkApiToken(claims);
        if (method.equals("GET") && path.equals("accounts")) return denied != null ? denied : accounts(claims);
        if (method.equals("GET") && path.matches("accounts/[^/]+/details")) return denied != null ? denied : accountDetails(claims, seg.get(1));
        if (post && path.matches("shoppers/[^/]+")) return denied != null ? denied : updateEmail(claims, seg.get(1), str(p, "email"));
        if (method.equals("GET") && path.equals("inventory")) return denied != null ? denied : inventory(form(query == null ? "" : query));
        // The exact "accounts" check has to come before "accounts/[^/]+". The [^/]+ pattern never
        // spans a slash, so ".../paymentMethod" and ".../callReservations" are not caught by the
        // provision check.
        if (post && path.equals("accounts")) return denied != null ? denied : purchase(claims, p);
        if (post && path.matches("accounts/[^/]+")) return denied != null ? denied : provision(claims, seg.get(1), str(p, "DefaultPhoneNumber"));
        if (post && path.matches("accounts/[^/]+/paymentMethod")) return denied != null ? denied : savePaymentMethod(claims, seg.get(1), str(p, "PaymentMethodUri"));
        if (post && path.matches("accounts/[^/]+/callReservations")) return denied != null ? denied : reserveCall(claims, seg.get(1), p);
        // In sessions/{session}/calls/{call}, the ids are segments 1 and 3.
        if (method.equals("PATCH") && path.matches("sessions/[^/]+/calls/[^/]+")) return denied != null ? denied : callState(seg.get(1), seg.get(3), str(p, "State"));
        // settings: the greeting a line plays (the uploaded one, else the default) and the cancel survey's answers
        if (method.equals("GET") && path.matches("systems/[^/]+/greeting/media/wav")) return denied != null ? denied : greeting(claims, seg.get(1));
        if (post && path.matches("accounts/[^/]+/cancelSurvey")) return denied != null ? denied : cancelSurvey(claims, seg.get(1), p);
        // Any path of three or more segments under systems is taken here. systemSettings is tried
        // first. Any 404 it gives, including its own SystemNotFound, passes the request on to the
        // timeline handler.
        if (seg.size() > 2 && seg.get(0).equals("systems")) {
            if (denied != null) return denied;
            Reply settings = systemSettings(method, seg, p, claims);
            return settings.status != 404 ? settings : systems(method, seg, p, claims, query);
        }
        return apiError(404, 4040, "NotFound", "No such endpoint: " + method + " /" + path);
    }

    // ---- timeline: threads, events, sending, mark read, delete (paths under /systems/{account number}/)

    private Reply systems(String method, List<String> seg, Map<String, Object> p, Map<String, Object> claims, String query) throws Exception {
        // Timelines are keyed by the normalized account number, so "5551234567" in the path
        // becomes "+15551234567".
        String number = normalize(seg.get(1));
        boolean owned = false;
        // The segment counts as owned when it equals the phone number of any of the token user's
        // accounts.
        for (String uid : state.users.get((String) claims.get("username")).accountUids) owned |= number.equals(state.accounts.get(uid).phoneNumber);
        if (!owned) return apiError(404, 4040, "SystemNotFound", "No such number on this account");
        String rest = String.join("/", seg.subList(2, seg.size()));
        Map<String, Object> q = form(query == null ? "" : query);
        // When editTimeUtc is present, the listings below become deltas holding only items whose
        // edit time is later than it. Both sides are compared in epoch milliseconds.
        Long since = q.containsKey("editTimeUtc") ? java.time.Instant.parse(str(q, "editTimeUtc")).toEpochMilli() : null;
        // A number with no timeline yet gets an empty, insertion-ordered map, so listings follow
        // the order in which threads were added.
        Map<String, StandInState.TimelineThread> threads = state.timelines.computeIfAbsent(number, k -> new LinkedHashMap<>());
        long timelineEdit = state.timelineEditTimes.getOrDefault(number, 0L);
        boolean get = method.equals("GET"), post = method.equals("POST");
        // && binds tighter than ||, so this is true for a POST to either textMessages/sms or
        // textMessages/mms.
        if (post && rest.equals("textMessages/sms") || post && rest.equals("textMessages/mms")) return send(number, rest.endsWith("mms"), p);
        // send: an MMS attachment uploaded ahead of the message (the raw body, kept under a new media id)
        if (post && rest.equals("textMessages/uploadMedia")) return uploadMedia(str(q, "filename"));
        if (get && rest.equals("timeline")) {
            List<String> deleted = new ArrayList<>();
            for (StandInState.TimelineThread t : threads.values()) if (t.deleted) deleted.add(t.id);
            // DeletedThreadIds lists every deleted thread, with no edit-time filter.
            return ok(Map.of("EditTimeUtc", date(timelineEdit), "DeletedThreadIds", deleted));
        }
        if (get && rest.equals("timeline/threads")) {
            List<Object> modified = new ArrayList<>();
            List<String> removed = new ArrayList<>();
            for (StandInState.TimelineThread t : threads.values()) {
                // A thread edited at exactly since is skipped; only later edits are listed.
                if (since != null && t.editTime <= since) continue;
                if (t.deleted) removed.add(t.id); else modified.add(threadJson(t));
            }
            Map<String, Object> timeline = Map.of("EditTimeUtc", date(timelineEdit));
            // A full listing drops deleted threads entirely. Only a delta (with since) reports
            // them under Removed.
            if (since == null) return ok(Map.of("Threads", modified, "Timeline", timeline));
            return ok(Map.of("Timeline", timeline, "Modified", modified, "Removed", removed));
        }
        if (post && rest.equals("timeline/threads/delete")) {
            List<String> deleted = new ArrayList<>();
            // The ids arrive as JSON values and are turned into strings to look up threads.
            for (Object id : (List<?>) p.getOrDefault("TimelineThreadIds", List.of())) {
                StandInState.TimelineThread t = threads.get(String.valueOf(id));
                // An unknown id stops the loop with 404. Threads already marked earlier in the
                // list stay deleted, and no frame is pushed.
                if (t == null) return apiError(404, 4040, "ThreadNotFound", "No such thread");
                t.deleted = true;
                // Each deleted thread is touched with its own fresh edit time from
                // state.nextEditTime.
                state.touch(number, t, state.nextEditTime());
                deleted.add(t.id);
            }
            // timelineEditTimes is read after the loop, so the frame carries the value as the
            // touch calls left it.
            push(number, List.of(update("Timeline", "Timeline", Map.of("EditTimeUtc", date(state.timelineEditTimes.getOrDefault(number, 0L)), "DeletedThreadIds", deleted)))); // push:
            return ok(Map.of());
        }
        // In systems/{n}/timeline/threads/{thread}/..., the thread is segment 4, so at least five
        // segments are needed.
        if (seg.size() < 5 || !rest.startsWith("timeline/threads/")) return apiError(404, 4040, "NotFound", "No such endpoint: " + method + " " + rest);
        StandInState.TimelineThread t = threads.get(seg.get(4));
        // When the segment is not a thread id, it may be the other party's number, which
        // threadByEndpoint resolves.
        if (t == null) t = threadByEndpoint(threads, seg.get(4)); // push:
        // A deleted thread acts as if it were absent for every action below.
        if (t == null || t.deleted) return apiError(404, 4040, "ThreadNotFound", "No such thread");
        // The action is everything after the thread id. For example, "events/E1/multimedia/M1"
        // makes segment 6 "E1" and segment 8 "M1".
        String action = String.join("/", seg.subList(5, seg.size()));
        if (get && action.isEmpty()) return ok(threadJson(t));
        if (get && action.matches("events/[^/]+/multimedia/[^/]+")) return media(t, seg.get(6), seg.get(8)); // push:
        if (get && action.matches("events/[^/]+/media")) return media(t, seg.get(6), null); // push: a voicemail's audio
        if (method.equals("PUT") && action.equals("read")) {
            long now = state.nextEditTime();
            List<String> frames = new ArrayList<>(); // push: the events just read, then their thread
            // Every event still unread gets the same timestamp as both read and edit time, and one
            // Update frame per event. Outgoing and deleted events are included.
            for (StandInState.TimelineEvent e : t.events) if (e.readTime == 0) { e.readTime = now; e.editTime = now; frames.add(update("TimelineEvent", "Event", eventJson(e))); }
            state.touch(number, t, now);
            // The thread frame follows the event frames only when something was marked read. With
            // no frames, push sends nothing.
            if (!frames.isEmpty()) frames.add(threadUpdate(t, null));
            push(number, frames);
            return ok(Map.of());
        }
        if (get && action.equals("events")) {
            List<Object> events = new ArrayList<>(), removed = new ArrayList<>();
            for (StandInState.TimelineEvent e : t.events) {
                // As with threads, an event edited at exactly since is left out.
                if (since != null && e.editTime <= since) continue;
                if (e.deleted) removed.add(e.id); else events.add(eventJson(e));
            }
            // A full listing omits deleted events; a delta reports them under Removed.
            if (since == null) return ok(Map.of("Events", events, "TimelineThread", threadJson(t)));
            return ok(Map.of("TimelineThread", threadJson(t), "Modified", events, "Removed", removed));
        }
        if (post && action.equals("events/delete")) {
            long now = state.nextEditTime();
            List<String> deleted = new ArrayList<>();
            // Event ids that match nothing are ignored, unlike the thread delete, which answers
            // 404. The thread is still touched and pushed.
            for (Object id : (List<?>) p.getOrDefault("TimelineEventIds", List.of())) {
                for (StandInState.TimelineEvent e : t.events) if (e.id.equals(String.valueOf(id))) { e.deleted = true; e.editTime = now; deleted.add(e.id); }
            }
            state.touch(number, t, now);
            push(number, List.of(threadUpdate(t, deleted))); // push:
            return ok(Map.of());
        }
        return apiError(404, 4040, "NotFound", "No such endpoint: " + method + " " + rest);
    }

    /** Records an outgoing SMS or MMS in the thread with ToPhoneNumber; refuses an empty number or text (MMS: text or media). */
    private Reply send(String number, boolean mms, Map<String, Object> p) {
        String to = str(p, "ToPhoneNumber"), text = str(p, "Text");
        List<?> mediaIds = (List<?>) p.getOrDefault("MediaIds", List.of());
        // At least ten digits are needed after stripping everything else. For example, "(555)
        // 123-4567" has 10 digits and passes, while "555-1234" has 7 and fails.
        if (to == null || to.replaceAll("[^0-9]", "").length() < 10) return apiError(400, 4000, "Validation_number", "Enter a valid phone number");
        // Empty text is allowed only for an MMS that names at least one media id.
        if ((text == null || text.isEmpty()) && (!mms || mediaIds.isEmpty())) return apiError(400, 4000, "Validation", "The message has no text");
        StandInState.TimelineEvent e = state.addEvent(number, normalize(to), mms ? "OutgoingMms" : "OutgoingSms", text);
        e.clientTag = str(p, "ClientTag");
        // The media ids are kept as strings and are not checked against state.media. An unknown id
        // later shows in Multimedia with only its MediaId.
        for (Object id : mediaIds) e.mediaIds.add(String.valueOf(id));
        // The same pushEvent path that state's inbound callback uses sends the new event and its
        // thread to subscribed streams.
        pushEvent(number, e); // push: as an inbound one
        return ok(eventJson(e));
    }

    // send: keeps the uploaded file as a media item; answers the MediaAttachment (id, name, type, size) the MMS then names
    private Reply uploadMedia(String filename) {
        // params filled rawBody because the path ends in /uploadMedia, whatever the content type.
        byte[] bytes = rawBody.get();
        if (filename == null || bytes == null || bytes.length == 0) return apiError(400, 4000, "Validation", "The upload has no file");
        StandInState.Media m = new StandInState.Media();
        m.name = filename;
        // ".vcf" becomes "text/x-vcard"; anything else becomes "image/" plus the text after the
        // last dot. For example, "photo.png" gives "image/png". A name with no dot gives "image/"
        // plus the whole name, because lastIndexOf returns -1 and substring(0) keeps everything.
        m.type = filename.endsWith(".vcf") ? "text/x-vcard" : "image/" + filename.substring(filename.lastIndexOf('.') + 1);
        m.bytes = bytes;
        // The item is stored under the Media object's own id, which the reply returns as MediaId.
        state.media.put(m.id, m);
        return ok(mediaJson(m.id));
    }

    private Map<String, Object> threadJson(StandInState.TimelineThread t) {
        Map<String, Object> m = new LinkedHashMap<>();
        // After the loop, last holds the final non-deleted event in list order; that event gives
        // the thread's type, time and text.
        StandInState.TimelineEvent last = null;
        int unread = 0;
        for (StandInState.TimelineEvent e : t.events) {
            if (e.deleted) continue;
            last = e;
            // Only non-deleted, unread events whose type does not start with "Outgoing" count as
            // unread.
            if (e.readTime == 0 && !e.type.startsWith("Outgoing")) unread++;
        }
        m.put("TimelineThreadId", t.id);
        m.put("Endpoint", t.endpoint);
        m.put("EditTimeUtc", date(t.editTime));
        m.put("UnreadEventCount", unread);
        m.put("RepeatedEventCount", 0);
        // A thread with no live events reports "Empty", and its LastEventCreateTimeUtc falls back
        // to the thread's own edit time.
        m.put("EventType", last == null ? "Empty" : last.type);
        m.put("LastEventCreateTimeUtc", date(last == null ? t.editTime : last.createTime));
        m.put("Text", last == null ? null : last.text);
        // These three flags and RepeatedEventCount are fixed values here.
        m.put("IsBlocked", false);
        m.put("IsSpam", false);
        m.put("IsDialable", true);
        return m;
    }

    private Map<String, Object> eventJson(StandInState.TimelineEvent e) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("TimelineEventId", e.id);
        m.put("ClientTag", e.clientTag);
        m.put("Type", e.type);
        m.put("CreateTimeUtc", date(e.createTime));
        m.put("EditTimeUtc", date(e.editTime));
        // ReadTimeUtc is left out entirely while readTime is 0 (unread).
        if (e.readTime != 0) m.put("ReadTimeUtc", date(e.readTime));
        m.put("Endpoint", e.endpoint);
        m.put("TimelineThreadId", e.threadId);
        m.put("Text", e.text);
        m.put("TextStatus", e.textStatus);
        List<Object> media = new ArrayList<>();
        for (String id : e.mediaIds) media.add(mediaJson(id)); // push: with type, size and name
        m.put("Multimedia", media);
        return m;
    }

    /** The API's date form: ISO 8601 in UTC with an offset. */
    private static String date(long epochMs) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", java.util.Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return format.format(new java.util.Date(epochMs));
    }

    private Reply ok(Object body) {
        // Gson writes any body given here: maps, lists or Map.of values.
        return new Reply(200, gson.toJson(body), false);
    }


    // push: the websocket stream (StandInStream) that the app's WebSocketManager opens at <API host>/stream

    private StandInStream stream;

    /** A binary answer: the bytes of a media item with its type. */
    private static class MediaReply extends Reply {
        final byte[] bytes; final String type;
        /**
         * The status is always 200 and the body field is empty; handle writes the bytes and sends
         * the type as the Content-Type.
         */
        MediaReply(byte[] bytes, String type) { super(200, "", false); this.bytes = bytes; this.type = type; }
    }

    /** The bytes of a media item (null: the first) of an event of the thread; 404 when the event or the item is not there. */
    private Reply media(StandInState.TimelineThread t, String eventId, String mediaId) {
        for (StandInState.TimelineEvent e : t.events) {
            // The id is chosen per event: the requested one, or else that event's first media id.
            // A null mediaId therefore means "the first attachment of the event named by eventId".
            String id = mediaId != null ? mediaId : e.mediaIds.isEmpty() ? null : e.mediaIds.get(0);
            // All four checks must pass: same event id, the event is not deleted, the event lists
            // the id, and the store still holds the media.
            if (e.id.equals(eventId) && !e.deleted && e.mediaIds.contains(id) && state.media.containsKey(id)) {
                return new MediaReply(state.media.get(id).bytes, state.media.get(id).type);
            }
        }
        return apiError(404, 4040, "MediaNotFound", "No such media");
    }

    /** The API also names a thread by its other number (the voicemail download does). */
    private static StandInState.TimelineThread threadByEndpoint(Map<String, StandInState.TimelineThread> threads, String name) {
        // Only 10 or 11 digits, with an optional leading +, are taken as a number. For example,
        // "15551234567" becomes "+15551234567" and is compared with each live thread's endpoint.
        if (!name.matches("\\+?[0-9]{10,11}")) return null;
        for (StandInState.TimelineThread t : threads.values()) if (!t.deleted && t.endpoint.equals(normalize(name))) return t;
        return null;
    }

    private Map<String, Object> mediaJson(String id) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("MediaId", id);
        // An id not found in state.media gives an object holding only MediaId.
        StandInState.Media media = state.media.get(id);
        if (media != null) {
            m.put("MediaType", media.type);
            m.put("MediaSize", media.bytes.length);
            m.put("MediaName", media.name);
        }
        return m;
    }

    /** The host serving "/stream": the API host (AppEnvironment's flexlineUrl) the app's websocket opens. */
    public String streamBaseUrl() {
        // Valid only after start, because stream is created there.
        return stream.baseUrl();
    }

    private void startStream() throws IOException {
        stream = new StandInStream(this);
        // state's inbound callback becomes pushEvent, the same path that send uses after recording
        // an outgoing message.
        state.inbound = this::pushEvent;
    }

    private void stopStream() {
        try {
            // Closing an already closed stream throws IOException, which is ignored here.
            stream.stop();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /** The user of a stream's "auth-idp" token when this server signed it and it is live, else null. */
    String streamUser(String authorization) throws Exception {
        // Stream tokens use the "auth-idp " prefix (9 characters), not "sso-jwt ". A missing or
        // other prefix gives an empty array, which fails the three-part check.
        String[] parts = authorization == null || !authorization.startsWith("auth-idp ") ? new String[0] : authorization.substring(9).split("\\.");
        // The signature is compared with MessageDigest.isEqual against a fresh HMAC of
        // header.payload, just as claims() does for HTTP requests.
        if (parts.length != 3 || !MessageDigest.isEqual(hmac(parts[0] + "." + parts[1]), Base64.getUrlDecoder().decode(parts[2]))) return null;
        Map<String, Object> claims = gson.fromJson(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8), MAP);
        synchronized (state) {
            // This runs under the state lock, because checkApiToken reads revokedTokens and
            // expiredTokens. A token that is expired, revoked or marked expired gives null.
            return checkApiToken(claims) == null ? (String) claims.get("username") : null;
        }
    }

    /** A request frame of the app (recorded as "WS /stream"): Subscribe to a number of the user's accounts answers 200, another 403. */
    void streamText(StandInStream.Connection connection, String text) throws IOException {
        Map<String, Object> request = gson.fromJson(text, MAP);
        // A missing or non-object Parameters field becomes an empty map, so the Subscribe lookup
        // below sees "null" as the SystemNumber.
        Map<?, ?> parameters = request.get("Parameters") instanceof Map ? (Map<?, ?>) request.get("Parameters") : Map.of();
        String code = "200";
        synchronized (state) {
            StandInState.Recorded recorded = new StandInState.Recorded();
            recorded.method = "WS";
            recorded.path = "/stream";
            recorded.username = connection.username;
            recorded.params = new LinkedHashMap<>(Map.of("Command", str(request, "Command"), "Parameters", parameters));
            state.requests.add(recorded);
            // Only Subscribe changes anything; every other command is logged and answered with
            // 200.
            if ("Subscribe".equals(request.get("Command"))) {
                // accountBySystem takes a uid or a number. The connection then keeps the account's
                // phone number, which is the key that push matches.
                StandInState.Account account = state.accountBySystem(String.valueOf(parameters.get("SystemNumber")));
                if (account == null || !state.users.get(connection.username).accountUids.contains(account.uid)) code = "403";
                else connection.systemNumber = account.phoneNumber;
            }
        }
        Map<?, ?> headers = request.get("Headers") instanceof Map ? (Map<?, ?>) request.get("Headers") : Map.of();
        // The reply echoes the request's RequestId; a missing one is sent as the string "null".
        stream.send(connection, gson.toJson(Map.of("MessageType", "Response", "Headers", Map.of("RequestId", String.valueOf(headers.get("RequestId")), "ResponseCode", code))));
    }

    /** A new event of an account number (inbound, or one the app sent): the event, then its thread, pushed. */
    private void pushEvent(String number, StandInState.TimelineEvent event) {
        // The event frame comes first, then its thread's frame. The thread is found in that
        // number's timeline by the event's threadId.
        push(number, List.of(update("TimelineEvent", "Event", eventJson(event)), threadUpdate(state.timelines.get(number).get(event.threadId), null)));
    }

    /** An Update frame: the object of objectType under name. */
    private String update(String objectType, String name, Object object) {
        // The frame looks like {"MessageType":"Update","Headers":{"ObjectType":...}, name:
        // object}. Map.of has no fixed iteration order, so key order in the JSON can vary.
        return gson.toJson(Map.of("MessageType", "Update", "Headers", Map.of("ObjectType", objectType), name, object));
    }

    /** The thread's Update frame; deletedEventIds (null: none) names the events just deleted from it. */
    private String threadUpdate(StandInState.TimelineThread thread, List<String> deletedEventIds) {
        Map<String, Object> json = threadJson(thread);
        // DeletedEventIds is added only when the events/delete action supplies it.
        if (deletedEventIds != null) json.put("DeletedEventIds", deletedEventIds);
        return update("TimelineThread", "Thread", json);
    }

    /** Sends frames, in order, to the streams subscribed to the account number. */
    private void push(String number, List<String> frames) {
        List<StandInStream.Connection> subscribed = new ArrayList<>();
        // Matching connections are collected while holding the lock on stream.open, and the sends
        // happen after it is released.
        synchronized (stream.open) {
            for (StandInStream.Connection c : stream.open.values()) if (number.equals(c.systemNumber)) subscribed.add(c);
        }
        for (StandInStream.Connection c : subscribed) {
            try {
                // An IOException on one connection drops the rest of that connection's frames; the
                // loop goes on with the other connections.
                for (String frame : frames) stream.send(c, frame);
            } catch (IOException e) {
                // the app closed this stream
            }
        }
    }

    // ---- onboarding: e-mail, number inventory, provisioning, purchase, payment method

    /** Shopper e-mail update: the shopper's own only; more than emailUpdatesPerHour in an hour gives 429. */
    private Reply updateEmail(Map<String, Object> claims, String shopperId, String email) {
        StandInState.User user = state.users.get((String) claims.get("username"));
        // The token's user may change only the shopper id that user holds; any other id gives 403
        // before the email is even looked at.
        if (!user.shopperId.equals(shopperId)) return apiError(403, 4030, "Forbidden", "Not your shopper");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return apiError(400, 1002, "InvalidEmail", "Email address invalid");
        List<Long> times = state.emailUpdates.computeIfAbsent(shopperId, k -> new ArrayList<>());
        // Times are in seconds; entries at least 3600 seconds old are dropped before counting.
        times.removeIf(t -> t <= now() - 3600);
        // For example, with emailUpdatesPerHour 3 and updates 100, 200 and 300 seconds ago, a
        // fourth gets 429. Refused and invalid requests are not added to the window.
        if (times.size() >= state.emailUpdatesPerHour) return apiError(429, 4290, "TooManyRequests", "Too many e-mail updates, try again later");
        times.add(now());
        user.email = email;
        return new Reply(200, gson.toJson(Map.of("shopperId", shopperId, "email", email)), false);
    }

    /** Free numbers of an area code (a toll-free prefix gives toll-free numbers); 400 unless three digits. */
    private Reply inventory(Map<String, Object> q) {
        String npa = str(q, "npa");
        // The area code must be three digits with a first digit from 2 to 9, so "212" passes while
        // "112" and "21" give 400.
        if (npa == null || !npa.matches("[2-9][0-9]{2}")) return apiError(400, 1001, "InvalidAreaCode", "Area code must be three digits");
        // count defaults to 10.
        int count = str(q, "count") == null ? 10 : Integer.parseInt(str(q, "count"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (String number : state.freeNumbers(npa)) {
            if (list.size() >= count) break;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("PhoneNumber", number);
            // This expects "+1" numbers: "+15551234567" gives "(555) 123-4567" from indexes 2..5,
            // 5..8 and 8 onward.
            m.put("DisplayNumber", "(" + number.substring(2, 5) + ") " + number.substring(5, 8) + "-" + number.substring(8));
            // Toll-free numbers get an empty CityState instead of a place from areaCodes.
            m.put("CityState", state.tollFree(npa) ? "" : state.areaCodes.get(npa));
            m.put("IsTollFree", state.tollFree(npa));
            list.add(m);
        }
        return new Reply(200, gson.toJson(list), false);
    }

    /** Provisions an account of the user with a free number of the inventory; 409 when it is taken. */
    private Reply provision(Map<String, Object> claims, String uid, String number) {
        StandInState.User user = state.users.get((String) claims.get("username"));
        StandInState.Account a = state.accounts.get(uid);
        // A uid that doesn't exist and a uid of another user both give the same 404.
        if (a == null || !user.accountUids.contains(uid)) return apiError(404, 4040, "AccountNotFound", "No such account");
        // The area code is taken from characters 2..5 of a "+1NPA..." number. The length guard
        // makes a short or missing number a 409 instead of an index error.
        if (number == null || number.length() < 5 || !state.freeNumbers(number.substring(2, 5)).contains(number)) return apiError(409, 4090, "NumberUnavailable", "The number is not available");
        // Any earlier number of the account is replaced.
        a.phoneNumber = number;
        a.tollFree = state.tollFree(number.substring(2, 5));
        return new Reply(200, gson.toJson(accountJson(a)), false);
    }

    /** A Play purchase: only a receipt the store verified (verifiedReceipts) opens an account. */
    private Reply purchase(Map<String, Object> claims, Map<String, Object> p) {
        String receipt = str(p, "ReceiptToken"), number = str(p, "PhoneNumber");
        // The receipt must be in verifiedReceipts; 402 otherwise.
        if (receipt == null || !state.verifiedReceipts.contains(receipt)) return apiError(402, 4020, "ReceiptNotVerified", "The store did not verify the purchase");
        if (number == null || number.length() < 5 || !state.freeNumbers(number.substring(2, 5)).contains(number)) return apiError(409, 4090, "NumberUnavailable", "The number is not available");
        // The receipt is consumed only after the number check passes, so a 409 leaves it usable
        // for another try.
        state.verifiedReceipts.remove(receipt);
        // The new account gets a random uid and is added under the token's user.
        StandInState.Account a = state.addAccount(state.users.get((String) claims.get("username")), UUID.randomUUID().toString(), number);
        a.inAppPurchase = true;
        a.tollFree = state.tollFree(number.substring(2, 5));
        a.productName = str(p, "SubscriptionProductId");
        return new Reply(200, gson.toJson(accountJson(a)), false);
    }

    /** Saves one of the account's payment instruments as its payment method. */
    private Reply savePaymentMethod(Map<String, Object> claims, String uid, String instrumentUri) {
        StandInState.User user = state.users.get((String) claims.get("username"));
        StandInState.Account a = state.accounts.get(uid);
        if (a == null || !user.accountUids.contains(uid)) return apiError(404, 4040, "AccountNotFound", "No such account");
        for (Map<String, Object> instrument : a.paymentProfiles) {
            // Every stored instrument needs a paymentInstrumentUri entry, because equals is called
            // on it. Matching is exact string equality.
            if (instrument.get("paymentInstrumentUri").equals(instrumentUri)) {
                a.paymentMethodUri = instrumentUri;
                return new Reply(200, "{}", false);
            }
        }
        return apiError(400, 4000, "UnknownPaymentInstrument", "No such payment instrument");
    }

    private Map<String, Object> accountJson(StandInState.Account a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("AccountUid", a.uid);
        m.put("DefaultPhoneNumber", a.phoneNumber);
        m.put("ProductName", a.productName);
        m.put("IsTollFree", a.tollFree);
        m.put("Cancelled", a.cancelled);
        m.put("FreeTrialExpired", a.freeTrialExpired);
        m.put("OnHold", a.onHold);
        m.put("InFreeTrial", a.inFreeTrial);
        m.put("IsInAppPurchase", a.inAppPurchase);
        // SubscriptionMetaInfo appears only for accounts that have an entry in
        // state.subscriptions.
        if (state.subscriptions.containsKey(a.uid)) m.put("SubscriptionMetaInfo", state.subscriptions.get(a.uid)); // settings:
        return m;
    }

    // ---- SSO sign-in service: bodies carry an integer "code" (1 success, others as the app's dispatchers read them)

    private Reply signIn(Map<String, Object> p) throws Exception {
        String username = str(p, "username"), password = str(p, "password");
        // Both fields are required before any lookup happens.
        if (username == null || password == null) return ssoError(400, -4, "username and password are required");
        StandInState.User user = state.users.get(username);
        // Users made by SMS sign-up have no password (see smsVerify), so they can never pass here.
        if (user == null || user.password == null || !user.password.equals(password)) return ssoError(401, -1, "Invalid username or password");
        if (user.secondFactorSms) {
            // Code 2 means a second factor is needed. The challenge id goes back as data, and the
            // client then sends it with the code to a validate endpoint.
            StandInState.Challenge challenge = state.sendCode(user.phone, user.username);
            return sso(200, 2, "SMS 2nd factor required", challenge.id, "challenge", null);
        }
        // A direct sign-in counts as verified right now.
        return signedIn(user, now());
    }

    private Reply phoneChallenge(String phone) {
        StandInState.User user = state.userByPhone(phone);
        if (user == null) return ssoError(404, -1, "No user has this phone number");
        // The challenge carries the user's name, so validate, resend and factors accept it later.
        return sso(200, 1, "SMS sent.", state.sendCode(phone, user.username).id, "challenge", null);
    }

    private Reply validate(String challengeId, String code) throws Exception {
        StandInState.Challenge challenge = challengeId == null ? null : state.challenges.get(challengeId);
        // Challenges with no username come from smsToken. These sign-up challenges are refused
        // here, as unknown ones are.
        if (challenge == null || challenge.username == null) return ssoError(401, -11, "bad token");
        // The lock is checked before the code, so after five wrong codes even the right code gets
        // 403.
        if (challenge.failedTries >= 5) return ssoError(403, -12, "second factor locked");
        if (!challenge.code.equals(code)) {
            challenge.failedTries++;
            return ssoError(400, -1, "Invalid validation code");
        }
        // A used challenge is removed, so each code signs in once.
        state.challenges.remove(challengeId);
        return signedIn(state.users.get(challenge.username), now());
    }

    /** Sends the code of a sign-in challenge (sent as the token) by SMS again. */
    private Reply resend(String challengeId) {
        StandInState.Challenge challenge = challengeId == null ? null : state.challenges.get(challengeId);
        if (challenge == null || challenge.username == null) return ssoError(401, -11, "bad token");
        // The same code is stored again as the last SMS for that phone; the challenge and its
        // failure count stay as they were.
        state.sentSms.put(challenge.phone, challenge.code);
        return sso(200, 1, "Validation resend success", challengeId, "challenge", null);
    }

    /** The second factors of the user a sign-in challenge (sent as the token) belongs to. */
    private Reply factors(String challengeId) {
        StandInState.Challenge challenge = challengeId == null ? null : state.challenges.get(challengeId);
        if (challenge == null || challenge.username == null) return ssoError(401, -93, "bad token");
        // A single SMS factor is built from the challenge's phone. It is listed under factors and
        // repeated as factor.
        Map<String, Object> factor = Map.of("id", "sms-" + challenge.phone, "type", "p_sms", "phone", challenge.phone);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", 1);
        body.put("message", "");
        body.put("type", "collection");
        body.put("factors", List.of(factor));
        body.put("factor", factor);
        return new Reply(200, gson.toJson(body), false);
    }

    private Reply createUser(Map<String, Object> p) {
        String email = str(p, "create_email"), username = str(p, "create_username");
        String password = str(p, "create_password"), pin = str(p, "create_pin");
        // Checks run in this order and the first failure decides the reply. For example,
        // "abcdefgh" as the password passes the length checks and fails on the capital with 1020.
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return ssoError(400, 1002, "Email address invalid");
        if (username == null || !username.matches("[A-Za-z0-9._-]{3,64}")) return ssoError(400, 1005, "Username is invalid");
        if (state.users.containsKey(username)) return ssoError(409, 1006, "Username is taken");
        if (password == null || password.length() < 8) return ssoError(400, 1018, "Invalid Password, too short");
        if (password.length() > 64) return ssoError(400, 1019, "Invalid password, too long");
        if (!password.matches(".*[A-Z].*")) return ssoError(400, 1020, "Invalid password, must contain capital");
        if (!password.matches(".*[0-9].*")) return ssoError(400, 1021, "Invalid password, must contain number");
        // An empty pin matches [0-9]* and fails on length instead, with 1033; "12a4" gives 1034.
        if (pin == null || !pin.matches("[0-9]*")) return ssoError(400, 1034, "PIN must be numeric characters only");
        if (pin.length() != 4) return ssoError(400, 1033, "PIN must be 4 numeric characters");
        StandInState.User user = state.addUser(username, password, email, null);
        user.pin = pin;
        return sso(200, 1, "Create user success", null, "user", null);
    }

    /** Heartbeat: a signed, unrevoked token (expired or not) is renewed with a fresh expiry. */
    private Reply heartbeat(Map<String, Object> claims) throws Exception {
        // exp is not checked here, so an expired token can still be renewed; only a missing
        // signature or a revoked jti gives 401.
        if (claims == null || state.revokedTokens.contains((String) claims.get("jti"))) return ssoError(401, -11, "bad token");
        // The original vat is carried over, so the new token still shows when the user last really
        // verified. The old token is not revoked by this.
        return signedIn(state.users.get((String) claims.get("username")), ((Number) claims.get("vat")).longValue());
    }

    private Reply transfer(Map<String, Object> claims) {
        // A transfer needs a fully valid token, with the same 401s as the protected API.
        Reply denied = checkApiToken(claims);
        if (denied != null) return denied;
        // The key is random and maps to the token's username until login consumes it.
        String key = UUID.randomUUID().toString();
        state.transferTokens.put(key, (String) claims.get("username"));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", 1);
        body.put("message", "");
        body.put("status", 200);
        body.put("type", "transfer");
        body.put("data", Map.of("key", key));
        return new Reply(200, gson.toJson(body), false);
    }

    /** The web page a transfer token opens: signed in once per key. */
    private Reply login(Map<String, Object> q) {
        // remove makes every key single-use: a second visit with the same key gets the 401 page.
        String username = state.transferTokens.remove(str(q, "jwt_transfer"));
        if (username == null) return new Reply(401, "<html><body><h1>Sign in</h1></body></html>", true);
        // The app and path query values are shown as given; an absent one prints as "null".
        return new Reply(200, "<html><body><h1>Signed in as " + username + "</h1><p>" + str(q, "app") + ": " + str(q, "path") + "</p></body></html>", true);
    }

    private Reply signedIn(StandInState.User user, long verifiedAt) throws Exception {
        long now = now();
        String jti = UUID.randomUUID().toString();
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("typ", "idp");
        // "sms" marks users who signed up by phone; all others get "basic".
        c.put("auth", user.authByPhone ? "sms" : "basic");
        c.put("jti", jti);
        c.put("iat", now);
        // iat and exp are in seconds. The token lasts tokenTtlSeconds from issue.
        c.put("exp", now + state.tokenTtlSeconds);
        c.put("vat", verifiedAt);
        c.put("plid", "1");
        c.put("shopperId", user.shopperId);
        c.put("info_shopperId", user.shopperId);
        c.put("info_cid", user.customerId);
        c.put("accountName", user.username);
        c.put("username", user.username);
        c.put("firstname", user.firstName);
        c.put("lastname", user.lastName);
        // Each issued jti is recorded with its username.
        state.issuedTokens.put(jti, user.username);
        // The header and payload are base64url without padding, joined by a dot; the HMAC of
        // exactly that text becomes the third part.
        String unsigned = b64(gson.toJson(Map.of("alg", "HS256", "typ", "JWT"))) + "." + b64(gson.toJson(c));
        String jwt = unsigned + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(hmac(unsigned));
        // c is changed only after the JWT has been built, so the signed token keeps typ "idp". The
        // unsigned info copy carries "info".
        c.put("typ", "info");
        // The info token is the claims' JSON, URL-encoded with no signature.
        String info = URLEncoder.encode(gson.toJson(c), "UTF-8");
        return sso(200, 1, "User is authenticated", jwt, "signed jwt", info);
    }

    private Reply sso(int status, int code, String message, String data, String type, String infoToken) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("message", message);
        body.put("type", type);
        // Each SSO reply gets a new random id.
        body.put("id", UUID.randomUUID().toString());
        // data and infotoken are left out when null, as in every error reply.
        if (data != null) body.put("data", data);
        if (infoToken != null) body.put("infotoken", infoToken);
        return new Reply(status, gson.toJson(body), false);
    }

    private Reply ssoError(int status, int code, String message) {
        return sso(status, code, message, null, "error", null);
    }

    // ---- the app's API: JSON, errors as {Status, ExtendedStatus, Code, Message}

    private Reply smsToken(String phoneNumber) {
        // A missing number becomes "", which fails the pattern below.
        String phone = phoneNumber == null ? "" : normalize(phoneNumber);
        // After normalizing, the number must be +1 followed by a digit from 2 to 9 and nine more
        // digits; "555-123-4567" becomes "+15551234567" and passes.
        if (!phone.matches("\\+1[2-9][0-9]{9}")) return apiError(400, 1001, "InvalidPhoneNumber", "Not a valid US phone number");
        // This flow is only for new numbers; a number that already belongs to a user gets 400 with
        // ExtendedStatus 4041.
        if (state.userByPhone(phone) != null) return apiError(400, 4041, "ReturningUser", "This number already has an account");
        // A null username marks the challenge as a sign-up. validate, resend and factors refuse
        // such a challenge, and smsVerify requires one.
        return new Reply(200, gson.toJson(Map.of("AuthenticationId", state.sendCode(phone, null).id)), false);
    }

    private Reply smsVerify(String authenticationId, String smsCode) throws Exception {
        StandInState.Challenge challenge = state.challenges.get(authenticationId);
        // Only sign-up challenges from smsToken are accepted here. Wrong codes are not counted,
        // and the challenge stays until the right code arrives.
        if (challenge == null || challenge.username != null) return apiError(400, 4040, "AuthenticationNotFound", "Unknown authentication");
        if (!challenge.code.equals(smsCode)) return apiError(400, 4045, "InvalidCode", "The code is not valid");
        state.challenges.remove(authenticationId);
        // The new user's name and phone are both the number, with no password or email.
        StandInState.User user = state.addUser(challenge.phone, null, null, challenge.phone);
        user.authByPhone = true;
        // The reply body of signedIn is parsed back, and its "data" field, the signed JWT, is
        // returned as Jwt.
        Map<String, Object> sso = gson.fromJson(signedIn(user, now()).body, MAP);
        return new Reply(200, gson.toJson(Map.of("AuthenticationId", authenticationId, "Jwt", sso.get("data"), "ShopperId", user.shopperId)), false);
    }

    private Reply accounts(Map<String, Object> claims) {
        List<Map<String, Object>> list = new ArrayList<>();
        // Accounts are listed in the order of the user's accountUids.
        for (String uid : state.users.get((String) claims.get("username")).accountUids) {
            list.add(accountJson(state.accounts.get(uid)));
        }
        return new Reply(200, gson.toJson(list), false);
    }

    private Reply accountDetails(Map<String, Object> claims, String uid) {
        StandInState.User user = state.users.get((String) claims.get("username"));
        StandInState.Account a = state.accounts.get(uid);
        if (a == null || !user.accountUids.contains(uid)) return apiError(404, 4040, "AccountNotFound", "No such account");
        // On hold is checked before cancelled, so an account in both states gets 402.
        if (a.onHold) return apiError(402, 4005, "AccountSuspended", "The account is on hold");
        if (a.cancelled) return apiError(403, 4006, "AccountCancelled", "The account is cancelled");
        Map<String, Object> plan = new LinkedHashMap<>();
        plan.put("businessName", a.businessName);
        plan.put("planName", a.planName);
        plan.put("slug", a.slug);
        plan.put("readonly", a.readOnly);
        plan.put("settings_telephony_smartline_onboarding_status", a.onBoardingStatus);
        plan.put("settings_a2p_status", a.a2pStatus);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("offerings", List.of(Map.of("currentPlan", plan)));
        Map<String, Object> smartline = new LinkedHashMap<>();
        smartline.put("phoneNumber", a.phoneNumber);
        smartline.put("plan", a.productName);
        m.put("smartline", smartline);
        m.put("isAuthByPhoneUser", user.authByPhone);
        m.put("isInAppPurchase", a.inAppPurchase);
        m.put("hasPaymentMethodInMigrationDb", a.paymentMethodUri != null);
        m.put("paymentProfiles", a.paymentProfiles);
        return new Reply(200, gson.toJson(m), false);
    }

    // ---- calls: a reservation of an outgoing call gives the switchboard number the device dials

    private Reply reserveCall(Map<String, Object> claims, String uid, Map<String, Object> p) {
        StandInState.Account a = state.accounts.get(uid);
        if (a == null || !state.users.get((String) claims.get("username")).accountUids.contains(uid)) return apiError(404, 4040, "AccountNotFound", "No such account");
        if (a.onHold) return apiError(402, 4005, "AccountSuspended", "The account is on hold");
        if (a.cancelled) return apiError(403, 4006, "AccountCancelled", "The account is cancelled");
        String to = str(p, "ToPhoneNumber"), device = str(p, "DevicePhoneNumber");
        // The device number is checked first, so when both numbers are bad the reply names the
        // device number.
        if (device == null || device.replaceAll("[^0-9]", "").length() < 10) return apiError(400, 1002, "InvalidDeviceNumber", "The device number is not valid");
        if (to == null || to.replaceAll("[^0-9]", "").length() < 10) return apiError(400, 1001, "InvalidPhoneNumber", "Not a valid phone number");
        // FromPhoneNumber is passed through as given; the device and target numbers are
        // normalized.
        StandInState.CallReservation r = state.reserveCall(a, str(p, "FromPhoneNumber"), normalize(device), normalize(to));
        return ok(Map.of("SwitchboardPhoneNumber", r.switchboardNumber, "SessionId", r.sessionId, "CallId", r.callId));
    }

    private Reply callState(String sessionId, String callId, String callState) {
        // Calls are matched only by session id and call id; any State text is stored.
        for (StandInState.CallReservation r : state.calls) {
            if (r.sessionId.equals(sessionId) && r.callId.equals(callId)) { r.state = callState; return ok(Map.of()); }
        }
        return apiError(404, 4040, "CallNotFound", "No such call");
    }

    // ---- settings of a line: /systems/{uid or phone number}/...

    private Reply systemSettings(String method, List<String> seg, Map<String, Object> p, Map<String, Object> claims) {
        StandInState.Account a = state.accountBySystem(seg.get(1));
        // The path segment may be a uid or a number. An account that doesn't exist or isn't owned
        // gives 404, which route then passes on to the timeline handler.
        if (a == null || !state.users.get((String) claims.get("username")).accountUids.contains(a.uid)) return apiError(404, 4040, "SystemNotFound", "No such system");
        String what = String.join("/", seg.subList(2, seg.size()));
        Reply ok = new Reply(200, "{}", false);
        switch (method + " " + (what.startsWith("blockedNumbers/") && method.equals("DELETE") ? "blockedNumbers/*" : what)) {
            case "GET settings":
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("DoNotDisturb", a.doNotDisturb);
                m.put("SpamFilter", a.spamFilter);
                m.put("EmailEnabled", a.emailEnabled);
                m.put("MailAddresses", a.mailAddresses);
                m.put("BlockedNumbers", a.blockedNumbers);
                m.put("BusinessHours", a.businessHours);
                m.put("HasGreeting", a.greeting != null);
                return new Reply(200, gson.toJson(m), false);
            case "POST doNotDisturbSetting":
                // A missing or non-boolean value turns the setting off, because only a real true
                // matches.
                a.doNotDisturb = Boolean.TRUE.equals(p.get("DoNotDisturb"));
                return ok;
            case "PUT spamFilter":
                a.spamFilter = Boolean.TRUE.equals(p.get("Enabled"));
                return ok;
            case "PUT messageNotifications/emailEnabled":
                a.emailEnabled = Boolean.TRUE.equals(p.get("Enabled"));
                return ok;
            case "PUT messageNotifications/mailAddresses":
                List<?> emails = p.get("Emails") instanceof List ? (List<?>) p.get("Emails") : List.of();
                // Every address is checked before the list is cleared, so one bad address leaves
                // the stored list unchanged.
                for (Object e : emails) if (!String.valueOf(e).matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return apiError(400, 1001, "InvalidEmail", "Email address invalid");
                a.mailAddresses.clear();
                for (Object e : emails) a.mailAddresses.add(String.valueOf(e));
                return ok;
            case "GET linkedPhoneNumber":
                return new Reply(200, gson.toJson(Map.of("phoneNumber", a.linkedPhoneNumber)), false);
            case "PUT linkedPhoneNumber":
                // A missing PhoneNumber becomes "null", which normalizes to "+" and fails the
                // check below.
                String linked = normalize(String.valueOf(p.get("PhoneNumber")));
                if (!linked.matches("\\+1[2-9][0-9]{9}")) return apiError(400, 1001, "InvalidPhoneNumber", "Not a valid US phone number");
                a.linkedPhoneNumber = linked;
                return ok;
            case "PUT businessHours":
                // Schedules must be a JSON object and TimeZone must be present. The whole body is
                // then stored as a copy, including any other keys.
                if (!(p.get("Schedules") instanceof Map) || p.get("TimeZone") == null) return apiError(400, 1003, "InvalidBusinessHours", "Schedules and TimeZone are required");
                a.businessHours = new LinkedHashMap<>(p);
                return ok;
            case "POST greeting/media/wav":
                byte[] wav = rawBody.get();
                // Only the length (at least 12 bytes) and the leading "RIFF" are checked; the rest
                // of the header is not inspected.
                if (wav == null || wav.length < 12 || !new String(wav, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")) return apiError(400, 1004, "InvalidGreeting", "The greeting must be a WAV file");
                a.greeting = wav;
                return ok;
            case "DELETE greeting":
                a.greeting = null;
                return ok;
            case "POST blockedNumbers":
                // A missing PhoneNumber becomes "null", which has no digits, so block refuses it
                // with 400.
                return block(a, List.of(String.valueOf(p.get("PhoneNumber"))));
            case "POST blockedNumbers/block":
                return block(a, p.get("PhoneNumbers") instanceof List ? (List<?>) p.get("PhoneNumbers") : List.of());
            case "DELETE blockedNumbers/*":
                a.blockedNumbers.remove(normalize(seg.get(3)));
                return ok;
            case "POST blockedNumbers/unblock":
                for (Object n : p.get("PhoneNumbers") instanceof List ? (List<?>) p.get("PhoneNumbers") : List.of()) a.blockedNumbers.remove(normalize(String.valueOf(n)));
                return ok;
            case "POST testCalls/inbound":
                String device = String.valueOf(p.get("ToPhoneNumber"));
                if (device.replaceAll("[^0-9]", "").length() < 10) return apiError(400, 1002, "InvalidDeviceNumber", "The device number is not valid");
                // The test call goes from the line's own number to the device, with the device
                // also as the target. Nothing but an empty object is returned.
                state.reserveCall(a, a.phoneNumber, normalize(device), normalize(device));
                return ok;
            case "POST testCalls/outbound":
                String from = String.valueOf(p.get("DevicePhoneNumber"));
                if (from.replaceAll("[^0-9]", "").length() < 10) return apiError(400, 1002, "InvalidDeviceNumber", "The device number is not valid");
                // The outbound test targets the line itself and answers with the switchboard
                // number that the device should dial.
                return new Reply(200, gson.toJson(Map.of("SwitchboardPhoneNumber", state.reserveCall(a, a.phoneNumber, normalize(from), a.phoneNumber).switchboardNumber)), false);
            default:
                return apiError(404, 4040, "NotFound", "No such endpoint: " + method + " /" + String.join("/", seg));
        }
    }

    // ---- settings: greeting download, cancel survey

    /** The WAV the line plays as its greeting: the uploaded one, else the default greeting. */
    private Reply greeting(Map<String, Object> claims, String systemId) {
        StandInState.Account a = state.accountBySystem(systemId);
        if (a == null || !state.users.get((String) claims.get("username")).accountUids.contains(a.uid)) return apiError(404, 4040, "SystemNotFound", "No such system");
        // When nothing has been uploaded, or after DELETE greeting, the server's default WAV is
        // served.
        return new MediaReply(a.greeting != null ? a.greeting : state.defaultGreeting, "audio/wav");
    }

    /** Keeps a cancel survey's answers (Option index, OptionText, Response) under the account. */
    private Reply cancelSurvey(Map<String, Object> claims, String uid, Map<String, Object> p) {
        StandInState.Account a = state.accounts.get(uid);
        if (a == null || !state.users.get((String) claims.get("username")).accountUids.contains(uid)) return apiError(404, 4040, "AccountNotFound", "No such account");
        // Option may hold any value except null. Surveys pile up under the account; none is
        // replaced.
        if (p.get("Option") == null || str(p, "OptionText") == null) return apiError(400, 4000, "Validation", "Option and OptionText are required");
        // A copy of the whole body is kept, so later changes to the request map don't reach it.
        state.cancelSurveys.computeIfAbsent(uid, k -> new ArrayList<>()).add(new LinkedHashMap<>(p));
        return ok(Map.of());
    }

    /** Blocks numbers (kept as E.164, once each); a number of fewer than 10 digits refuses the whole request. */
    private Reply block(StandInState.Account a, List<?> numbers) {
        // Validation runs over the whole list first, so one bad number leaves the block list
        // untouched.
        for (Object n : numbers) if (String.valueOf(n).replaceAll("[^0-9]", "").length() < 10) return apiError(400, 1001, "InvalidPhoneNumber", "Not a valid phone number: " + n);
        // Numbers are compared after normalizing, so "5551234567" and "+15551234567" are stored
        // once.
        for (Object n : numbers) if (!a.blockedNumbers.contains(normalize(String.valueOf(n)))) a.blockedNumbers.add(normalize(String.valueOf(n)));
        return new Reply(200, "{}", false);
    }

    /** Null when the request's token is signed, unrevoked and unexpired; else the 401 the API answers. */
    private Reply checkApiToken(Map<String, Object> claims) {
        // A missing or unverifiable token and a revoked jti both give 4001, meaning "sign in
        // again".
        if (claims == null || state.revokedTokens.contains((String) claims.get("jti"))) return apiError(401, 4001, "InvalidToken", "Sign in again");
        // exp is in seconds and is compared with now(); a token whose exp equals the current
        // second is already expired. A jti in expiredTokens counts as expired whatever its exp.
        if (((Number) claims.get("exp")).longValue() <= now() || state.expiredTokens.contains((String) claims.get("jti"))) return apiError(401, 4003, "TokenExpired", "Refresh the token");
        return null;
    }

    private Reply apiError(int status, int extended, String code, String message) {
        // Map.of doesn't accept null values, so every argument must be non-null.
        return new Reply(status, gson.toJson(Map.of("Status", status, "ExtendedStatus", extended, "Code", code, "Message", message)), false);
    }

    // ---- tokens and parsing

    /** The claims of the request's token ("Authorization: sso-jwt T" or a cookie holding T) if this server signed it. */
    private Map<String, Object> claims(HttpExchange ex) throws Exception {
        // The Authorization token is tried first, then every cookie's value in order; cookie names
        // are ignored. The first candidate that verifies wins. For example, "a=1; s=h.p.sig" tries
        // "1", then "h.p.sig".
        List<String> candidates = new ArrayList<>();
        String authorization = ex.getRequestHeaders().getFirst("Authorization");
        if (authorization != null && authorization.startsWith("sso-jwt ")) candidates.add(authorization.substring(8));
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) for (String c : cookie.split(";")) if (c.contains("=")) candidates.add(c.substring(c.indexOf('=') + 1).trim());
        for (String jwt : candidates) {
            String[] parts = jwt.split("\\.");
            // MessageDigest.isEqual compares the fresh HMAC with the decoded signature without
            // stopping at the first differing byte.
            if (parts.length == 3 && MessageDigest.isEqual(hmac(parts[0] + "." + parts[1]), Base64.getUrlDecoder().decode(parts[2]))) {
                return gson.fromJson(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8), MAP);
            }
        }
        return null;
    }

    private byte[] hmac(String text) throws Exception {
        // A new Mac is made on each call, because a Mac object is stateful and streamUser calls
        // this without the state lock.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String b64(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static long now() {
        // Seconds, the unit of the iat, exp and vat claims and of the email rate window.
        return System.currentTimeMillis() / 1000;
    }

    /** E.164 for US numbers: "5551234567" and "15551234567" give "+15551234567". */
    static String normalize(String phone) {
        // Other lengths are kept with a leading "+": "+445551234" stays as it is, and an input
        // with no digits gives "+".
        String digits = phone.replaceAll("[^0-9]", "");
        if (digits.length() == 10) return "+1" + digits;
        return "+" + digits;
    }

    private Map<String, Object> params(HttpExchange ex) throws IOException {
        // The query is parsed from its raw form, because form does the decoding itself.
        Map<String, Object> params = form(ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        boolean upload = ex.getRequestURI().getPath().endsWith("/uploadMedia"); // send: an upload's body is the file
        // Audio bodies and uploads are kept as bytes and not parsed, so such requests only have
        // their query parameters.
        rawBody.set(type != null && type.startsWith("audio/") || upload ? ex.getRequestBody().readAllBytes() : null);
        if (rawBody.get() != null) return params;
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        // A body that starts with "{" is read as JSON, and anything else as form pairs. putAll
        // lets a body field override a query parameter of the same name.
        if (body.startsWith("{")) params.putAll(gson.fromJson(body, MAP));
        else params.putAll(form(body));
        return params;
    }

    private static Map<String, Object> form(String text) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Splitting on "&" and skipping empty pieces turns "a=1&&b" into two pairs. A name with no
        // "=" maps to "".
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            // A repeated name keeps its last value but its first position, so "a=1&b&a=2" gives
            // {a=2, b=}. URLDecoder also turns "+" into a space.
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String str(Map<String, Object> map, String name) {
        Object value = map.get(name);
        // Gson gives JSON numbers as Double, so a numeric field such as 5 reads back as "5.0".
        return value == null ? null : String.valueOf(value);
    }
}
