package com.landeto.gdm.telephony.ui.contacts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landeto.gdm.smartline.R;
import callback.ResultCallback;
import com.landeto.gdm.telephony.network.error.ServiceError;
import com.landeto.gdm.telephony.core.AnalyticsTracker;
import com.landeto.gdm.telephony.core.BlockedNumbersManager;
import com.landeto.gdm.telephony.core.ContactEventType;
import com.landeto.gdm.telephony.core.ContactsHelper;
import com.landeto.gdm.telephony.core.UpdateNotifier;
import com.landeto.gdm.telephony.core.AppPreferences;
import com.landeto.gdm.telephony.core.util.ContactIntentHelper;
import com.landeto.gdm.telephony.core.util.DataFormatUtils;
import com.landeto.gdm.telephony.entity.ContactCardInfo;
import com.landeto.gdm.telephony.entity.ContactPhoneNumber;
import com.landeto.gdm.telephony.ui.dialog.BlockNumbersDialog.BlockNumbersDialogBuilder;
import com.landeto.gdm.telephony.ui.widget.DividerDecoration;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Shows a contact card's phone numbers with create, add, edit and block or unblock controls. When
 * the activity has no contact card, everything falls back to the activity's single phone number.
 */
@Instrumented
public class CustomContactCardDetailFragment extends Fragment {
    private CustomContactCardActivity activity;
    private RecyclerView recyclerView;
    private View rootView;

