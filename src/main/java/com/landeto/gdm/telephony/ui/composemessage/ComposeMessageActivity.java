/*
 * Composes a new message to a recipient chosen in one of three ways: from intent extras, from a
 * typed US number, or from a contact picker fragment. The current recipient is kept in thread, and
 * updateContactView switches between the number field and a contact bubble according to whether
 * thread is set. Setting a recipient also passes it to the compose fragment as its endpoint and
 * opens the conversation through TimelineNavigator, together with the shared image URI and vCard
 * read from the intent. These are also exposed through the ContactSource getters. The activity is
 * registered with the network client between onStart and onStop, and during that time incoming
 * SMS, MMS, voicemail and missed-call events raise an in-app notification.
 */
package com.landeto.gdm.telephony.ui.composemessage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.account.ContactEntry;
import app.account.TimelineEvent;
import app.contacts2.PhoneUtils;
import app.telephony.compose.MessageComposeView;
import compose.ui.ContactPickerFragment;
import compose.ui.ContactSource;
import compose.ui.VerifyBannerFragment;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.BackPressTracker;
import com.landeto.gdm.telephony.core.ClientRegistry;
import com.landeto.gdm.telephony.core.ContactsHelper;
import com.landeto.gdm.telephony.core.FileStorage;
import com.landeto.gdm.telephony.core.TimelineNavigator;
import com.landeto.gdm.telephony.ui.ContentHostBase;
import com.landeto.gdm.telephony.ui.timeline.SmsEditText;
import com.landeto.gdm.telephony.websocket.IncomingMessage;

import ezvcard.Ezvcard;
import ezvcard.VCard;

import log.Logger2;
import log.Logs;

import notifications.InAppNotifier;

public class ComposeMessageActivity extends ContentHostBase implements ContactSource {
    private static Logger2 logger = Logs.getLogger(ComposeMessageActivity.class);

    /**
     * Set only from the SHARED_IMAGE_PATH extra, and returned by getContactUri.
     */
    protected Uri sharedImageUri;
    protected VCard sharedVCard;
    private View addContactView;
    private LinearLayout contactBubble;
    private TextView contactBubbleText;
    private LinearLayout clearContactButton;
    private SmsEditText sendTextField;
    /**
     * Created in showComposeFragment during onCreate, before the listeners and startConversation
     * that call into it.
     */
    public MessageComposeView composeFragment;
    EditText phoneNumberField;
    private Toolbar toolbar;

