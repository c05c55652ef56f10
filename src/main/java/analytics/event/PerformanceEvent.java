/*
 * Holds one page-performance record (page and site identity, event classification, a timestamp and
 * date, and navigation timing marks as long values) and flattens it into a string map through
 * toMap. Callers fill it through setters in any order, then call toMap, which reads every field.
 * Unset fields come out in three ways: timing marks as "0", plain strings as null values, and the
 * five optional object fields left out entirely.
 */
package analytics.event;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import analytics.model.EventKind;
import analytics.model.EventType;
import analytics.model.Tccin;

public class PerformanceEvent {
  private String page;
  private String queryString;

  private String sitename;
  private EventType eventtype;
  private EventKind event_type;

  /**
   * Boxed so an unset timestamp can be told apart from zero; toMap omits the key while it is null.
   */
  private Long timestamp;
  private Date eventdate;
  private Tccin tccin;

  private String navigationType;
  private String version;
  private String eventId;
  private String event;

  /**
   * Timing marks are primitives, so a mark that was never set defaults to 0 and toMap still writes
   * it as "0".
   */
  private long navigationStart;
  private long loadEventStart;
  private long loadEventEnd;
  private long fetchStart;
  /**
   * Written by setDomainLookupStartTime and emitted by toMap under the key setDomainLookupStart.
   */
  private long setDomainLookupStart;
  private long domainLookupEnd;
  private long connectStart;
  private long connectEnd;
  private long requestStart;
  private long responseStart;
  private long responseEnd;
  private long domLoading;
  private long domInteractive;
  private long domContentLoaded;
  private long domComplete;

  /**
   * A new formatter is built on every call, so no SimpleDateFormat instance, which is not
   * thread-safe, is shared. The zone is fixed to UTC, which makes the literal 'Z' suffix accurate,
   * and Locale.US keeps the digits ASCII whatever the device locale; for example new Date(0)
   * formats as 1970-01-01T00:00:00.000Z.
   */
  private String formatDate(Date date) {
    DateFormat iso8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    iso8601.setTimeZone(TimeZone.getTimeZone("UTC"));
    return iso8601.format(date);
  }

  /**
   * Builds a fresh HashMap on each call. Some keys differ from the field names: queryString is
   * written as querystring, and the value from setEventName as event. HashMap accepts null values,
   * so a string field left unset yields a key mapped to null rather than a missing key.
   */
  public Map<String, String> toMap() {
    Map<String, String> eventMap = new HashMap<>();
    // The two enum classifications go in under separate keys, eventtype and event_type, and each
    // is written only when set.
    if (eventtype != null) {
      eventMap.put("eventtype", eventtype.toString());
    }
    if (event_type != null) {
      eventMap.put("event_type", event_type.toString());
    }
    eventMap.put("page", page);
    eventMap.put("loadEventEnd", Long.toString(loadEventEnd));
    eventMap.put("sitename", sitename);
    if (timestamp != null) {
      eventMap.put("timestamp", Long.toString(timestamp));
    }
    // The date is written as an ISO-8601 UTC string independently of the numeric timestamp; both
    // may appear and nothing checks that they agree.
    if (eventdate != null) {
      eventMap.put("eventdate", formatDate(eventdate));
    }
    if (tccin != null) {
      eventMap.put("tccin", tccin.toString());
    }
    eventMap.put("navigationStart", Long.toString(navigationStart));
    eventMap.put("loadEventStart", Long.toString(loadEventStart));
    eventMap.put("navigationType", navigationType);
    eventMap.put("version", version);
    eventMap.put("eventId", eventId);
    eventMap.put("fetchStart", Long.toString(fetchStart));
    eventMap.put("setDomainLookupStart", Long.toString(setDomainLookupStart));
    eventMap.put("domainLookupEnd", Long.toString(domainLookupEnd));
    eventMap.put("connectStart", Long.toString(connectStart));
    eventMap.put("connectEnd", Long.toString(connectEnd));
    eventMap.put("requestStart", Long.toString(requestStart));
    eventMap.put("responseStart", Long.toString(responseStart));
    eventMap.put("responseEnd", Long.toString(responseEnd));
    eventMap.put("domLoading", Long.toString(domLoading));
    eventMap.put("domInteractive", Long.toString(domInteractive));
    eventMap.put("domContentLoaded", Long.toString(domContentLoaded));
    eventMap.put("domComplete", Long.toString(domComplete));
    eventMap.put("querystring", queryString);
    eventMap.put("event", event);
    return eventMap;
  }

  public String getQueryString() {
    return queryString;
  }

  public void setConnectEnd(long connectEnd) {
    this.connectEnd = connectEnd;
  }

  public void setConnectStart(long connectStart) {
    this.connectStart = connectStart;
  }

  public void setDomComplete(long domComplete) {
    this.domComplete = domComplete;
  }

  public void setDomContentLoaded(long domContentLoaded) {
    this.domContentLoaded = domContentLoaded;
  }

  public void setDomInteractive(long domInteractive) {
    this.domInteractive = domInteractive;
  }

  public void setDomLoading(long domLoading) {
    this.domLoading = domLoading;
  }

  public void setDomainLookupEnd(long domainLookupEnd) {
    this.domainLookupEnd = domainLookupEnd;
  }

  public void setDomainLookupStartTime(long domainLookupStartTime) {
    setDomainLookupStart = domainLookupStartTime;
  }

  public void setEventName(String eventName) {
    event = eventName;
  }

  public void setEventDate(Date eventdate) {
    this.eventdate = eventdate;
  }

  public void setEventId(String eventId) {
    this.eventId = eventId;
  }

  public void setEventType(EventType eventtype) {
    this.eventtype = eventtype;
  }

  public void setEventTypeName(EventKind eventTypeName) {
    event_type = eventTypeName;
  }

  /**
   * The Long parameter is unboxed into a primitive field, so passing null throws
   * NullPointerException; the same holds for the three Long setters below.
   */
  public void setFetchStart(Long fetchStart) {
    this.fetchStart = fetchStart;
  }

  public void setLoadEventEnd(Long loadEventEnd) {
    this.loadEventEnd = loadEventEnd;
  }

  public void setLoadEventStart(Long loadEventStart) {
    this.loadEventStart = loadEventStart;
  }

  public void setNavigationStart(Long navigationStart) {
    this.navigationStart = navigationStart;
  }

  public void setNavigationType(String navigationType) {
    this.navigationType = navigationType;
  }

  public void setPage(String page) {
    this.page = page;
  }

  public void setQueryString(String queryString) {
    this.queryString = queryString;
  }

  public void setRequestStart(long requestStart) {
    this.requestStart = requestStart;
  }

  public void setResponseEnd(long responseEnd) {
    this.responseEnd = responseEnd;
  }

  public void setResponseStart(long responseStart) {
    this.responseStart = responseStart;
  }

  public void setSiteName(String sitename) {
    this.sitename = sitename;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public void setTccin(Tccin tccin) {
    this.tccin = tccin;
  }

  /**
   * Unlike the timing setters, this one accepts null, which makes toMap drop the timestamp key.
   */
  public void setTimestamp(Long timestamp) {
    this.timestamp = timestamp;
  }
}
