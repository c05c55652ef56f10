/*
 * Holds one timed metric: its session, key, id, type name and params, a start time stamped when it
 * is built, and an end time set later. Metrics marks an event ReadyToBeSent once it can be
 * reported and Sending when a request goes out, so each send pass skips events already in flight.
 */
package metrics;

import java.util.Date;
import java.util.HashMap;

public class MetricEvent {
	private String sessionId = null;
	private EventType metrics;
	private String eventKey = null;
	private String eventId = null;
	private String eventType = null;
	/**
	 * Held by reference, not copied; Metrics.endEvent adds the caller's params and the elapsed
	 * time into this map.
	 */
	private HashMap<String, String> params;
	private long startTime = 0L;
	private long endTime = 0L;
	private State state = State.Initial;
	private String page;

	enum EventType {
		PageRequest, PageEvent
	}

	enum State {
		Initial, ReadyToBeSent, Sending
	}

	MetricEvent(String sessionId, EventType metrics, String key, String eventId, String eventType, HashMap<String, String> params) {
		this.sessionId = sessionId;
		this.metrics = metrics;
		this.eventKey = key;
		this.eventId = eventId;
		this.eventType = eventType;
		this.params = params;
		this.startTime = new Date().getTime();
	}

	public long getEndTime() {
		// An event that was never ended reports its start time, e.g. start 1000 with end 0 gives
		// 1000, so its elapsed time is zero.
		return (this.endTime == 0L) ? this.getStartTime() : this.endTime;
	}

	public String getEventKey() {
		return eventKey;
	}

	public String getEventId() {
		return eventId;
	}

	public State getState() {
		return state;
	}

	public String getEventType() {
		return eventType;
	}

	public String getPage() {
		return this.page;
	}

	public HashMap<String, String> getParams() {
		return params;
	}

	public EventType getMetrics() {
		return metrics;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setState(State state) {
		this.state = state;
	}

	public void setPage(String page) {
		this.page = page;
	}

}
