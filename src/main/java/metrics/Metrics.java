package metrics;

import networking.ApiClient;

import log.Logs;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton that holds timed and page events until a traffic session exists, then sends them.
 * getInstance is null before initialize.
 */
public class Metrics implements MetricsListener {

	private static Metrics instance;
	String sessionId = null;
	private static String clientId;
	private ConcurrentHashMap<String, MetricEvent> pendingEvents = new ConcurrentHashMap<String, MetricEvent>();
        
	/**
	 * States advance UNINTIALIZED to INITIAL (initialize), then SESSION_REQUESTED (first
	 * ensureSession), then HAVE_SESSION (START_SESSION response). The state is static and reset by
	 * initialize.
	 */
	static SessionState state = SessionState.UNINTIALIZED;

	enum SessionState {
		UNINTIALIZED, INITIAL, SESSION_REQUESTED, HAVE_SESSION
	}

	private Metrics() {
	}

	private void ensureSessionId() {
		if (sessionId == null) {
			sessionId = UUID.randomUUID().toString();
		}
	}

	/**
	 * In SESSION_REQUESTED nothing is sent, and events wait for the START_SESSION response.
	 * After a failed start the state returns to INITIAL, so the next call requests a session again.
	 */
	private void ensureSession() {
		try {
			if (state == SessionState.HAVE_SESSION) {
				sendEvents();
			} else if (state == SessionState.INITIAL) {
				state = SessionState.SESSION_REQUESTED;
				MetricsSession.getInstance().startSession(this);
			} else if (state == SessionState.UNINTIALIZED) {
				Logs.getLogger(getClass()).debug("The app should call Metrics.initialize first");
			}
		} catch (IOException e) {
			if (state == SessionState.SESSION_REQUESTED) {
				state = SessionState.INITIAL;
			}
			e.printStackTrace();
		}

	}

	// Public methods
	public static String getClientId() {
		return clientId;
	}

	public static Metrics getInstance() {
		return instance;
	}

	/**
	 * A new instance replaces the old one, dropping its pending events. The session id is created
	 * again on first use.
	 */
	public static void initialize(String site) {
		instance = new Metrics();
		state = SessionState.INITIAL;
		EventTelemetry.siteName = site;
		instance.pendingEvents.clear();

		TrafficApi.init(ApiClient.getInstance());
		MetricsSession.init(TrafficApi.getInstance());
	}

	public static void initializeWithDeviceId(String site, String deviceId){
		initialize(site);
		EventTelemetry.deviceId = deviceId;
		EventTelemetry.vid = EventTelemetry.toVid(deviceId);
	}

	public static void initializeWithClient(String site, String deviceId, String clientId){
		initializeWithDeviceId(site, deviceId);
		Metrics.clientId = clientId;
	}
        
	@Override
	public void onError(String responseType, MetricEvent event) {
		Logs.getLogger(getClass()).error("Error!");
		if (state == SessionState.SESSION_REQUESTED) {
			state = SessionState.INITIAL;
		}
		// A failed pageEvents send makes the event ready again, so the next pass resends it.
		if (event != null && MetricsError.FailedPageRequest.toString().equals(responseType)) {
			event.setState(MetricEvent.State.ReadyToBeSent);
		}
	}


	@Override
	public void onResponse(TrafficApi.Endpoint type, MetricEvent event) {
		// A PAGE_EVENTS success removes the event. Other responses leave it in the map in the
		// Sending state, so it is not sent again.
		switch (type) {
		case START_SESSION:
			state = SessionState.HAVE_SESSION;
			try {
				sendEvents();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case PAGE_EVENTS:
			pendingEvents.remove(event.getEventKey());
			break;
		default:
			break;

		}
	}

	/*
	 * Starts the timer for the Metrics event
	 * @param String key: The key to be used to fetch the Metrics event.
	 * @param String EventId:  Id of the underlying Metrics event for which the time is being measured. 
	 * @param String metricsName: Name of the Metrics event implied by eventId.
	 * @param HashMap params: HashMap as the contextual param string for this Metrics event.
	 */
	public void startEvent(String key, String EventId, String metricsName, HashMap<String, String> params, String page) {
		// Created once per instance and shared by all of its events.
		ensureSessionId();
		// The event gets its own copy of params, which endEvent writes the time into.
		MetricEvent event = new MetricEvent(sessionId, MetricEvent.EventType.PageRequest, key, EventId, metricsName, new HashMap<>(params));
		event.setPage(page);
		// Reusing a key replaces any unfinished event stored under it.
		pendingEvents.put(key, event);
	}

	/*
	 * Ends the timer for the Metrics event
	 * @param String key: The key to be used to fetch the Metrics event.
	 * @param HashMap params: HashMap as the contextual param string for this Metrics event.
	 */
	public void endEvent(String key, HashMap<String, String> params) {
		// An unknown key, or one already removed after sending, only logs an error.
		MetricEvent event = pendingEvents.get(key);
		if (event != null) {
			// end the time for this event
			event.setEndTime(new Date().getTime());
			// Update this event with the passed in params
			event.getParams().putAll(params);
			// Set the time
			String elapsedTime = Float.toString((event.getEndTime() - event.getStartTime()) / 1000f);
			event.getParams().put("time", elapsedTime);
			pendingEvents.put(key, event);
			event.setState(MetricEvent.State.ReadyToBeSent);
			// ensure we have a session;
			ensureSession();
		} else
			Logs.getLogger(getClass()).error(String.format("endEvent: invalid event Id: (%s)", key));

	}

	/*
	 * Sends every pending event that is ready to be sent.
	 */
	protected void sendEvents() throws IOException {
		MetricEvent event;
		// Each event is marked Sending before its request, so an overlapping call skips it. A key
		// removed between keySet and get yields null and ends this pass early.
		for (String key : pendingEvents.keySet()) {
			event = pendingEvents.get(key);
			if (event == null) {
				Logs.getLogger(getClass()).error(String.format("sendEvent: invalid event: (%s)", (event + " event id:" + key)));
				return;
			}
			if (event.getState() == MetricEvent.State.ReadyToBeSent) {
				event.setState(MetricEvent.State.Sending);
				switch (event.getMetrics()) {
					case PageEvent:
						MetricsSession.getInstance().sendPageEvents(event, this);
						break;
					case PageRequest:
						// pageEvents.aspx
						MetricsSession.getInstance().sendPageEvents(event, this);
						// b.aspx
						MetricsSession.getInstance().sendPerfEvent(event, this);
						break;
					default:
						break;
				}
			}
		}

	}

	/**
	 * Page events get a random key and are ready at once. Their start and end times are equal.
	 */
	public void trackPageEvent(String EventId, String control, HashMap<String, String> params) {
		ensureSessionId();
		MetricEvent event;
		String key = UUID.randomUUID().toString();
		event = new MetricEvent(sessionId, MetricEvent.EventType.PageEvent, key, EventId, control, params);
		event.setState(MetricEvent.State.ReadyToBeSent);
		pendingEvents.put(key, event);
		ensureSession();
	}
}
