/*
 * Lists the phone numbers of the contact shown by the host activity, or the thread's single number
 * when there is no contact, and wires the create, add, edit, block and unblock controls around
 * that list. onCreateView caches the views and the host, which must be a
 * CustomContactCardActivity, and onResume rebuilds the adapter and rebinds every control each time
 * the fragment comes back to the front. The adapter is given this fragment, and callPhone,
 * textPhone and openPhone hand a chosen Phone back to the host together with the current contact.
 * Block state is read from the AppPreferences blocked set, compared in E.164 form, and exactly one
 * of the block and unblock rows is left visible.
 */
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
import app.api.model.ApiErrorResponse;
import com.landeto.gdm.telephony.core.AnalyticsTracker;
import com.landeto.gdm.telephony.core.BlockedNumbersManager;
import com.landeto.gdm.telephony.core.ContactEventType;
import com.landeto.gdm.telephony.core.ContactsHelper;
import com.landeto.gdm.telephony.core.UpdateNotifier;
import com.landeto.gdm.telephony.core.AppPreferences;
import app.account.ContactBook;
import app.account.Phone;
import app.contacts.PhoneNumbersAdapter;
import app.contacts2.PhoneUtils;
import app.contacts2.VCardIntentBuilder;
import app.dialog.TimelineActionDialog.TimelineActionBuilder;
import decoration.DividerDecoration;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

