/*
 * Builds a single-choice list in code from the provisioned accounts, one row per account showing
 * its formatted number, and pre-checks the row whose uid matches the selected account. A tap
 * stores that row's account as selected, brings the main screen forward and closes this screen.
 */
package com.landeto.gdm.telephony.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import app.account.Account;
import app.contacts2.PhoneUtils;
import com.landeto.gdm.telephony.core.AppDBHelper;
import com.landeto.gdm.telephony.core.SelectedAccountManager;

/**
 * Lists the provisioned lines; choosing one makes it the selected account and returns to the main
 * screen, which then shows that line.
 */
public class SwitchAccountActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<Account> accounts = AppDBHelper.getInstance().getProvisionedAccounts();
        List<String> numbers = new ArrayList<>();
        for (Account account : accounts) {
            numbers.add(PhoneUtils.formatUsNumber(account.getPhoneNumber()));
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, numbers));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        Account selected = SelectedAccountManager.getInstance().getSelectedAccount();
        // Row i is account i because numbers is filled in the accounts' order; with no selected
        // account no row is checked.
        for (int i = 0; i < accounts.size(); i++) {
            if (selected != null && accounts.get(i).getUid().equals(selected.getUid())) {
                list.setItemChecked(i, true);
            }
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            SelectedAccountManager.getInstance().setSelectedAccount(accounts.get(position));
            // CLEAR_TOP with SINGLE_TOP brings back a ContentActivity already on the back stack,
            // dropping the screens above it, instead of stacking a new one.
            startActivity(new Intent(this, ContentActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
        });
        setContentView(list);
    }
}