    private void setupClearContactListener() {
        clearContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                clearContact();
            }
        });
    }

    private void showComposeFragment() {
        composeFragment = new VerifyBannerFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.compose_message_fragment_container, (Fragment) composeFragment).commit();
    }

    private void setupAddContactListener() {
        addContactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                showContactsFragment();
            }
        });
    }

    @Override
    public void refresh() {}

    private String getPhoneNumberText() {
        return phoneNumberField.getText().toString();
    }

    /**
     * thread is replaced before subscribeToContact because that call passes thread on. The picker
     * is then removed and the bubble is shown.
     */
    public void startConversation(String id, String phoneNumber) {
        String name = ContactsHelper.getInstance().getNameFromId(id);
        thread = new ContactEntry(name, id, phoneNumber);
        removeContactsFragment(getSupportFragmentManager().findFragmentById(R.id.contacts_fragment_container));
        subscribeToContact();
        updateContactView();
        composeFragment.setEndpoint(phoneNumber);
        composeFragment.refreshSendState();
    }

    private void subscribeToContact() {
        // Sends the text already typed in the compose fragment, along with the shared vCard and
        // image URI, so the conversation opens with them.
        TimelineNavigator.getInstance().openConversationWithCard(this, composeFragment.getMessageText(), thread, getVCard(), getContactUri());
    }
    /**
     * Focus is cleared from the number field first. If no view holds focus afterwards, the
     * number field's window token is used to hide the keyboard.
     */
    private void hideKeyboard() {
        phoneNumberField.clearFocus();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus() != null ? getCurrentFocus() : phoneNumberField;
        if (view != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void updateContactView() {
        if (thread != null) {
            String contactName = thread.getName();
            // With no usable name, the bubble shows the label reduced to dialable digits and
            // formatted as a US number.
            if (thread.getName() == null || thread.getName().isEmpty()) {
                contactName = PhoneUtils.formatUsNumber(PhoneUtils.toDialableDigits(thread.getLabel()));
            }
            contactBubbleText.setText(contactName);
            phoneNumberField.setVisibility(View.GONE);
            contactBubble.setVisibility(View.VISIBLE);
            addContactView.setVisibility(View.GONE);
            // sendTextField is only looked up in onResume, which assigns it before calling this
            // method.
            sendTextField.requestFocus();
        }
        else {
            phoneNumberField.setVisibility(View.VISIBLE);
            contactBubble.setVisibility(View.GONE);
            addContactView.setVisibility(View.VISIBLE);
        }
    }

    private void setupToolbar() {
        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.uxcore_white));
        toolbar.setNavigationIcon(R.drawable.ic_action_close);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // setSupportActionBar has just installed the toolbar, so the action bar used here is that
        // toolbar.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(R.string.compose_message_activity_title);

    }

    @Override
    public Uri getContactUri() {
        return sharedImageUri;
    }

    @Override
    public String getRecipientNumber() {
        // Null while no recipient is chosen.
        if(thread == null)
            return null;

        return thread.getLabel();
    }

    @Override
    public VCard getVCard() {
        return sharedVCard;
    }

    void addPhoneTextWatcher() {
        phoneNumberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Checked after every edit. Once the text is a US number, thread becomes an entry
                // holding only its dialable digits, while the endpoint gets the text as typed.
                if (PhoneUtils.isUsNumber(s.toString())) {
                    thread = new ContactEntry(PhoneUtils.toDialableDigits(getPhoneNumberText()));
                    composeFragment.setEndpoint(getPhoneNumberText());
                    subscribeToContact();
                    ContactEntry threadContact = thread;
                    // The field is cleared and the bubble shown only when the navigator has no
                    // existing thread for this contact. Otherwise the typed number stays in the
                    // field.
                    if (threadContact != null && TimelineNavigator.getInstance().getThread(threadContact) == null) {
                        phoneNumberField.setText(null);
                        updateContactView();
                        composeFragment.refreshSendState();
                    }
                }
            }
        });
    }

    public void showContactsFragment() {
        ContactPickerFragment picker = new ContactPickerFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.contacts_fragment_container, picker).commit();
    }

    /**
     * Hides the bubble and shows the number field again. The fragment's send state is refreshed
     * because the recipient is gone.
     */
    public void clearContact() {
        thread = null;
        updateContactView();
        phoneNumberField.requestFocus();
        composeFragment.refreshSendState();
    }

    /**
     * The toolbar is set up again whether or not a picker was removed.
     */
    public void removeContactsFragment(Fragment fragment) {
        if (fragment instanceof  ContactPickerFragment) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
        setupToolbar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 0 with RESULT_OK supplies a photo URI, which is attached to
        // the message.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            composeFragment.attachPhoto(data.getData());
        }
    }

    /**
     * If the contact picker is showing, back only closes it. Otherwise the activity finishes.
     */
    @Override public void onBackPressed() {
        BackPressTracker.getInstance().trackBackPress(this);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contacts_fragment_container);
        removeContactsFragment(fragment);
        if (!(fragment instanceof ContactPickerFragment)) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose_message);

        Intent incomingIntent = getIntent();
        String number = incomingIntent.getStringExtra("PHONE_NUMBER");
        String name = incomingIntent.getStringExtra("CONTACT_NAME");
        String id = incomingIntent.getStringExtra("CONTACT_ID");
        String message = incomingIntent.getStringExtra("TEXT_MESSAGE");
        String imagePath = incomingIntent.getStringExtra("SHARED_IMAGE_PATH");
        String vCardData = incomingIntent.getStringExtra("VCARD_DATA");

        if (imagePath != null) {
            sharedImageUri = FileStorage.getInstance().getFileUri(imagePath);
        }

        if (vCardData != null) {
            // Only the first vCard parsed from the extra is kept.
            sharedVCard = Ezvcard.parse(vCardData).first();
        }

        // A recipient exists only when PHONE_NUMBER is given. The name and id may still be null.
        if (number != null) {
            thread = new ContactEntry(name, id, number);
        }
        else {
            thread = null;
        }
        addContactView = findViewById(R.id.compose_message_add_contact);
        contactBubble = findViewById(R.id.compose_message_contact_bubble);
        contactBubbleText = findViewById(R.id.compose_message_contact_bubble_text);
        clearContactButton = findViewById(R.id.compose_message_clear_contact);
        phoneNumberField = findViewById(R.id.compose_message_enter_phone_number);
        toolbar = findViewById(R.id.toolbar);
        // The compose fragment is created before the text watcher and the listeners, which call
        // composeFragment.
        showComposeFragment();
        setupToolbar();
        setupAddContactListener();
        addPhoneTextWatcher();
        setupClearContactListener();

        // Opens the conversation for a recipient given in the intent, with the TEXT_MESSAGE extra
        // as its initial text.
        if (thread != null) {
            TimelineNavigator.getInstance().openConversation(this, message, thread);
        }
    }

    public void onEventMainThread(IncomingMessage message) {
        TimelineEvent event = message.getTimelineEvent();
        if (event == null) {
            return;
        }

        // Event types not listed here are ignored. Unknown is only logged.
        switch (event.getType()) {
            case IncomingSms:
            case Voicemail:
            case IncomingMms:
            case IncomingCallMissed:
                InAppNotifier.getInstance().show(this, event);
                break;
            case Unknown:
                logger.warn("Unknown update event type: " + event);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            // The close icon goes through onBackPressed, so an open picker is closed before the
            // screen is.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        sendTextField = (SmsEditText) findViewById(R.id.send_text_field);
        updateContactView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so onEventMainThread is delivered only while the
        // activity is started.
        ClientRegistry.getNetwork().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ClientRegistry.getNetwork().unregister(this);
    }
}
