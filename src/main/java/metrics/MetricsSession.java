/*
 * Builds the query parameters for the three traffic requests and hands each to TrafficApi along
 * with the listener that gets the outcome. A session start sends a load event for the root page.
 * Page events send the id, type, page and site, plus the event's params packed into one user-input
 * value. Perf events send a page-timing record whose points come from the event's start and end
 * times. Every request carries the correlation id and visitor id, and before the first session
 * start the correlation id is 0. init must run before getInstance returns an instance.
 */
package metrics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import analytics.event.PerformanceEvent;
import analytics.model.EventKind;
import analytics.model.EventType;
import analytics.model.Tccin;

import com.landeto.gdm.auth.persistence.AccountStore;
import com.landeto.gdm.auth.persistence.AuthSession;

import networking.request.HttpMethod;

public class MetricsSession {
	private static TrafficApi api;
	private static MetricsSession instance;
	/**
	 * Empty until the first session start, then kept for the life of this instance and sent both
	 * as a param and in the request cookie.
	 */
	private String visitorId = "";
	private long correlationId = 0;


	public static MetricsSession getInstance() {
		return instance;
	}

	public static void init(TrafficApi trafficApi) {
		api = trafficApi;
		instance = new MetricsSession();
	}

	private MetricsSession() {
	}

	/**
	 * Appends the device id and, if set, the native app name to a query string, e.g. "a=1" with
	 * device "D" gives "a=1&mDeviceID=D". Null or empty input gives "mDeviceID=D". With no device
	 * id the input is returned unchanged, with null becoming empty.
	 */
	private String appendDeviceParams(String params) {
		StringBuilder param_strings = new StringBuilder();
		if (params != null) {
			param_strings.append(params);
		}

		if (EventTelemetry.deviceId != null) {
			if (params == null || params.isEmpty()) {
				param_strings.append("mDeviceID=");

			} else {
				param_strings.append("&mDeviceID=");
			}
			param_strings.append(EventTelemetry.deviceId);

			if (EventTelemetry.nativeAppName != null) {
				param_strings.append("&native_app_name=");
				param_strings.append(EventTelemetry.nativeAppName);
			}

		}

		return param_strings.toString();

	}

	/*
	 * Starts the time for the session
	 * 
	 */
	public void startSession(MetricsListener listener) throws IOException {
		// random 10-digit correlation id
		correlationId = (long) Math.floor(Math.random() * 9E9) + 1000000000;
		// A new correlation id is drawn on every start, between 1000000000 and 9999999999 (a
		// random 0.5 gives 5500000000), but the visitor id is created only once.
		if (("").equals(visitorId)) {
			visitorId = UUID.randomUUID().toString();
		}

		PerformanceEvent pe = new PerformanceEvent();


		pe.setEventName(EventTelemetry.Value.LOAD.toString());
		pe.setEventTypeName(EventKind.REQUEST);
		pe.setPage(EventTelemetry.Value.ROOT.toString());
		pe.setSiteName(EventTelemetry.siteName);
		pe.setQueryString(appendDeviceParams(pe.getQueryString()));
		@SuppressWarnings("unchecked")
		HashMap<String, String> cparams = addCommonParams( (HashMap<String, String>) pe.toMap());
		// The outcome reaches the listener with a null event; a failure reports the image request
		// error text.
		api.request(HttpMethod.GET, TrafficApi.Endpoint.START_SESSION, cparams, listener, MetricsError.FailedImageRequest, null);
	}

	protected HashMap<String, String> addCommonParams(HashMap<String, String> map) {
		map.put(EventTelemetry.Param.CORRID.toString(), String.valueOf(correlationId));
		map.put(EventTelemetry.Param.CVG.toString(), visitorId);
		// The shopper id is added only while an account session exists.
		AuthSession session = AccountStore.getInstance().getCurrentSession();
		if (session != null) {
			map.put(EventTelemetry.Param.SHOPPERID.toString(), session.getToken().getShopperId());
		}
		return map;
	}

	/**
	 * Pairs keys and values by position and converts each with toString, so a null value throws
	 * and the values list must be at least as long as the keys. The common params are added last.
	 */
	protected HashMap<String, String> buildParams(List li_keys, List li_values) {

		List keys = new ArrayList();
		keys.addAll(li_keys);

		List values = new ArrayList();
		values.addAll(li_values);


		HashMap<String, String> params = new HashMap<String, String>();

		for (int i = 0; i < li_keys.size(); i++) {
			params.put(keys.get(i).toString(), values.get(i).toString());
		}
		return addCommonParams(params);
	}

