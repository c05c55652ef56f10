/*
 * Lists blocked phone numbers and lets the user add or unblock them. The list first comes from the
 * set cached in AppPreferences; onResume then fetches all settings for the selected account,
 * loadCallback sorts the returned numbers and writes them back to the cache, and refreshList
 * rebuilds the adapter from that cache. Unblocking runs from an adapter tap to onUnblockClicked, a
 * confirmation dialog, onUnblock and BlockedNumbersManager; unblockCallback then reloads the list
 * and shows a snackbar. Adding goes through AddBlockedNumberDialog, and its results arrive as
 * showMessage or showError.
 */
package com.landeto.gdm.telephony.ui.settings;

import com.landeto.gdm.telephony.core.SettingsRepository;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import callback.ResultCallback;
import app.api.model.ApiErrorResponse;
import app.api.model.SettingsResponse;
import app.contacts2.PhoneUtils;
import app.dialog.AddBlockedNumberDialog;
import app.dialog.UnblockNumberDialog;
import app.settings.BasePresenterActivity;
import app.settings.SettingsFragment;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.AnalyticsTracker;
import com.landeto.gdm.telephony.core.AppPreferences;
import com.landeto.gdm.telephony.core.BlockedNumbersManager;
import com.landeto.gdm.telephony.core.SelectedAccountManager;
import com.landeto.gdm.telephony.core.SnackbarHelper;
import com.landeto.gdm.telephony.ui.BasePresenter;

import log.Logger2;
import log.Logs;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class BlockedNumbersActivity extends BasePresenterActivity implements AddBlockedNumberDialog.DialogCallback, BlockedNumbersAdapter.UnblockListener, UnblockNumberDialog.UnblockListener {
    private static Logger2 logger = Logs.getLogger(SettingsFragment.class);
    private final String pageName = "settings";
    private final Context context = this;
    RecyclerView recyclerView;
    RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    public Button addButton;
    /**
     * Number last passed to onUnblock. The unblock callbacks read it for the snackbar text, so it
     * holds the form the user saw, not the stripped form sent to the server.
     */
    private String selectedNumber;
    private ResultCallback<Boolean> unblockCallback = new ResultCallback<Boolean>() {
        // Checked only within a 400 response; any other status, or any other extended status,
        // shows the server's message instead.
        final int unblockCode = 4007;

        @Override
        public void onError(ApiErrorResponse apiError) {
            if (apiError.status == 400) {
                // A 400 with this extended status shows the same unblocked message as success, and
                // reloads the list.
                if (apiError.extendedStatus == unblockCode) {
                    loadSelectedAccount();
                    showSnackbar(String.format(getString(R.string.blocked_numbers_unblocked), selectedNumber));
                } else {
                    showSnackbar(apiError.message);
                }
            } else {
                showSnackbar(apiError.message);
            }
        }

        @Override
        public void onSuccess(Boolean result) {
            // Reloading fetches the settings again, so the list drops the removed number once
            // loadCallback writes the new set.
            loadSelectedAccount();
            String successMessage = String.format(getString(R.string.blocked_numbers_unblocked), selectedNumber);
            showSnackbar(successMessage);
        }
    };

    private ResultCallback<SettingsResponse> loadCallback = new ResultCallback<SettingsResponse>() {
        @Override
        public void onSuccess(SettingsResponse Settings) {
            // TreeSet sorts the numbers in string order and drops duplicates before they are
            // cached; e.g. ["555", "123", "555"] is stored as ["123", "555"].
            Set<String> blockedNumbers = new TreeSet<>(Settings.getBlockedNumbers());
            AppPreferences.getInstance().setBlockedNumbersList(blockedNumbers);
            // refreshList reads the cache written just above, so this call must follow the
            // preference write.
            refreshList();
        }

        @Override
        public void onError(ApiErrorResponse apiError) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked_numbers);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.blocked_numbers_pref_title));
        toolbar.setTitleTextColor(ContextCompat.getColor(context, R.color.uxcore_white));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        addButton = (Button) findViewById(R.id.blockedNumbers_addButton);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewHolder) {
                AddBlockedNumberDialog.newInstance(pageName).show(getSupportFragmentManager());

            }
        });

        // Seeded from the cache so the list shows at once; onResume then fetches fresh data.
        List<String> blockedNumbersList = new ArrayList<>(AppPreferences.getInstance().getBlockedNumbersList());

        recyclerView = (RecyclerView) findViewById(R.id.blockedNumbers_list);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BlockedNumbersAdapter(context, blockedNumbersList);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);

        adapter.notifyDataSetChanged();

        AnalyticsTracker.getInstance().trackImpression(pageName);
    }

    /**
     * Copies the cached set into a list and hands it to the adapter already attached to the
     * RecyclerView; the cast assumes the BlockedNumbersAdapter set in onCreate.
     */
    public void refreshList() {
        List<String> blockedNumbersList = new ArrayList<>(AppPreferences.getInstance().getBlockedNumbersList());
        BlockedNumbersAdapter adapter = (BlockedNumbersAdapter) recyclerView.getAdapter();
        adapter.setItems(blockedNumbersList);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns to the foreground, so changes made elsewhere show up
        // after resuming.
        loadSelectedAccount();
    }

    void loadSelectedAccount() {
        // Without a selected account nothing is fetched, and the list keeps its current rows.
        if (SelectedAccountManager.getInstance().getSelectedAccount() != null) {
            SettingsRepository.INSTANCE.fetchAllSettings(this, loadCallback);
        } else {
            logger.warn("There's no selected account!");
        }
    }

    @Override
    public void onUnblock(String phoneNumber) {
        // Stored before the request so either callback can name the number in its message.
        selectedNumber = phoneNumber;
        AnalyticsTracker.getInstance().trackAction(pageName, "unblockNumber");
        // The stripped form is sent to the server, while selectedNumber keeps the displayed form
        // for the message.
        BlockedNumbersManager.getInstance().removeBlockedNumber(PhoneUtils.stripNonDialable(phoneNumber), unblockCallback);
    }

    @Override
    public void onUnblockClicked(String phoneNumber) {
        // Only opens a confirmation. The request is sent from onUnblock, which this activity
        // receives as the dialog's UnblockListener.
        UnblockNumberDialog.newInstance(phoneNumber).present(getSupportFragmentManager());

    }

    @Override
    public void showMessage(String msg) {
        // Reloads the list before showing the message, unlike showError, so a change reported here
        // shows up in the list.
        loadSelectedAccount();
        showSnackbar(msg);
    }

    @Override
    public void showError(String msg) {
        showSnackbar(msg);
    }

    private void showSnackbar(String msg) {
        // Anchored on the activity's root view, looked up by id on each call.
        SnackbarHelper.getSharedInstance().showSnackbar(msg, findViewById(R.id.blocked_numbers_activity));
    }

    @Override
    protected BasePresenter createPresenter() {
        // Returns null, so this screen gives the base class no presenter.
        return null;
    }
}
