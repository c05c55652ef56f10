package tracking;

/**
 * The user began typing in the username field: posted on the tracking bus.
 */
public class UsernameFieldEvent {
}