	public String getVisitorId() {
		return visitorId;
	}

	public void sendPageEvents(MetricEvent event, MetricsListener listener) throws IOException {
		HashMap<String, String> params;
		String eventid;
		// A missing event id is sent as an empty string rather than left out.
		if ((event.getEventId()) != null) {
			eventid = event.getEventId();
		} else {
			eventid = "";
		}
		params = buildParams(Arrays.asList(EventTelemetry.Param.EVENT_ID, EventTelemetry.Param.EVENTTYPE, EventTelemetry.Param.PAGE, EventTelemetry.Param.SITENAME),
		                     Arrays.asList(eventid, event.getEventType(), EventTelemetry.Value.ROOT, EventTelemetry.siteName));
		HashMap<String, String> finalParams = addUserInputs(event.getParams(), params);
		api.request(HttpMethod.GET, TrafficApi.Endpoint.PAGE_EVENTS, finalParams, listener, MetricsError.FailedPageRequest, event);
	}

	/**
	 * Packs every entry with a non-null key and value into one string of "key,value" pairs joined
	 * by "^", e.g. {a=1, b=2} becomes "a,1^b,2" in map iteration order, and stores it under the
	 * user-input param. Nothing is added when no entry qualifies.
	 */
	protected HashMap<String, String> addUserInputs(HashMap<String, String> eventParams, HashMap<String, String> params) {
		String value = "";
		//other params as Userinput
		for (Map.Entry<String, String> entry : eventParams.entrySet()) {
			if (!value.isEmpty() && entry.getKey() != null && entry.getValue() != null) {
				value += "^";
			}
			if (entry.getKey() != null && entry.getValue() != null) {
				value += entry.getKey() + "," + entry.getValue().toString();
			}
		}
		if (!value.isEmpty()) {
			params.put(EventTelemetry.Param.USRIN.toString(), value);
		}
		return params;
	}

	public void sendPerfEvent(MetricEvent event, MetricsListener listener) throws IOException {

		PerformanceEvent perfEvent = new PerformanceEvent();

		perfEvent.setEventId(event.getEventId());
		perfEvent.setEventType(EventType.PagePerf);
		perfEvent.setEventTypeName(EventKind.LOG);
		// A page that was never set falls back to "/".
		perfEvent.setPage(event.getPage() != null ? event.getPage() : "/");

		// siteName is set by Metrics.initialize; toString throws if it is null.
		perfEvent.setSiteName(EventTelemetry.siteName.toString());

		perfEvent.setTimestamp(System.currentTimeMillis());
		perfEvent.setEventDate(new Date());
		perfEvent.setTccin(Tccin.Manual);
		perfEvent.setNavigationStart(event.getStartTime());
		perfEvent.setNavigationType("1");
		// null unless the initializeWithClient ran.
		perfEvent.setVersion(Metrics.getClientId());

		// every timing point is the start time, except the load event end which is the end time
		perfEvent.setFetchStart(event.getStartTime());
		perfEvent.setDomainLookupStartTime(event.getStartTime());
		perfEvent.setDomainLookupEnd(event.getStartTime());
		perfEvent.setConnectStart(event.getStartTime());
		perfEvent.setConnectEnd(event.getStartTime());
		perfEvent.setRequestStart(event.getStartTime());
		perfEvent.setResponseStart(event.getStartTime());
		perfEvent.setResponseEnd(event.getStartTime());
		perfEvent.setDomLoading(event.getStartTime());
		perfEvent.setDomInteractive(event.getStartTime());
		perfEvent.setDomContentLoaded(event.getStartTime());
		perfEvent.setDomComplete(event.getStartTime());
		// getEndTime gives the start time for an event that was never ended, which makes the load
		// span zero.
		perfEvent.setLoadEventStart(event.getEndTime());
		perfEvent.setLoadEventEnd(event.getEndTime());

		@SuppressWarnings("unchecked")
		HashMap<String, String> params = addCommonParams((HashMap<String, String>) perfEvent.toMap());
		HashMap<String, String> finalParams = addUserInputs(event.getParams(), params);
		api.request(HttpMethod.GET, TrafficApi.Endpoint.PERF_EVENT, finalParams, listener, MetricsError.FailedPerfRequest, event);
	}
}
