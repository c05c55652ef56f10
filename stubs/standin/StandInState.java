// Stands in for the data held by the app's API server, its partner API and the SSO sign-in
// service (users, shoppers, phone accounts, SMS challenges, issued tokens): the in-memory state of
// StandInServer, which tests read and change directly.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class StandInState {
    public static final String TEST_USERNAME = "standin.user";
    public static final String TEST_PASSWORD = "Standin123";
    public static final String TEST_PHONE = "+15555550100";
    public static final String TEST_ACCOUNT_UID = "acct-1";

    /** A sign-in user (an SSO identity with its shopper). */
    public static class User {
        public String username, password, email, pin, phone, firstName = "", lastName = "";
        public String shopperId = UUID.randomUUID().toString(), customerId = UUID.randomUUID().toString();
        /** Sign-in with the password then asks for an SMS code sent to phone. */
        public boolean secondFactorSms;
        public boolean authByPhone;
        public final List<String> accountUids = new ArrayList<>();
    }

    /** A phone-line account of the app's API, owned by a shopper. */
    public static class Account {
        public String uid, shopperId, phoneNumber, productName = "Business line";
        public boolean tollFree, cancelled, onHold, inFreeTrial, freeTrialExpired, inAppPurchase, readOnly;
        public String planName = "", slug = "", businessName = "", onBoardingStatus = "", a2pStatus = "";
        /** Payment instruments (category, subCategory, friendlyName, expiration, paymentInstrumentUri) and the one saved. */
        public final List<Map<String, Object>> paymentProfiles = new ArrayList<>();
        public String paymentMethodUri;
        // settings of the line (its "system")
        public boolean doNotDisturb, spamFilter, emailEnabled;
        public final List<String> mailAddresses = new ArrayList<>(), blockedNumbers = new ArrayList<>();
        public String linkedPhoneNumber = "";
        /** {Schedules: {Monday: {StartTime, EndTime, Enabled}, ...}, TimeZone}; every day open all day at first. */
        public Map<String, Object> businessHours = defaultBusinessHours();
        /** The uploaded greeting (WAV bytes); null when the default greeting plays. */
        public byte[] greeting;
    }

    static Map<String, Object> defaultBusinessHours() {
        Map<String, Object> days = new LinkedHashMap<>();
        for (String day : new String[] {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"}) {
            days.put(day, new LinkedHashMap<>(Map.of("StartTime", "00:00:00", "EndTime", "23:59:59", "Enabled", true)));
        }
        Map<String, Object> hours = new LinkedHashMap<>();
        hours.put("Schedules", days);
        hours.put("TimeZone", "America/New_York");
        return hours;
    }

    /** The account a "system" id names: the API uses the account uid or the line's phone number (in any format). */
    public synchronized Account accountBySystem(String systemId) {
        String digits = systemId.replaceAll("[^0-9]", "");
        if (digits.length() == 10) digits = "1" + digits;
        for (Account a : accounts.values()) if (a.uid.equals(systemId) || a.phoneNumber.replaceAll("[^0-9]", "").equals(digits)) return a;
        return null;
    }

    /** An SMS code sent for a phone sign-in, a second factor or an auth-by-phone sign-up. */
    public static class Challenge {
        public String id = UUID.randomUUID().toString(), phone, code, username;
        public int failedTries;
    }

    /** One request as the stand-in received it. */
    public static class Recorded {
        public String method, path, query, username;
        public Map<String, Object> params;
        public String toString() { return method + " " + path + (query == null ? "" : "?" + query) + " " + params; }
    }

    /** A conversation of an account's number with one other number, and its events. */
    public static class TimelineThread {
        public String id, endpoint;
        public long editTime;
        public boolean deleted;
        public final List<TimelineEvent> events = new ArrayList<>();
    }

    /** One call, voicemail or text of a thread; type is a TimelineEventType name. */
    public static class TimelineEvent {
        public String id = UUID.randomUUID().toString(), clientTag, type, text, textStatus, threadId, endpoint;
        public long createTime, editTime, readTime;
        public boolean deleted;
        public final List<String> mediaIds = new ArrayList<>();
    }

    /** A reserved outgoing call: the device dials switchboardNumber, which connects it to the number to. */
    public static class CallReservation {
        public String sessionId = UUID.randomUUID().toString(), callId = UUID.randomUUID().toString();
        public String accountUid, from, device, to, switchboardNumber, state = "Reserved";
    }

    /** Every call reservation, oldest first. */
    public final List<CallReservation> calls = new ArrayList<>();

    /** Reserves a call of an account; each reservation gets its own switchboard number. */
    public CallReservation reserveCall(Account account, String from, String device, String to) {
        CallReservation r = new CallReservation();
        r.accountUid = account.uid;
        r.from = from != null ? from : account.phoneNumber;
        r.device = device;
        r.to = to;
        r.switchboardNumber = String.format("+1555555%04d", 2000 + calls.size());
        calls.add(r);
        return r;
    }

    /** Timeline of each account number (E.164): its threads by id, and its edit time. */
    public final Map<String, Map<String, TimelineThread>> timelines = new LinkedHashMap<>();
    public final Map<String, Long> timelineEditTimes = new LinkedHashMap<>();
    private long lastEditTime;

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, Challenge> challenges = new LinkedHashMap<>();
    /** Last SMS text code sent to each number (E.164), as a phone would receive it. */
    public final Map<String, String> sentSms = new LinkedHashMap<>();
    /** Issued token ids (jti) and their usernames; a revoked one no longer passes, nor refreshes. */
    public final Map<String, String> issuedTokens = new LinkedHashMap<>();
    public final List<String> revokedTokens = new ArrayList<>();
    /** Token ids the API answers as expired (401 4003) before their time; a heartbeat still renews them. */
    public final List<String> expiredTokens = new ArrayList<>();
    public final Map<String, String> transferTokens = new LinkedHashMap<>();
    public final List<Recorded> requests = new ArrayList<>();
    public long tokenTtlSeconds = 3600;
    /** Number inventory: the area codes that have free numbers (toll-free prefixes have them too). */
    public final Map<String, String> areaCodes = new LinkedHashMap<>(Map.of("480", "Phoenix, AZ", "212", "New York, NY", "415", "San Francisco, CA"));
    public static final List<String> TOLL_FREE = List.of("800", "833", "844", "855", "866", "877", "888");
    /** Play purchase tokens the store has verified (none here: billing answers unpaid). */
    public final List<String> verifiedReceipts = new ArrayList<>();
    public final Map<String, List<Long>> emailUpdates = new LinkedHashMap<>();
    public int emailUpdatesPerHour = 3;
    private final Random random = new Random();

    public StandInState() {
        User user = addUser(TEST_USERNAME, TEST_PASSWORD, "standin.user@example.com", TEST_PHONE);
        user.firstName = "Stan";
        user.lastName = "Din";
        addAccount(user, TEST_ACCOUNT_UID, "+15555550101");
        addEvent("+15555550101", "+15555550123", "IncomingSms", "Hi, are you open today?");
        addEvent("+15555550101", "+15555550123", "OutgoingSms", "Yes, until 6pm.");
        addEvent("+15555550101", "+15555550188", "Voicemail", null);
    }

    public synchronized User addUser(String username, String password, String email, String phone) {
        User user = new User();
        user.username = username;
        user.password = password;
        user.email = email;
        user.phone = phone;
        users.put(username, user);
        return user;
    }

    public synchronized Account addAccount(User owner, String uid, String phoneNumber) {
        Account account = new Account();
        account.uid = uid;
        account.shopperId = owner.shopperId;
        account.phoneNumber = phoneNumber;
        accounts.put(uid, account);
        owner.accountUids.add(uid);
        return account;
    }

    public synchronized User userByPhone(String phone) {
        for (User user : users.values()) if (phone.equals(user.phone)) return user;
        return null;
    }

    public synchronized User userByShopper(String shopperId) {
        for (User user : users.values()) if (user.shopperId.equals(shopperId)) return user;
        return null;
    }

    /** Makes a six-digit code, "sends" it by SMS to phone and keeps it as a challenge. */
    public synchronized Challenge sendCode(String phone, String username) {
        Challenge challenge = new Challenge();
        challenge.phone = phone;
        challenge.username = username;
        challenge.code = String.format("%06d", random.nextInt(1000000));
        challenges.put(challenge.id, challenge);
        sentSms.put(phone, challenge.code);
        return challenge;
    }

    public boolean tollFree(String npa) {
        return TOLL_FREE.contains(npa);
    }

    /** The inventory's free numbers of an area code: +1 npa 555 01xx not held by any account. */
    public synchronized List<String> freeNumbers(String npa) {
        List<String> free = new ArrayList<>();
        if (!areaCodes.containsKey(npa) && !tollFree(npa)) return free;
        for (int i = 10; i < 30; i++) free.add("+1" + npa + "55501" + i);
        for (Account account : accounts.values()) free.remove(account.phoneNumber);
        return free;
    }

    public synchronized String lastSmsCode(String phone) {
        return sentSms.get(phone);
    }

    public synchronized List<Recorded> requests(String method, String pathStart) {
        List<Recorded> found = new ArrayList<>();
        for (Recorded r : requests) if (r.method.equals(method) && r.path.startsWith(pathStart)) found.add(r);
        return found;
    }

    /** A strictly increasing edit time, in whole seconds (as the API's dates carry), as epoch ms. */
    public synchronized long nextEditTime() {
        lastEditTime = Math.max(System.currentTimeMillis() / 1000 * 1000, lastEditTime + 1000);
        return lastEditTime;
    }

    /** The thread of account number with endpoint, made when there is none (or it was deleted). */
    public synchronized TimelineThread thread(String accountNumber, String endpoint) {
        Map<String, TimelineThread> threads = timelines.computeIfAbsent(accountNumber, k -> new LinkedHashMap<>());
        for (TimelineThread t : threads.values()) if (!t.deleted && t.endpoint.equals(endpoint)) return t;
        TimelineThread thread = new TimelineThread();
        thread.id = UUID.randomUUID().toString();
        thread.endpoint = endpoint;
        threads.put(thread.id, thread);
        return thread;
    }

    /** Adds an event (incoming or outgoing) to the thread of accountNumber with endpoint; edits both. */
    public synchronized TimelineEvent addEvent(String accountNumber, String endpoint, String type, String text) {
        TimelineThread thread = thread(accountNumber, endpoint);
        TimelineEvent event = new TimelineEvent();
        event.type = type;
        event.text = text;
        event.threadId = thread.id;
        event.endpoint = endpoint;
        event.textStatus = type.startsWith("Outgoing") ? "Sent" : null;
        event.createTime = event.editTime = nextEditTime();
        thread.events.add(event);
        touch(accountNumber, thread, event.editTime);
        if (inbound != null && !type.startsWith("Outgoing")) inbound.accept(accountNumber, event); // push:
        return event;
    }

    /** Marks thread (and the account's timeline) edited at time. */
    public synchronized void touch(String accountNumber, TimelineThread thread, long time) {
        thread.editTime = time;
        timelineEditTimes.put(accountNumber, time);
    }

    /** Ends every token issued to username so far. */
    public synchronized void revokeTokens(String username) {
        for (Map.Entry<String, String> e : issuedTokens.entrySet()) if (e.getValue().equals(username)) revokedTokens.add(e.getKey());
    }

    // push: told of each new inbound event (account number, event); StandInServer pushes it on its stream
    public java.util.function.BiConsumer<String, TimelineEvent> inbound;
    // settings: the greeting a line plays until one is uploaded (half a second of silence, 8 kHz 16-bit mono), and
    // the cancel surveys' answers of each account (uid -> {Option, OptionText, Response}, oldest first)
    public final byte[] defaultGreeting = silentWav(8000);
    public final Map<String, List<Map<String, Object>>> cancelSurveys = new LinkedHashMap<>();
    /** The store subscription of an in-app-purchase account (uid -> SubscriptionTerm, SubscriptionDisplayPrice, ...). */
    public final Map<String, Map<String, Object>> subscriptions = new LinkedHashMap<>();

    static byte[] silentWav(int dataBytes) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + dataBytes).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + dataBytes).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1);
        b.putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(dataBytes);
        return b.array();
    }

    /** push: a media item of an MMS (GET .../events/{event}/multimedia/{id} serves its bytes). */
    public static class Media {
        public String id = UUID.randomUUID().toString(), type, name;
        public byte[] bytes;
    }

    // push: media items by id (send: MMS attachments the app uploads too)
    public final Map<String, Media> media = new LinkedHashMap<>();

    /** push: attaches a media item to an event, as an MMS carries it. */
    public synchronized Media addMedia(TimelineEvent event, String type, String name, byte[] bytes) {
        Media m = new Media();
        m.type = type;
        m.name = name;
        m.bytes = bytes;
        media.put(m.id, m);
        event.mediaIds.add(m.id);
        return m;
    }
}
