package model;

/**
 * Posted on the default EventBus when the app's data changed and lists showing it should redraw.
 */
public class DataChangedEvent {
}
