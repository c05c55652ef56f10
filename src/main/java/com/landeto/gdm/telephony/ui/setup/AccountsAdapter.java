/*
 * Lists the provisioned accounts read from AppDBHelper as formatted phone-number rows and hands a
 * tapped row's account back to SelectAccountActivity.selectAccount. The list is read once in the
 * constructor and is not reloaded. Binding a row also hides the activity's loading spinner, which
 * SelectAccountActivity shows just before installing this adapter.
 */
package com.landeto.gdm.telephony.ui.setup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.account.Account;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.AppDBHelper;

import app.contacts2.PhoneUtils;

import java.util.List;

public class AccountsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<Account> accounts;
    private SelectAccountActivity activity;
    private ProgressBar progressBar;

    public AccountsAdapter(SelectAccountActivity activity) {
        this.accounts = AppDBHelper.getInstance().getProvisionedAccounts();
        this.activity = activity;
    }

    public void selectAccountAt(int position) {
        Account account = accounts.get(position);
        activity.selectAccount(account);
    }

    @Override
    public int getItemCount() {
        // A null list from the database counts as empty. With no rows, no holder is created or
        // bound, so the spinner stays visible.
        return accounts == null ? 0 : accounts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AccountViewHolder avh = (AccountViewHolder)holder;
        Account account = accounts.get(position);
        avh.numberText.setText(PhoneUtils.formatUsNumber(account.getPhoneNumber()));
        // Hides the spinner on every bind, but only the first bind has a visible effect.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account, parent, false);
        // Looked up here rather than in the constructor. It is the same view every time, and a
        // holder is always created before it is first bound.
        progressBar = (ProgressBar) activity.findViewById(R.id.selectAccountActivity_progress);
        return new AccountViewHolder(view);
    }

    private class AccountViewHolder extends RecyclerView.ViewHolder {
        private TextView numberText;

        public AccountViewHolder(View itemView) {
            super(itemView);
            numberText = (TextView)itemView.findViewById(R.id.itemAccount_numberText);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's current position in the adapter, which is
                    // also its index in the accounts list.
                    getOuter().selectAccountAt(getAdapterPosition());
                }
            });
        }

        final AccountsAdapter getOuter() {
            return AccountsAdapter.this;
        }
    }
}
