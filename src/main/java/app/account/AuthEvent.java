/*
 * Holds one AuthEventType, fixed by the constructor and read back through getEventType; each enum
 * constant carries an int code stored in typeValue.
 */
package app.account;

public class AuthEvent {
  @SuppressWarnings("unused")
  public enum AuthEventType {
    Authed(0),
    Reauthed(1),
    ForegroundedApp(2),
    BackgroundedApp(3),
    SelectedSystemNumber(3),
    FeaturesUpdated(4),
    Logout(5),
    AccountSuspended(6);
    private int typeValue;

    AuthEventType(int type) {
      typeValue = type;
    }
  }

  /**
   * Package-private and not final, so other code in app.account can replace the type after
   * construction.
   */
  AuthEventType eventType;

  public AuthEvent(AuthEventType type) {
    eventType = type;
  }

  public AuthEventType getEventType() {
    return eventType;
  }
}
