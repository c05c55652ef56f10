package setupflow;

import com.landeto.gdm.telephony.core.AppDBHelper;
import com.landeto.gdm.telephony.core.ClientRegistry;

/**
 * Shows the provisioned accounts to choose from, or the provisioning failure when there is none;
 * the view gets the account lifecycle events.
 */
public class SelectAccountPresenterImpl implements SelectAccountPresenter {
    @Override
    public void attach(SelectAccountView view) {
        ClientRegistry.getAccountLifecycle().register(view);
        if (AppDBHelper.getInstance().getProvisionedAccounts().isEmpty()) {
            view.showProvisionFailure();
        } else {
            view.showAccounts();
        }
    }
}
