package setupflow;

/** The step that links the device's own number (SetNumberActivity). */
public interface SetNumberView {
}
