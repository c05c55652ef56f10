package analytics.model;

/**
 * Type of a performance record, sent under the key "eventtype".
 */
public enum EventType {
  PagePerf
}
