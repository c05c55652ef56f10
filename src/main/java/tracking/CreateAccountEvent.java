package tracking;

/**
 * The user chose to create an account: posted on the account bus.
 */
public class CreateAccountEvent {
}
