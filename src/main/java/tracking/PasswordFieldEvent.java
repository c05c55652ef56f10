package tracking;

/**
 * The user began typing in the password field: posted on the tracking bus.
 */
public class PasswordFieldEvent {
}
