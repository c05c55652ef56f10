package y5;

/**
 * The sign-in screen was created: posted on the sign-in started bus.
 */
public class SignInStartedEvent {
}
