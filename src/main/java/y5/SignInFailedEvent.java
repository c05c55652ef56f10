package y5;

/**
 * A sign-in step failed (factor lookup, second factor, request error): posted on the sign-in state bus.
 */
public class SignInFailedEvent {
}
