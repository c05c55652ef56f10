package setupflow;

/** Decides what the account selection step shows. */
public interface SelectAccountPresenter {
    void attach(SelectAccountView view);
}
