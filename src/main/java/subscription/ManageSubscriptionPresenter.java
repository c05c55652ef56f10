package subscription;

import com.landeto.gdm.telephony.core.FeatureFlags;
import com.landeto.gdm.telephony.core.SelectedAccountManager;
import com.landeto.gdm.telephony.ui.BasePresenter;

/**
 * Manage subscription: shows the selected account's subscription; "manage" opens the store's
 * subscriptions page. "Unsubscribe" asks first when the manage-sub-dialog flag is on, then goes to
 * the cancel survey when the manage-sub-cancel-survey flag is on, else straight to the store page
 * (a Play subscription is cancelled there).
 */
public class ManageSubscriptionPresenter extends BasePresenter<ManageSubscriptionView> {

    public void loadAccount() {
        view.displayAccount(SelectedAccountManager.getInstance().getSelectedAccount());
    }

    public void onManageSubscriptionClicked() {
        view.openPlayStoreSubscriptions();
    }

    public void onUnsubscribeClicked() {
        if (FeatureFlags.getInstance().showManageSubscriptionDialog()) {
            view.showUnsubscribeDialog();
        } else {
            unsubscribe();
        }
    }

    public void unsubscribe() {
        if (FeatureFlags.getInstance().showManageSubscriptionCancelSurvey()) {
            view.openCancelSurvey();
        } else {
            view.openPlayStoreSubscriptions();
        }
    }
}
