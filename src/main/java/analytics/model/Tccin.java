package analytics.model;

/**
 * How a timing was taken, sent under the key "tccin": the app measures its timings by hand.
 */
public enum Tccin {
  Manual
}