    private LinearLayout createOrAddLayout;
    private LinearLayout blockContactLayout;
    private LinearLayout unblockContactLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_contact_card_detail, container, false);

        createOrAddLayout = rootView.findViewById(R.id.create_or_add_contact_layout);

        blockContactLayout = rootView.findViewById(R.id.block_contact_layout);
        unblockContactLayout = rootView.findViewById(R.id.unblock_contact_layout);

        // The host must be a CustomContactCardActivity; any other host throws ClassCastException
        // here.
        activity = (CustomContactCardActivity) getActivity();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.contact_card_phone_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), R.drawable.divider));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter, contact options and blocking controls are rebuilt on every resume, so they
        // reflect the current contact card and blocked list.
        ContactPhoneAdapter adapter = createAdapter();
        // An empty id means there is no saved contact. The create and add options then stay
        // visible and the edit option is not wired.
        String id = activity.getContactCard() != null ? activity.getContactCard().getContactId() : "";
        // Keep this order: setupEditContact hides the create/add layout for a saved contact, after
        // setupCreateOptions has set it up.
        setupCreateOptions(rootView, id);
        setupEditContact(rootView, id);

        setupBlockingControls(rootView);

        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void blockPhone(ContactPhoneNumber phoneNumber) {
        activity.blockPhone(phoneNumber, activity.getContactCard());
    }

    public void unblockPhone(ContactPhoneNumber phoneNumber) {
        activity.unblockPhone(phoneNumber, activity.getContactCard());
    }

    public void setPrimaryPhone(ContactPhoneNumber phoneNumber) {
        activity.setPrimaryPhone(phoneNumber, activity.getContactCard());
    }

    private ContactPhoneAdapter createAdapter() {
        if (activity.getContactCard() != null) {
            return new ContactPhoneAdapter(activity, activity.getContactCard().getPhoneNumbers(), this);
        } else {
            // With no contact card, the adapter gets a one-entry list holding the activity's
            // number with type 0.
            return new ContactPhoneAdapter(activity, Arrays.asList(new ContactPhoneNumber[] { new ContactPhoneNumber(activity.getPhoneNumber(), 0) }), this);
        }
    }

    /**
     * Returns a new mutable list, so callers can change it without touching the contact card's own
     * list.
     */
    private List<ContactPhoneNumber> getPhoneEntries() {
        List<ContactPhoneNumber> phoneEntries = new ArrayList<>();
        if (activity.getContactCard() != null) {
            phoneEntries.addAll(activity.getContactCard().getPhoneNumbers());
        } else {
            phoneEntries.add(new ContactPhoneNumber(activity.getPhoneNumber(), 0));
        }
        return phoneEntries;
    }

    private View.OnClickListener createAddToExistingListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event and analytics are sent before the contacts app opens, even if the user
                // then cancels there.
                UpdateNotifier.getInstance().postEvent(activity, ContactEventType.ADDED_CONTACT);
                AnalyticsTracker.getInstance().trackActionIfMatches("telephony.welcomemessage.addtoexistingcontact", activity.getPhoneNumber());

                ContactCardInfo contactCard = activity.getContactCard();
                // ACTION_INSERT_OR_EDIT lets the user pick an existing contact to add the number
                // to.
                Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);

                if (contactCard != null && contactCard.getContactData() != null) {
                    // Add the intent extras from the contact's data.
                    ContactIntentHelper.getInstance().addContactExtras(intent, contactCard.getContactData());
                } else {
                    // Insert intent extras for adding new contact
                    List<ContactPhoneNumber> phoneEntries = getPhoneEntries();
                    // A contact card with no numbers yields an empty list, so an empty string is
                    // sent instead of calling get(0).
                    String phoneNumber = phoneEntries.isEmpty() ? "" : phoneEntries.get(0).getNumber();
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, getString(R.string.add_contact_existing_phone_number_type));
                }

                startActivity(intent);
            }
        };
    }

    private View.OnClickListener createAddNewListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateNotifier.getInstance().postEvent(activity, ContactEventType.ADDED_CONTACT);
                AnalyticsTracker.getInstance().trackActionIfMatches("telephony.welcomemessage.addnewcontact", activity.getPhoneNumber());

                ContactCardInfo contactCard = activity.getContactCard();
                // ACTION_INSERT with the raw-contact type opens the new-contact editor.
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);

                if (contactCard != null && contactCard.getContactData() != null) {
                    // Add the intent extras from the contact's data.
                    ContactIntentHelper.getInstance().addContactExtras(intent, contactCard.getContactData());
                } else {
                    // Insert the number into the text box
                    List<ContactPhoneNumber> phoneEntries = getPhoneEntries();
                    String phoneNumber = phoneEntries.isEmpty() ? "" : phoneEntries.get(0).getNumber();
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
                }

                startActivity(intent);
            }
        };
    }

    /**
     * Only wired for a saved contact. The id must parse as a long, or the click throws
     * NumberFormatException.
     */
    private void setupEditContact(View rootView, final String id) {
        if(id != null && !id.isEmpty()) {
            LinearLayout editContactLayout = (LinearLayout) rootView.findViewById(R.id.edit_contact_layout);
            View.OnClickListener editListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentToEditCont = new Intent(Intent.ACTION_EDIT);
                    Uri selectedContactUri = ContactsContract.Contacts.getLookupUri(Long.parseLong(id),
                            ContactsHelper.getInstance().getLookupKeyFromId(id));
                    intentToEditCont.setDataAndType(selectedContactUri, ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                    startActivity(intentToEditCont);
                }
            };
            if (!(editContactLayout instanceof View)) {
                editContactLayout.setOnClickListener(editListener);
            } else {
                ViewInstrumentation.setOnClickListener((View) editContactLayout, editListener);
            }

            editContactLayout.setVisibility(View.VISIBLE);
            // Hides the create/add layout that setupCreateOptions may have made visible.
            createOrAddLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The create and add listeners are always attached; only the layout's visibility depends on
     * the id.
     */
    private void setupCreateOptions(View rootView, final String id){
        if(id == null || id.isEmpty()) {
            createOrAddLayout.setVisibility(View.VISIBLE);
        }
        TextView createContactView = (TextView) rootView.findViewById(R.id.create_new_contact_view);
        View.OnClickListener createNewListener = createAddNewListener();
        if (!(createContactView instanceof View)) {
            createContactView.setOnClickListener(createNewListener);
        } else {
            ViewInstrumentation.setOnClickListener((View) createContactView, createNewListener);
        }

        TextView addContactView = (TextView) rootView.findViewById(R.id.add_existing_contact_view);
        View.OnClickListener addExistingListener = createAddToExistingListener();
        if (!(addContactView instanceof View)) {
            addContactView.setOnClickListener(addExistingListener);
        } else {
            ViewInstrumentation.setOnClickListener((View) addContactView, addExistingListener);
        }

    }

    private void setupBlockingControls(View rootView) {

        LinearLayout unBlockNumberLayout = this.unblockContactLayout;
        // Unblocks every number on the contact, not only the ones currently blocked.
        View.OnClickListener unblockListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Final so both callbacks report on the same list that was sent.
                final List<String> phoneNumberList = getPhoneNumbers();

                BlockedNumbersManager.getInstance().unblockNumbers(phoneNumberList, new ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        View anchor = activity.findViewById(R.id.main_content);
                        BlockedNumbersManager.getInstance().showUnblockResult(result, anchor, phoneNumberList, false);
                        // toggle display
                        showBlockLayout();
                        BlockedNumbersManager.getInstance().refreshBlockedNumbers();
                    }

                    @Override
                    public void onError(ServiceError error) {
                        // unblocking failed: show the unblock layout again and display a snackbar
                        showUnblockLayout();
                        View anchor = activity.findViewById(R.id.main_content);
                        String message = getString(R.string.blocked_numbers_remove_error);
                        BlockedNumbersManager.getInstance().showError(anchor, message);
                    }
                });
            }
        };
        if (!(unBlockNumberLayout instanceof View)) {
            unBlockNumberLayout.setOnClickListener(unblockListener);
        } else {
            ViewInstrumentation.setOnClickListener((View) unBlockNumberLayout, unblockListener);
        }

        LinearLayout blockNumberLayout = this.blockContactLayout;
        View.OnClickListener blockListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only numbers not yet blocked go to the dialog, and the plural title and
                // description use that count. The cast below holds because
                // getUnblockedPhoneNumbers builds an ArrayList.
                final List<String> phoneNumberList = getUnblockedPhoneNumbers();

                new BlockNumbersDialogBuilder("block_numbers_contact_card")
                        .setContinueText(getString(R.string.block_number_continue_text))
                        .setTitle(getResources().getQuantityString(R.plurals.add_blocked_number_dialog_title, phoneNumberList.size()))
                        .setDescription(getResources().getQuantityString(R.plurals.block_number_desc, phoneNumberList.size()))
                        .setPhoneNumbers((ArrayList<String>) phoneNumberList)
                        .build()
                        .show(getFragmentManager(), "CustomContactCardDetailFragment");
            }
        };
        if (!(blockNumberLayout instanceof View)) {
            blockNumberLayout.setOnClickListener(blockListener);
        } else {
            ViewInstrumentation.setOnClickListener((View) blockNumberLayout, blockListener);
        }

        // check whether all of the contact's numbers are blocked
        boolean determinedUnblocked = true;
        List<String> phoneNumberList = getPhoneNumbers();
        for (String phoneNumber : phoneNumberList) {
            // The blocked set holds numbers in formatForBlockedList form, so raw numbers must be
            // formatted before lookup.
            phoneNumber = DataFormatUtils.formatForBlockedList(phoneNumber);
            if(determinedUnblocked) {
                determinedUnblocked = AppPreferences.getInstance().getBlockedNumbersList().contains(phoneNumber);
            } else {
                determinedUnblocked = false;
            }
        }
        // toggle unblock layout if numbers are blocked.
        if(determinedUnblocked) {
            showUnblockLayout();
        } else {
            showBlockLayout();
        }
    }

    private void showBlockLayout() {
        unblockContactLayout.setVisibility(View.GONE);
        blockContactLayout.setVisibility(View.VISIBLE);
    }

    public void showUnblockLayout() {
        blockContactLayout.setVisibility(View.GONE);
        unblockContactLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns raw, unformatted numbers in the contact card's order. With no contact card it
     * returns the activity's single number.
     */
    private List<String> getPhoneNumbers() {
        List<String> phoneNumbers = new ArrayList<>();

        if (activity.getContactCard() != null) {

            for (ContactPhoneNumber phoneNumber : activity.getContactCard().getPhoneNumbers()) {
                phoneNumbers.add(phoneNumber.getNumber());
            }
        } else {
            phoneNumbers.add(activity.getPhoneNumber());
        }

        return phoneNumbers;
    }

    /**
     * Filters on the formatted form but returns the raw numbers.
     */
    private List<String> getUnblockedPhoneNumbers() {
        List<String> phoneNumbers = new ArrayList<>();
        Set<String> blocked = AppPreferences.getInstance().getBlockedNumbersList();

        for (String number : getPhoneNumbers()) {
            if(!blocked.contains(DataFormatUtils.formatForBlockedList(number))) {
                phoneNumbers.add(number);
            }
        }
        return phoneNumbers;
    }
}
