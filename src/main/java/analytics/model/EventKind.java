package analytics.model;

/**
 * Kind of a traffic record, sent under the key "event_type": a session-start request or a logged
 * timing.
 */
public enum EventKind {
  REQUEST, LOG
}
