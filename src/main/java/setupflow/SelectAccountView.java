package setupflow;

import app.account.AuthEvent;

/** The account selection step as SelectAccountPresenter drives it. */
public interface SelectAccountView {
    /** Account lifecycle events (ClientRegistry's bus) while the step is shown. */
    void onEvent(AuthEvent event);

    void showAccounts();

    void showProvisionFailure();
}
