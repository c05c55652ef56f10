package y5;

/**
 * A sign-in attempt was refused (wrong credentials, locked account, ...): posted on the sign-in state bus.
 */
public class SignInErrorEvent {
}
