/*
 * Builds a contact card screen from intent extras: a contact id, name and thread phone yield a
 * ContactBook from the device contacts, and a contact-card URI, when present, replaces it with one
 * parsed from the first vCard in that card's data. Each resume re-reads the contact for the thread
 * phone and requests account details. A successful reply updates the selected account's read-only
 * and onboarding state, which then decides in handleUnavailableContact whether a call is placed or
 * a read-only dialog shown. Between onStart and onStop the activity is registered on the network
 * so incoming timeline events raise in-app notifications. It also carries out block-number
 * confirmations from the timeline action dialog.
 */
package com.landeto.gdm.telephony.ui.contacts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.dialog.TimelineActionDialog;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.AccountNavigationHelper;
import com.landeto.gdm.telephony.core.AnalyticsTracker;
import com.landeto.gdm.telephony.core.BlockedNumbersManager;
import com.landeto.gdm.telephony.core.ClientRegistry;
import com.landeto.gdm.telephony.core.ContactsHelper;
import com.landeto.gdm.telephony.core.SelectedAccountManager;
import com.landeto.gdm.telephony.core.TimelineNavigator;
import com.landeto.gdm.telephony.core.VCardDisplayNameResolver;
import com.landeto.gdm.telephony.core.AppPreferences;
import com.landeto.gdm.telephony.entity.AccountDetailsApiEntity;
import com.landeto.gdm.telephony.ui.composemessage.ComposeMessageActivity;
import com.landeto.gdm.telephony.ui.PhoneCallActivity;
import com.landeto.gdm.telephony.websocket.IncomingMessage;
import com.newrelic.agent.android.instrumentation.Instrumented;

import ezvcard.Ezvcard;
import ezvcard.VCard;

import java.util.Arrays;
import java.util.List;

import app.account.ContactBook;
import app.account.ContactEntry;
import app.account.Phone;
import app.account.TimelineEvent;

import app.api.model.ApiErrorResponse;
import app.contacts2.PhoneUtils;
import app.request.AccountDetailsRequest;
import app.telephony.TokenHeartbeatQueue;

import log.Logger2;
import log.Logs;

import networking.request.HttpResponse;
import networking.request.ResponseListener;

import notifications.InAppNotifier;

import callback.ResultCallback;

/**
 * Activity showing a contact card built from the intent extras or from a vCard.
 */
@Instrumented
public class CustomContactCardActivity extends PhoneCallActivity implements TimelineActionDialog.TimelineActionListener, ResponseListener {
    /**
     * Contact shown on the card; stays null when the extras carry neither a name nor a card URI,
     * and the photo fragment then shows the formatted thread phone instead.
     */
    private ContactBook contact;
    private String threadPhone;
    private static Logger2 logger5 = Logs.getLogger(CustomContactCardActivity.class);
    private Uri contactCardUri;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();

        // The launching intent must carry extras, since the bundle is read without a null check.
        String contactId = bundle.getString("CONTACT_ID");
        String contactName = bundle.getString("CONTACT_NAME");
        threadPhone = bundle.getString("THREAD_PHONE");
        contactCardUri = bundle.getParcelable("CONTACT_CARD_URI");


        if (contactName != null) {
            // Without an id, the thread phone is looked up among device contacts; e.g. name "Ann",
            // no id and a thread phone give the id from getIdFromNumber, and that id's phones fill
            // the card.
            if ((contactId == null) && (threadPhone != null)) {
                contactId = ContactsHelper.getInstance().getIdFromNumber(threadPhone);
            }

            if (contactId != null) {
                contact = new ContactBook(contactId, contactName, ContactsHelper.getInstance().getPhonesById(contactId));
            } else {
                contact = new ContactBook(null, contactName, Arrays.asList(new Phone(threadPhone, 1)));
            }
        }

        // Runs after the name branch, so a card URI takes precedence and overwrites contact with
        // the first vCard parsed from the card's data.
        if (contactCardUri != null) {
            String cardData = ContactsHelper.getInstance().getContactCardData(contactCardUri, this.getContentResolver());
            VCard card = Ezvcard.parse(cardData).first();
            contact = createContactFromCard(card);
        }

