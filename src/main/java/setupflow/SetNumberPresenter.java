package setupflow;

/** Presenter of the number linking step. */
public interface SetNumberPresenter {
    void attach(SetNumberView view);
}
