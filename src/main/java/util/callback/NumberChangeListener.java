/*
 * Callback that receives the previous and the new number when a value changes.
 */
package util.callback;

public interface NumberChangeListener {
    void onChange(Number oldValue, Number newValue);
}
