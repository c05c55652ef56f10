package proximity;

/**
 * Told when the ambient light reading crosses into or out of low light.
 */
public interface LightListener {
    void onLowLightChanged(boolean lowLight);
}
