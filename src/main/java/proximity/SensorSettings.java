package proximity;

/**
 * Says whether the light sensor may be used.
 */
public interface SensorSettings {
    boolean isLightSensorEnabled();
}
