/*
 * Lists every stored authenticator account through a TotpListAdapter and lets the user delete
 * entries. The adapter's timer runs only while the screen is resumed. The Edit/Cancel control
 * flips editMode, which shows or hides the delete button and switches the adapter's delete mode at
 * the same time. The delete button opens DeleteAccountDialog. On confirmation, the first marked
 * entry is removed from TotpSecretStore and the list is reloaded with a new adapter.
 */
package com.landeto.gdm.authui.totp;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.landeto.gdm.auth.persistence.TotpSecretData;
import com.landeto.gdm.auth.persistence.TotpSecretStore;
import com.landeto.gdm.resources.R;
import app.ui.theme.AppFont;
import com.landeto.gdm.uxcore.GdmUXCoreFontButton;
import com.landeto.gdm.uxcore.GdmUXCoreFontTextView;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import java.util.List;

@Instrumented
public class TotpDisplayActivity extends AppCompatActivity implements View.OnClickListener, DeleteAccountDialog.Listener {

    private GdmUXCoreFontTextView finalStepText;
    private TextView finalStepInfoText;
    private GdmUXCoreFontTextView copyConfirmationText;

    private ListView listView;
     /**
      * Replaced on each loadAccounts call, so it refers to the adapter most recently set on
      * listView.
      */
     protected TotpListAdapter codeAdapter;

    private GdmUXCoreFontButton deleteButton;
    private GdmUXCoreFontTextView editCancelButton;

    /**
     * Starts false. toggleEditMode keeps deleteButton visible only while this is true, and onClick
     * keeps the Edit/Cancel label in step with it.
     */
    private boolean editMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.totp_display_activity_layout);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        myToolbar.setTitle(getString(R.string.authui_authenticator_title_text));
        setSupportActionBar(myToolbar);

        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true);

        // set fonts
        GdmUXCoreFontTextView codesTitleText = (GdmUXCoreFontTextView) findViewById(R.id.authenticator_codes_title_text);
        finalStepText = (GdmUXCoreFontTextView) findViewById(R.id.authenticator_final_step_text);
        finalStepInfoText = (TextView) findViewById(R.id.authenticator_final_step_info_text);

        copyConfirmationText = (GdmUXCoreFontTextView) findViewById(R.id.authenticator_totp_copy_confirmation_text);

        codesTitleText.setFont(AppFont.BOING_BLACK);
        finalStepText.setFont(AppFont.BOING_BLACK);
        copyConfirmationText.setFont(AppFont.BOING_BLACK);
        // A missing hide_info extra defaults to false, which keeps the final-step texts visible.
        Intent intent = getIntent();

        // Hide the final setup step texts when an account was already set up.
        if (intent.getBooleanExtra("hide_info", false)) {
            finalStepInfoText.setVisibility(View.GONE);
            finalStepText.setVisibility(View.GONE);
        }

        // loadAccounts assigns listView, so it must run before the divider calls here and before
        // onResume and onPause read the field.
        loadAccounts();
        listView.setDivider(null);
        listView.setDividerHeight(0);

        editCancelButton = (GdmUXCoreFontTextView) findViewById(R.id.authenticator_display_edit_cancel_button);
        // The edit and delete controls are optional in the layout; when one is absent, no listener
        // is registered for it.
        if (editCancelButton != null) {
            if (!(editCancelButton instanceof View)) {
                editCancelButton.setOnClickListener(this);
            } else {
                ViewInstrumentation.setOnClickListener((View) editCancelButton, this);
            }
        }

        deleteButton = (GdmUXCoreFontButton) findViewById(R.id.authenticator_delete_button);
        if (deleteButton != null) {
            if (!(deleteButton instanceof View)) {
                deleteButton.setOnClickListener(this);
            } else {
                ViewInstrumentation.setOnClickListener((View) deleteButton, this);
            }
        }
    }

    private void loadAccounts() {
        TotpSecretStore totpStore = TotpSecretStore.getInstance();
        // Reads all stored secrets on every call, so a reload after a deletion reflects the
        // store's current contents.
        List<TotpSecretData> accounts = totpStore.getAll();

        listView = (ListView) findViewById(R.id.listview);
        codeAdapter = new TotpListAdapter(this, accounts);
        listView.setAdapter(codeAdapter);

        codeAdapter.refresh();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onPause() {
        // Stops the adapter's timer while the screen is not in the foreground; onResume starts it
        // again.
        super.onPause();
        ListAdapter adapter = listView.getAdapter();
        if(adapter instanceof TotpListAdapter){
            ((TotpListAdapter) adapter).stopTimer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ListAdapter adapter = listView.getAdapter();
        if(adapter instanceof TotpListAdapter){
            ((TotpListAdapter) adapter).startTimer();
        }
    }

    public void showCopyConfirmation() {
        // Replaces both final-step texts with the copy confirmation; nothing in this class hides
        // the confirmation again.
        finalStepText.setVisibility(View.GONE);
        finalStepInfoText.setVisibility(View.GONE);
        copyConfirmationText.setVisibility(View.VISIBLE);
    }

    public void refreshView() {
        // Invalidating the content root asks the whole screen to redraw.
        findViewById(android.R.id.content).invalidate();
    }

    @Override
    public void onClick(View v) {
        if (v == editCancelButton) {
            // The label is set from the old editMode before toggleEditMode flips it. Leaving edit
            // mode shows the edit text, and entering it shows the cancel text.
            if (editMode) {
                editCancelButton.setText(R.string.authui_authenticator_edit_button_text);
            } else {
                editCancelButton.setText(R.string.authui_authenticator_cancel_button_text);
            }
            toggleEditMode();
            ListAdapter adapter = listView.getAdapter();
            if (adapter instanceof TotpListAdapter) {
                ((TotpListAdapter) adapter).toggleDeleteMode();
            }
        } else {
            // delete button
            DeleteAccountDialog deleteDialog = DeleteAccountDialog.getInstance();

            ListAdapter adapter = listView.getAdapter();
            if (adapter instanceof TotpListAdapter) {
                List<TotpSecretData> entries = ((TotpListAdapter) adapter).getMarkedItems();
                // Only the first marked entry's shopper id is passed to the dialog. With nothing
                // marked, the dialog is shown without an id being set.
                if(entries.size() > 0) {
                    deleteDialog.setAccountId(entries.get(0).getShopperId());
                }
            }

            // Registering this activity as the listener routes the user's confirmation back to
            // onDeleteConfirmed.
            deleteDialog.setListener(this);
            deleteDialog.show(getSupportFragmentManager());
        }
    }

    protected void toggleEditMode() {
        editMode = !editMode;
        deleteButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Deletes the first marked entry, the same one whose id was given to the dialog, then rebuilds
     * the list from the store. With nothing marked, nothing changes.
     */
    @Override public void onDeleteConfirmed(boolean value) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof TotpListAdapter) {
            List<TotpSecretData> entries = ((TotpListAdapter) adapter).getMarkedItems();
            if (entries.size() > 0) {
                TotpSecretStore.getInstance().delete(entries.get(0));
                loadAccounts();
            }
        }
    }
}
