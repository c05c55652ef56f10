/*
 * A named feature that reports whether the current runtime supports it.
 */
package webkit.compat;

public interface CompatFeature {
    String getName();

    boolean isSupported();
}
