package model;

/**
 * Posted on the default EventBus when the phone's call state changed, so screens can enable
 * calling again.
 */
public class PhoneStateChangedEvent {
}
