/*
 * Callback that receives the previous and the new number on each update.
 */
package util.callback;

public interface NumberUpdateListener {
    void onUpdate(Number oldValue, Number newValue);
}
