package subscription;

import app.account.Account;

/**
 * The manage-subscription screen as ManageSubscriptionPresenter drives it.
 */
public interface ManageSubscriptionView {
    void displayAccount(Account account);

    void showUnsubscribeDialog();

    void openCancelSurvey();

    void openPlayStoreSubscriptions();
}
