/*
 * Common type for the status enums; Enum.name() implements it with no extra code.
 */
package auth.sso2;

public interface StatusCode {
    String name();
}