        setContentView(R.layout.contact_card_activity);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);
    }

    /**
     * Queued through TokenHeartbeatQueue with this activity as listener, so the reply arrives in
     * onSuccess or onFailure; a selected account must exist.
     */
    private void requestAccountDetails() {
        TokenHeartbeatQueue.getInstance().execute(this, "ACCOUNT_DETAILS", new AccountDetailsRequest(SelectedAccountManager.getInstance().getSelectedAccount().getAccountId()), this);
    }

    /**
     * A null toolbar is tolerated; otherwise the title is hidden and the up arrow shown, which
     * onOptionsItemSelected maps to back.
     */
    private void setupToolbar(Toolbar toolbar) {
        if (toolbar == null) {
            return;
        }

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * The name falls back to default_contact_card_title when the resolver finds none in the card;
     * the vCard is kept in the ContactBook so the photo fragment can read its photo bytes.
     */
    protected ContactBook createContactFromCard(VCard card) {
        VCardDisplayNameResolver resolver = VCardDisplayNameResolver.getInstance();
        String title = resolver.getDisplayName(card, getString(R.string.default_contact_card_title));
        List<Phone> phones = ContactsHelper.getInstance().convertToPhone(card.getTelephoneNumbers());
        return new ContactBook(title, phones, card);
    }

    public ContactBook getContact() {
        return this.contact;
    }

    public String getThreadPhone() {
        return this.threadPhone;
    }

    public void showInvalidNumberToast() {
        String message = getString(R.string.invalid_phone_number_text);
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * True only for the exact status "DONE"; a null status counts as not done.
     */
    public boolean isAccountStatusDone() {
        String status = SelectedAccountManager.getInstance().getSelectedAccount().getOnboardingStatus();
        return (status != null && status.equals("DONE"));
    }

    /**
     * Treated as read-only when the account is flagged read-only or its onboarding status is
     * "DONE"; otherwise the number is called with type 1, and the card closes only when the
     * inherited permissionGranted flag is set after placeCall.
     */
    public void handleUnavailableContact(Phone phone, ContactBook contact) {
        boolean readonlyAccount = SelectedAccountManager.getInstance().getSelectedAccount().isReadOnly() || isAccountStatusDone();
        if (readonlyAccount) {
            AccountNavigationHelper.INSTANCE.showReadOnlyCallsDialog(this);
        } else {
            placeCall(phone.getPhoneNumber(), 1);
            if (permissionGranted) {
                finish();
            }
        }
    }

    public void onContactSelected2(Phone phone, ContactBook contact) {

    }

    /**
     * Only US numbers and short codes can be messaged; any other number shows the invalid-number
     * toast. A null contact still works, with an entry built from the number alone.
     */
    public void startConversation(Phone phone, ContactBook contact) {
        if (PhoneUtils.isUsNumber(phone.getPhoneNumber()) || PhoneUtils.isShortCode(phone.getPhoneNumber())) {
            ContactEntry contactEntry;
            if (contact != null) {
                contactEntry = new ContactEntry(contact.getId(), contact.getName(), phone.getPhoneNumber());
            } else {
                contactEntry = new ContactEntry(phone.getPhoneNumber());
            }

            // No thread known to TimelineNavigator for this entry means a new message, which
            // starts ComposeMessageActivity; an existing thread is opened directly.
            boolean isNewMessage = (TimelineNavigator.getInstance().getThread(contactEntry) == null);

            if (isNewMessage) {
                Bundle bundle = new Bundle();
                bundle.putString("CONTACT_NAME", contact != null ? contact.getId() : null);
                bundle.putString("CONTACT_ID", contact != null ? contact.getName() : null);
                bundle.putString("PHONE_NUMBER", phone.getPhoneNumber());
                Intent composeMessageIntent = new Intent(this, ComposeMessageActivity.class);
                composeMessageIntent.putExtras(bundle);
                startActivity(composeMessageIntent);
            } else {
                TimelineNavigator.getInstance().openConversation(this, "", contactEntry);
            }
        } else {
            showInvalidNumberToast();
        }
    }

    @Override
    public void onCheckboxToggled(boolean isChecked, String blockedPhoneNumber) {
        AppPreferences.getInstance().setBlockedPhoneNumberChecked(isChecked);
    }

    @Override
    public void onResume() {
        // With a thread phone, a match with a non-empty name replaces the contact; otherwise a
        // contact with a non-empty name is reloaded by passing its getName() value to
        // getContactById. Account details are requested on every resume so read-only state is
        // current before any call action.
        super.onResume();
        if (threadPhone != null) {
            ContactBook currentContact = ContactsHelper.getInstance().updateContactObject(threadPhone);
            if (currentContact != null && !currentContact.getName().equals("")) {
                this.contact = currentContact;
            } else {
                if (this.contact != null && this.contact.getName() != null && !this.contact.getName().isEmpty()) {
                    this.contact = ContactsHelper.getInstance().getContactById(this.contact.getName());
                }
            }
        }
        requestAccountDetails();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so events reach this activity only while it is
        // started.
        ClientRegistry.getNetwork().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ClientRegistry.getNetwork().unregister(this);
    }

    /**
     * Incoming SMS, MMS, voicemail and missed calls show an in-app notification, Unknown types are
     * logged as warnings, and any other type or a message without an event is ignored.
     */
    public void onEventMainThread(IncomingMessage message) {
        TimelineEvent event = message.getTimelineEvent();
        if (event != null) {
            switch (event.getType()) {
                case IncomingSms:
                case Voicemail:
                case IncomingMms:
                case IncomingCallMissed:
                    InAppNotifier.getInstance().show(this, event);
                    break;
                case Unknown:
                    logger5.warn("Unknown update event type: " + event);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onSuccess(HttpResponse response) {
        // A null parse result changes nothing, and any exception from parsing or applying is
        // logged with the body instead of being thrown.
        try {
            logger5.info("AccountDetailsRequestCallbacks on Success response: " + response.getBody());
            AccountDetailsApiEntity apiEntity = PhoneUtils.gson.fromJson(response.getBody(), AccountDetailsApiEntity.class);
            if (apiEntity != null) {
                SelectedAccountManager.getInstance().applyReadonly(apiEntity);
                SelectedAccountManager.getInstance().applyOnBoardingStatus(apiEntity);
            }
        } catch (Exception e) {
            logger5.error("AccountDetailsRequestCallbacks on Success response: " + response.getBody(), e);
        }
    }

    @Override
    public void onFailure(HttpResponse response) {
        // Failures are only logged; the account's previously known read-only and onboarding state
        // is kept.
        logger5.info("onFailure response: " + response.getBody());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back; returning false for other items leaves them to other
        // handlers.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onActionConfirmed(String blockNumber, final List<String> blockedNumbers) {
        // The dialog's first argument is not used; the whole list is sent to
        // BlockedNumbersManager, and the callback's result decides which message handleBlockResult
        // shows on main_content.
        BlockedNumbersManager.getInstance().blockNumbers(blockedNumbers, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isBlocked) {
                AnalyticsTracker.getInstance().trackAction("contactCard", "blockNumber");
                View rootView = findViewById(R.id.main_content);
                BlockedNumbersManager.getInstance().handleBlockResult(isBlocked, rootView, blockedNumbers, true);

                // toggle visibility of button
                View blockLayout = findViewById(R.id.block_contact_layout);
                View unBlockLayout = findViewById(R.id.unblock_contact_layout);
                // The swap happens only when both layouts exist in the current layout, so a card
                // without them just skips it.
                if (blockLayout != null && unBlockLayout != null) {
                    blockLayout.setVisibility(View.GONE);
                    unBlockLayout.setVisibility(View.VISIBLE);
                }

                // Reloads the blocked list after the layouts change, so other screens see the
                // newly blocked numbers.
                BlockedNumbersManager.getInstance().refreshBlockedNumbers();
            }

            @Override
            public void onFailure(ApiErrorResponse error) {
                View rootView = findViewById(R.id.main_content);
                // On failure the layouts are left as they were and only an error announcement
                // appears.
                BlockedNumbersManager.getInstance().showAnnouncement(rootView, getString(R.string.blocked_numbers_add_error));
            }
        });
    }
}
