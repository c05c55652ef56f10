/*
 * Contract with one method that reports whether its implementer is ready.
 */
package app.ui.theme;

public interface ReadinessCheck {
    boolean isReady();
}
