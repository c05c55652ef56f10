package tracking;

/**
 * The user sent a sign-in request: posted on the tracking bus.
 */
public class SignInAttemptEvent {
}
