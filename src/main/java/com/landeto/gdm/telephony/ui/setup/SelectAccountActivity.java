/*
 * Runs the onboarding step where the user picks one of the provisioned accounts. The presenter
 * attached in onCreate chooses between showAccounts, which sets the layout and installs an
 * AccountsAdapter, and showProvisionFailure, which opens the error screen. A tapped row comes back
 * through selectAccount. That method requests account details in the background, switches the
 * selected account and restarts syncing only if the number differs from the current one, then
 * continues onboarding. No layout is set until showAccounts runs.
 */
package com.landeto.gdm.telephony.ui.setup;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.Account;
import app.account.AuthEvent;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.TelephonyApp;
import com.landeto.gdm.telephony.core.AccountSyncManager;
import com.landeto.gdm.telephony.core.AnalyticsTracker;
import com.landeto.gdm.telephony.core.SelectedAccountManager;
import com.landeto.gdm.telephony.entity.AccountDetailsApiEntity;
import com.landeto.gdm.telephony.ui.errors.ProvisionFailureErrorActivity;

import decoration.DividerDecoration;

import app.dialog.LogoutDialog;

import log.Logger2;
import log.Logs;

import networking.request.HttpResponse;
import networking.request.ResponseListener;

import onboarding.BaseActivity;

import app.contacts2.PhoneUtils;

import app.telephony.TokenHeartbeatQueue;

import app.request.AccountDetailsRequest;

import setupflow.SelectAccountPresenter;
import setupflow.SelectAccountPresenterImpl;
import setupflow.SelectAccountView;

import app.timeline.TimelineController2;

public class SelectAccountActivity extends BaseActivity implements SelectAccountView {
    private static Logger2 logger = Logs.getLogger(SelectAccountActivity.class);

    /**
     * Assigned only in showAccounts and null before that.
     */
    public AccountsAdapter accountsAdapter;
    private SelectAccountPresenter presenter = new SelectAccountPresenterImpl();

    private void fetchAccountDetails(Account selectedAccount) {
        // The request is queued under the ACCOUNT_DETAILS key with the account uid; selectAccount
        // does not wait for the response.
        TokenHeartbeatQueue.getInstance().execute(this, "ACCOUNT_DETAILS", new AccountDetailsRequest(selectedAccount.getUid()), new ResponseListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                AccountDetailsApiEntity accountDetails = PhoneUtils.gson.fromJson(response.getBody(), AccountDetailsApiEntity.class);
                // Gson yields null for a null or empty body, so account flags and payment profiles
                // are applied only when the body parsed into an entity.
                if (accountDetails != null) {
                    SelectedAccountManager.getInstance().applyAccountFlags(accountDetails);
                    SelectedAccountManager.getInstance().getPaymentProfiles(accountDetails);
                }
            }

            // Failures are dropped; the selection still goes ahead without the details.
            @Override
            public void onFailure(HttpResponse response) {
            }
        });
    }

    private void setupLogoutButton() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getString(R.string.Activity_select_account_title));
        Button logoutButton = (Button)findViewById(R.id.logout_button);
        // The logout button is optional in the layout; without it the toolbar is still set up.
        if (logoutButton != null) {
            logoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogoutDialog.newInstance("selectaccount").show(getSupportFragmentManager());
                }
            });
        }
    }

    public void finishSelection() {
        continueOnboarding();
    }

    /**
     * Records the same onboarding impression whatever account is passed.
     */
    protected void trackAccountSelected(Account selectedAccount) {
        AnalyticsTracker.getInstance().trackImpression("selectAccount", "onboarding");
    }

    protected void selectAccount(Account account) {
        // Details are requested on every selection, even when the current account is selected
        // again.
        fetchAccountDetails(account);

        String currentAccountNumber = SelectedAccountManager.getInstance().getSelectedPhoneNumber();
        // When the tapped account has the same number as the stored selection, nothing is reset
        // and onboarding continues. A null stored number, as before any selection, always takes
        // the full switch path below.
        if(currentAccountNumber != null && currentAccountNumber.equals(account.getPhoneNumber())) {
            logger.verbose("Current logged in system number matches newly selected number. No fetches needed");
            finishSelection();
            return;
        }

        // Sync is stopped before the account changes and the timeline is wiped, and it is
        // restarted only afterwards. Syncing therefore resumes for the new account on an empty
        // timeline.
        AccountSyncManager.getInstance().stopSync();
        SelectedAccountManager.getInstance().setSelectedAccount(account);
        trackAccountSelected(account);
        TimelineController2.getInstance().wipeAllData();
        AccountSyncManager.getInstance().startSync();
        finishSelection();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No layout is set here; the presenter decides which view method to call.
        presenter.attach(this);
    }

    @Override
    public void onEvent(AuthEvent event) {
        // On this screen an AccountSuspended event is only logged, and other event types are
        // ignored.
        if (event.getEventType().equals(AuthEvent.AuthEventType.AccountSuspended)) {
            logger.warn("Account suspended, but we'll not show the dialog here");
        }
    }

    @Override
    public void showAccounts() {
        setContentView(R.layout.activity_select_account);
        RecyclerView accountsList = (RecyclerView)findViewById(R.id.selectAccountActivity_accountsList);
        ProgressBar progress = (ProgressBar)findViewById(R.id.selectAccountActivity_progress);
        accountsList.setLayoutManager(new LinearLayoutManager(this));
        accountsList.addItemDecoration(new DividerDecoration(this, R.drawable.divider));
        // The spinner is shown before the adapter is attached; AccountsAdapter hides it when it
        // binds its first row.
        progress.setVisibility(View.VISIBLE);
        accountsAdapter = new AccountsAdapter(this);
        accountsList.setAdapter(accountsAdapter);
        setupLogoutButton();
    }

    @Override
    public void showProvisionFailure() {
        TelephonyApp.launchActivity(true, ProvisionFailureErrorActivity.class);
    }
}
