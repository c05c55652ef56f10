package model;

/**
 * Posted on the feature-flag bus (ClientRegistry.getFeatureFlags) when the flag model changes;
 * TelephonyApp and CrashlyticsHelper subscribe to it.
 */
public class ModelUpdateEvent {
}
