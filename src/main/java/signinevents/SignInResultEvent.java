package signinevents;

/**
 * Outcome of a sign-in attempt; TelephonyApp tracks it as Success or Failure.
 */
public class SignInResultEvent {
    public final boolean success;

    public SignInResultEvent(boolean success) {
        this.success = success;
    }
}
