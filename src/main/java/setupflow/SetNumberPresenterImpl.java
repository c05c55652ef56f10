package setupflow;

/** Holds the number linking step it presents; the step does its own requests. */
public class SetNumberPresenterImpl implements SetNumberPresenter {
    private SetNumberView view;

    @Override
    public void attach(SetNumberView view) {
        this.view = view;
    }
}
