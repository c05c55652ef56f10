package events;

/**
 * A create-user request failed; carries the message shown to the user. Posted on the events bus.
 */
public class ErrorEvent {

    public final String message;

    public ErrorEvent(String message) {
        this.message = message;
    }
}
