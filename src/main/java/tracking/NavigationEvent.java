package tracking;

/**
 * The user left the sign-in screen for another page: posted on the tracking bus.
 */
public class NavigationEvent {

    public enum Destination {
        CREATE_AN_ACCOUNT,
        FORGOT_PASSWORD,
        FORGOT_USERNAME
    }

    public final Destination destination;

    public NavigationEvent(Destination destination) {
        this.destination = destination;
    }
}
