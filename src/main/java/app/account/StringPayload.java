/*
 * Mutable holder for one public string field, with no Gson name mapping.
 */
package app.account;

public class StringPayload {
  public String value;
}