@Instrumented
public class CustomContactCardDetailFragment extends Fragment {
    /**
     * Set only in onCreateView; almost every other method dereferences it, so they rely on
     * onCreateView having run first.
     */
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

        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        activity = (CustomContactCardActivity) getActivity();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.contact_card_phone_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), R.drawable.divider));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        PhoneNumbersAdapter adapter = createAdapter();
        // The value of getName() serves as the contact id; an empty string when there is no
        // contact keeps the create/add row and hides the edit path.
        String id = activity.getContact() != null ? activity.getContact().getName() : "";
        // setupCreateOptions only shows the create/add row for an empty id, and setupEditContact
        // only hides it for a non-empty id, so the two conditions never overlap.
        setupCreateOptions(rootView, id);
        setupEditContact(rootView, id);

        setupBlockingControls(rootView);

        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void callPhone(Phone phoneNumber) {
        activity.handleUnavailableContact(phoneNumber, activity.getContact());
    }

    public void textPhone(Phone phoneNumber) {
        activity.startConversation(phoneNumber, activity.getContact());
    }

    public void openPhone(Phone phoneNumber) {
        activity.onContactSelected2(phoneNumber, activity.getContact());
    }

    /**
     * Without a contact the list holds one Phone built from the thread number, with 0 as its
     * second argument.
     */
    private PhoneNumbersAdapter createAdapter() {
        if (activity.getContact() != null) {
            return new PhoneNumbersAdapter(activity, activity.getContact().getEntries(), this);
        } else {
            return new PhoneNumbersAdapter(activity, Arrays.asList(new Phone[] { new Phone(activity.getThreadPhone(), 0) }), this);
        }
    }

    /**
     * Returns a new list on each call, so the click listeners can read the first entry without
     * touching the contact's own list.
     */
    private List<Phone> getPhoneEntries() {
        List<Phone> phoneEntries = new ArrayList<>();
        if (activity.getContact() != null) {
            phoneEntries.addAll(activity.getContact().getEntries());
        } else {
            phoneEntries.add(new Phone(activity.getThreadPhone(), 0));
        }
        return phoneEntries;
    }

    /**
     * ACTION_INSERT_OR_EDIT with the contact item type lets the user pick an existing contact to
     * add the number to. The update notification and analytics are sent before the contacts screen
     * opens.
     */
    private View.OnClickListener createAddToExistingListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateNotifier.getInstance().notifyUpdate(activity, ContactEventType.ADDED_CONTACT);
                AnalyticsTracker.getInstance().trackActionIfMatches("telephony.welcomemessage.addtoexistingcontact", activity.getThreadPhone());

                ContactBook contactCard = activity.getContact();
                Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);

                // When a vCard is present it supplies every extra; otherwise only the first number
                // is passed.
                if (contactCard != null && contactCard.getVCard() != null) {
                    // Add the intent extras from the contact's data.
                    VCardIntentBuilder.getSharedInstance().populateIntent(intent, contactCard.getVCard());
                } else {
                    // Insert intent extras for adding new contact
                    List<Phone> phoneEntries = getPhoneEntries();
                    // An empty list happens only for a contact with no entries and no vCard, and
                    // it yields an empty PHONE extra.
                    String phoneNumber = phoneEntries.isEmpty() ? "" : phoneEntries.get(0).getPhoneNumber();
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, getString(R.string.add_contact_existing_phone_number_type));
                }

                startActivity(intent);
            }
        };
    }

    /**
     * ACTION_INSERT with the raw-contact type opens a blank new-contact form; unlike the
     * add-to-existing path, no phone type is set in the fallback.
     */
    private View.OnClickListener createAddNewListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateNotifier.getInstance().notifyUpdate(activity, ContactEventType.ADDED_CONTACT);
                AnalyticsTracker.getInstance().trackActionIfMatches("telephony.welcomemessage.addnewcontact", activity.getThreadPhone());

                ContactBook contactCard = activity.getContact();
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);

                if (contactCard != null && contactCard.getVCard() != null) {
                    // Add the intent extras from the contact's data.
                    VCardIntentBuilder.getSharedInstance().populateIntent(intent, contactCard.getVCard());
                } else {
                    // Insert the number into the text box
                    List<Phone> phoneEntries = getPhoneEntries();
                    String phoneNumber = phoneEntries.isEmpty() ? "" : phoneEntries.get(0).getPhoneNumber();
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
                }

                startActivity(intent);
            }
        };
    }

    /**
     * The edit row appears only for a non-empty id, and the create/add row is hidden at the same
     * time. At click time the id must be a decimal number for Long.parseLong, and its lookup key
     * comes from ContactsHelper to build the lookup URI.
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
            // A LinearLayout found in the layout is always a View, so a non-null view takes the
            // ViewInstrumentation branch, which registers the listener through the New Relic
            // wrapper.
            if (!(editContactLayout instanceof View)) {
                editContactLayout.setOnClickListener(editListener);
            } else {
                ViewInstrumentation.setOnClickListener((View) editContactLayout, editListener);
            }

            editContactLayout.setVisibility(View.VISIBLE);
            createOrAddLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only ever makes the create/add row visible and never hides it. Both listeners are bound
     * whatever the id is, even while the row is hidden.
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
        View.OnClickListener unblockListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unblock sends every number of the contact, including any that were not blocked.
                final List<String> phoneNumberList = getPhoneNumbers();

                BlockedNumbersManager.getInstance().unblockNumbers(phoneNumberList, new ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        View anchor = activity.findViewById(R.id.main_content);
                        BlockedNumbersManager.getInstance().handleBlockResult(result, anchor, phoneNumberList, false);
                        // toggle display
                        showBlockLayout();
                        BlockedNumbersManager.getInstance().refreshBlockedNumbers();
                    }

                    @Override
                    public void onError(ApiErrorResponse error) {
                        // unblocking failed: show the unblock layout again and display a snackbar
                        showUnblockLayout();
                        View anchor = activity.findViewById(R.id.main_content);
                        String message = getString(R.string.blocked_numbers_remove_error);
                        BlockedNumbersManager.getInstance().showAnnouncement(anchor, message);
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
                // Only numbers not yet blocked go to the dialog, and their count picks the plural
                // form of the title and description. The ArrayList cast holds because
                // getUnblockedPhoneNumbers builds an ArrayList. This listener only shows the
                // confirmation dialog and blocks nothing itself.
                final List<String> phoneNumberList = getUnblockedPhoneNumbers();

                new TimelineActionBuilder("block_numbers_contact_card")
                        .setContinueText(getString(R.string.block_number_continue_text))
                        .setTitle(getResources().getQuantityString(R.plurals.add_blocked_number_dialog_title, phoneNumberList.size()))
                        .setDescription(getResources().getQuantityString(R.plurals.block_number_desc, phoneNumberList.size()))
                        .setItems((ArrayList<String>) phoneNumberList)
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
            phoneNumber = PhoneUtils.toE164Number(phoneNumber);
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

    /**
     * Public, unlike showBlockLayout; each of the two methods hides one row and shows the other.
     */
    public void showUnblockLayout() {
        blockContactLayout.setVisibility(View.GONE);
        unblockContactLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the numbers exactly as stored. Callers convert them to E.164 before checking them
     * against the blocked set.
     */
    private List<String> getPhoneNumbers() {
        List<String> phoneNumbers = new ArrayList<>();

        if (activity.getContact() != null) {

            for (Phone phoneNumber : activity.getContact().getEntries()) {
                phoneNumbers.add(phoneNumber.getPhoneNumber());
            }
        } else {
            phoneNumbers.add(activity.getThreadPhone());
        }

        return phoneNumbers;
    }

    /**
     * Keeps each number in its original form and order, and drops it when its E.164 form is
     * already in the blocked set.
     */
    private List<String> getUnblockedPhoneNumbers() {
        List<String> phoneNumbers = new ArrayList<>();
        Set<String> blocked = AppPreferences.getInstance().getBlockedNumbersList();

        for (String number : getPhoneNumbers()) {
            if(!blocked.contains(PhoneUtils.toE164Number(number))) {
                phoneNumbers.add(number);
            }
        }
        return phoneNumbers;
    }
}
