package events;

/**
 * The create-user screen was shown: posted on the events bus.
 */
public class ScreenViewedEvent {
}
