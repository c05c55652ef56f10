package signinevents;

/**
 * Sign-in screen event; TelephonyApp tracks it.
 */
public class AccountCreationEvent {
}
