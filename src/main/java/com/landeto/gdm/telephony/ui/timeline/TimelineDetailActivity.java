/*
 * Shows one message thread, with a fragment listing its timeline events above a compose fragment,
 * a toolbar menu and a row of reply-suggestion chips. The set of selected events lives in the
 * shared TimelineController list. updateMenu reads that list's size to choose which actions are
 * visible, and copy, share, save and delete all act on the same list before refreshing the events
 * fragment's adapter. The activity is registered on the calls bus from onCreate to onDestroy and
 * on the network bus from onStart to onStop. Each resume rebuilds the contact entry, resets the
 * title and asks the server for account details, whose read-only and onboarding flags decide what
 * the call action does.
 */
package com.landeto.gdm.telephony.ui.timeline;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.account.ContactEntry;
import app.account.MediaAttachment;
import app.account.MessageThread;
import app.account.ReplySuggestions;
import app.account.TimelineEvent;
import app.account.TimelineEventType;
import app.api.model.ApiErrorResponse;
import callback.ResultCallback;
import app.telephony.compose.MessageComposeView;
import app.telephony.compose.SendMessageFragment;
import compose.ui.ContactSource;
import app.dialog.NoNetworkDialog;
import app.dialog.TimelineActionDialog;
import log.Logger2;
import log.Logs;
import model.Flag;
import model.PhoneStateChangedEvent;
import networking.request.HttpResponse;
import networking.request.ResponseListener;
import app.contacts2.PhoneUtils;
import app.telephony.TokenHeartbeatQueue;
import app.request.AccountDetailsRequest;
import app.timeline.TimelineController;
import app.timeline.TimelineController2;
import app.timeline.TimelineModels;
import app.util2.StringUtils;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.AccountNavigationHelper;
import com.landeto.gdm.telephony.core.AnalyticsTracker;
import com.landeto.gdm.telephony.core.AppPreferences;
import com.landeto.gdm.telephony.core.ClientRegistry;
import com.landeto.gdm.telephony.core.ContactsHelper;
import com.landeto.gdm.telephony.core.FeatureFlags;
import app.ui.theme.KeyboardUtils;
import com.landeto.gdm.telephony.core.FileStorage;
import com.landeto.gdm.telephony.core.NavigationPath;
import com.landeto.gdm.telephony.core.NetworkMonitor;
import com.landeto.gdm.telephony.core.PermissionManager;
import com.landeto.gdm.telephony.core.SelectedAccountManager;
import com.landeto.gdm.telephony.entity.AccountDetailsApiEntity;
import com.landeto.gdm.telephony.ui.ContentActivity;
import com.landeto.gdm.telephony.ui.ContentHostBase;
import com.landeto.gdm.telephony.ui.composemessage.ComposeMessageActivity;
import com.landeto.gdm.telephony.ui.contacts.CustomContactCardActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import ezvcard.Ezvcard;
import ezvcard.VCard;

import java.util.ArrayList;
import java.util.List;

@Instrumented
public class TimelineDetailActivity extends ContentHostBase implements TimelineActionDialog.TimelineActionListener,
        ContactSource, ResponseListener {

    private static Logger2 log = Logs.getLogger(TimelineDetailActivity.class);

    /**
     * Shared analytics instance used for suggestion impressions and clicks, and for the navigation
     * timing that onCreate ends.
     */
    private AnalyticsTracker analytics = AnalyticsTracker.getInstance();
    /**
     * Created in showTimelineEventsFragment; its adapter is refreshed after deletes, copies,
     * saves, request code 667 and new intents.
     */
    public TimelineEventsFragment timelineEventsFragment;
    /**
     * Typed as MessageComposeView but always filled with a SendMessageFragment here, which the
     * suggestion chips rely on when they cast it back.
     */
    public MessageComposeView composeMessageFragment;
    /**
     * Phone endpoint of the thread, read from EXTRA_ENDPOINT in onCreate and onNewIntent; the
     * menu, the title and the contact lookup are all derived from it.
     */
    public String endpoint;
    /**
     * Parsed from the VCARD_DATA extra and exposed through getVCard; stays null when the extra is
     * absent.
     */
    protected VCard vCard;
    /**
     * Set from the SHARED_IMAGE_URI extra and returned by getContactUri.
     */
    private Uri sharedImage;
    public Toolbar toolbar;
    /**
     * Holds the suggestion chips; its parent must be the HorizontalScrollView that showSuggestions
     * and hideSuggestions cast and toggle.
     */
    public LinearLayout suggestionBox;
    /**
     * Thread looked up by endpoint, or set through setThread; it may be null, so getSuggestions
     * and hasUnreadMessages check it first.
     */
    public MessageThread thread2;

    private void showTimelineEventsFragment() {

        // replace discards any earlier events fragment in the container, so this field always
        // points at the one later refreshes reach through adapter.
        timelineEventsFragment = new TimelineEventsFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.timeline_events_fragment_container, timelineEventsFragment).commit();
    }

    private void showComposeMessageFragment() {

        // The endpoint must already be assigned before this runs, which is why onCreate calls it
        // only after reading EXTRA_ENDPOINT.
        composeMessageFragment = new SendMessageFragment();
        composeMessageFragment.setEndpoint(endpoint);
        // The field's type is the MessageComposeView interface, so it is cast back to Fragment for
        // the transaction.
        getSupportFragmentManager().beginTransaction().replace(R.id.compose_message_fragment_container, (Fragment) composeMessageFragment).commit();
    }

    /**
     * sTitle becomes the clip label, and id is the string resource shown in the toast after
     * copying.
     */
    private void copyToClipboard(String sTitle, String textToClip, int id) {

        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(sTitle, textToClip);
        clipboard.setPrimaryClip(clip);

        Toast.makeText(this, getString(id), Toast.LENGTH_SHORT).show();
    }

    /**
     * Only IncomingMms and OutgoingMms events can count; for them FileStorage's image items
     * decide, so an MMS with no image items reports no attachments.
     */
    private boolean hasAttachments(TimelineEvent event) {
        boolean hasAttachment;
        TimelineEventType eventType = event.getType();

        switch (eventType) {
            case IncomingMms:
            case OutgoingMms:
                hasAttachment = FileStorage.getInstance().getImageItems(
                        event).size() > 0;
                break;
            default:
                hasAttachment = false;
                break;
        }

        return hasAttachment;
    }

    /**
     * Asks for details of the currently selected account through the token queue under the tag
     * ACCOUNT_DETAILS; because this activity is passed as listener, the answer comes back in
     * onSuccess or onFailure.
     */
    private void requestAccountDetails() {

        final TokenHeartbeatQueue tokenHeartbeatQueue = TokenHeartbeatQueue.getInstance();
        final AccountDetailsRequest accountDetailsRequest = new AccountDetailsRequest(SelectedAccountManager
                .getInstance().getSelectedAccount().getUid());
        tokenHeartbeatQueue.execute(this, "ACCOUNT_DETAILS", accountDetailsRequest, this);
    }

    /**
     * A voicemail contributes its transcription and any other event its text.
     */
    private String getMessageText(TimelineEvent event) {
        String messageBody = (TimelineEventType.Voicemail.equals(event.getType())) ? event.getTranscription() : event
                .getText();

        // An event whose body is null yields "" so the clipboard never receives null.
        if (messageBody == null) {
            // when the current selection is only media
            // return empty string, not null
            messageBody = "";
        }
        return messageBody;
    }

    /**
     * Decodes one bitmap per cached attachment path, in the same order, for shareAttachments and
     * saveAttachments.
     */
    private List<Bitmap> loadAttachmentBitmaps() {

        final ArrayList<String> localPaths = getAttachmentPaths();
        final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        for (String path : localPaths) {
            bitmaps.add(BitmapFactoryInstrumentation.decodeFile(path));
        }

        return bitmaps;
    }

    private ArrayList<String> getAttachmentPaths() {
        final ArrayList<String> localPaths = new ArrayList<String>();
        final TimelineController timelineController = TimelineController.getInstance();
        // Takes only the first selected event, which fits the menu: share and save are shown only
        // when exactly one event with media is selected.
        final TimelineEvent event = (TimelineEvent) timelineController.getListeners().get(0);
        final ArrayList<MediaAttachment> list = FileStorage.getInstance().getImageItems(event);

        for (MediaAttachment attachment : list) {
            // The cache path is built from the thread id held in title together with each
            // attachment.
            String cachedPath = FileStorage.getInstance().getCachePath(title, attachment);
            localPaths.add(cachedPath);
        }
        return localPaths;
    }

    /**
     * Narrows the controller's selection to events whose hasMatchingClientTag holds, using
     * retainAll and therefore equals. For example, with three selected events and one matching,
     * the controller keeps one, while deleteThreads still deletes all three from its own copy.
     */
    private void updateSelectedThreads(List<TimelineEvent> selectedEvents) {
        final ArrayList<TimelineEvent> newSelectedThreads = new ArrayList<TimelineEvent>();
        for (TimelineEvent mEvent : selectedEvents) {
            if (mEvent.hasMatchingClientTag()) {
                newSelectedThreads.add(mEvent);
            }
        }
        TimelineController.getInstance().getListeners().retainAll(newSelectedThreads);
    }

    @Override
    public void onCallStateChanged(int state) {

        // Any call-state change turns the call action back on, undoing the disable that follows a
        // true result from hasUnreadMessages.
        this.setCallEnabled(true);
        super.onCallStateChanged(state);
    }

    @Override
    public String getThreadTitle() {
        return PhoneUtils.toDialableDigits(this.endpoint);
    }

    @Override
    public void refresh() {

        // When the events model has no thread under the current title, the thread is looked up by
        // endpoint and its id becomes the title; if the lookup fails, the title is left unchanged.
        if (!TimelineModels.getInstance().getEventsModel().containsThread(title)) {
            MessageThread thread = TimelineController2.getInstance().findThreadById(this.endpoint);
            if (thread != null) {
                title = thread.getThreadId();
            }
        }
    }

    /**
     * The lint suppression covers setId receiving a computed number instead of a resource id.
     */
    @SuppressLint("ResourceType")
    public View createSuggestionChip(String chipText) {
        TextView newChip = new TextView(this);
        newChip.setText(chipText);
        // The id is the text length, so "Sure" gives 4 and two suggestions of equal length share
        // an id.
        newChip.setId(chipText.length());

        // Height matches the suggestion row; setMargins takes pixels, so the 15 on each side is
        // not scaled by density.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(15, 0, 15, 0);
        newChip.setLayoutParams(lp);
        newChip.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_chip_drawable));
        newChip.setTextColor(ContextCompat.getColor(this, R.color.uxcore_white));
        newChip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView tv = (TextView) view;
                String text = tv.getText().toString();
                // Only a SendMessageFragment has the text field this works on; for any other
                // compose view the click just hides the row.
                if (composeMessageFragment instanceof SendMessageFragment) {
                    SmsEditText mSmsEditText = (SmsEditText) (((SendMessageFragment)composeMessageFragment).getView().findViewById(R.id.send_text_field));
                    // Clearing and then appending replaces the draft with the suggestion and
                    // leaves the cursor after it.
                    mSmsEditText.setText("");
                    mSmsEditText.append(text);
                    mSmsEditText.requestFocus();
                    analytics.trackAction("SMSSuggestion", "clicked");
                    ((SendMessageFragment)composeMessageFragment).setSuggestedText(text);
                }
                // Runs whatever the fragment type, so picking a chip always removes the whole
                // suggestion row.
                hideSuggestions();
            }
        });
        return newChip;
    }

    /**
     * Deletes every selected event when the network is available. Offline, it posts Flag(false) on
     * the network bus, which comes back to onEvent(Flag) and shows the no-network dialog if this
     * activity is resumed.
     */
    public void deleteThreads() {

        if (NetworkMonitor.getInstance().isNetworkAvailable()) {
            final TimelineController timelineController = TimelineController.getInstance();
            // A copy: the adapter's selection (the controller's list) is narrowed below, the delete takes every selected event.
            final List<TimelineEvent> selectedMessages = new ArrayList<TimelineEvent>(timelineController.getListeners());

            // Must run after the copy is taken: it changes the controller's list in place, which
            // would otherwise also shrink the set being deleted.
            updateSelectedThreads(selectedMessages);

            ResultCallback callback = new ResultCallback<Boolean>() {
                @Override
                public void onError(ApiErrorResponse response) {
                    Toast.makeText(TimelineDetailActivity.this, TimelineDetailActivity.this.getString(R.string.connection_lost_delete_threads), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Boolean result) {
                    // Clears the sync-active flag, which onBackPressed and startActivity check
                    // before acting, then resyncs the thread and redraws the list.
                    TimelineController.getInstance().setThreadsSyncActive(false);
                    TimelineController2.getInstance().resyncIfNotSubscribed(title);
                    timelineEventsFragment.adapter.refresh();
                }
            };

            final TimelineController2 timelineController2 = TimelineController2.getInstance();
            // The thread id in title and the full copied selection are what get deleted.
            timelineController2.deleteEvents(this.title, selectedMessages, callback);
        } else {
            ClientRegistry.getNetwork().post(
                    new Flag(
                            false));
        }
    }

    public void refreshSuggestions() {
        // Chips appear only when the suggestions flag is on and the adapter holds incoming SMS;
        // otherwise any existing chips are removed and the row is hidden.
        if (FeatureFlags.getInstance().getTimelineSuggestionsEnabled() && isIncomingSms()) {
            showSuggestions(getSuggestions());
        } else {
            hideSuggestions();
        }
    }

    @Override
    public VCard getVCard() {
        return vCard;
    }

    public void setCallEnabled(boolean isEnabled) {
        // findItem needs the toolbar menu that onCreateOptionsMenu inflates; before that the item
        // is not there.
        MenuItem callItem = toolbar.getMenu().findItem(R.id.menu_action_call);
        callItem.setEnabled(isEnabled);
    }

    public boolean canCopyText(TimelineEvent event) {
        // Same source rule as getMessageText, but an empty body also counts as nothing to copy.
        return (event.getType() == TimelineEventType.Voicemail) ? (event.getTranscription() != null && event.getTranscription().length() > 0) : (event.getText() != null && event.getText().length() > 0);
    }

    @Override
    public void onCheckboxToggled(boolean isChecked, String tag) {
        // Stores the "don't ask again" choice from the delete dialog; once true, the delete menu
        // item skips confirmation.
        AppPreferences.getInstance().setDeleteEventsChecked(isChecked);
    }

    /**
     * Resolves suggestions in order: an empty set when thread2 is null, then the sender's
     * suggestions when their tag equals the fragment's endpoint, then the thread info under title
     * with the same tag check, and otherwise an empty set.
     */
    public List getSuggestions() {
        ReplySuggestions newSuggestions;
        if (thread2 == null) {
            newSuggestions = new ReplySuggestions();
            return newSuggestions.getSuggestions();
        }
        newSuggestions = thread2.getSender();
        // The tag comparison keeps suggestions that belong to another endpoint from showing in
        // this conversation.
        if (newSuggestions == null || !this.timelineEventsFragment.endpoint.equals(newSuggestions.getTag())) {
            //fallback, if the thread has no matching suggestions try getting them from the thread info
            ReplySuggestions threadInfo = TimelineController2.getInstance().getThreadInfo(title);
            if (threadInfo != null &&
                    this.timelineEventsFragment.endpoint.equals(threadInfo.getTag())) {
                return threadInfo.getSuggestions();
            }
            //return empty suggestions if none found at all
            return new ReplySuggestions().getSuggestions();
        }

        return newSuggestions.getSuggestions();
    }

    public void hideSuggestions() {
        // Removes the chips as well as hiding the row, so showing it again always starts from an
        // empty box.
        suggestionBox.removeAllViews();
        ((HorizontalScrollView) suggestionBox.getParent()).setVisibility(View.GONE);
    }

    public boolean isSyncDone() {
        String status = SelectedAccountManager.getInstance().getSelectedAccount().getOnBoardingStatus();
        // Only the exact status "DONE" counts; a null status gives false.
        return status != null && status.equals("DONE");
    }

    public void copyText() {

        final TimelineController controller = TimelineController.getInstance();
        final List<TimelineEvent> selectedEvents = controller.getListeners();
        // With zero or several selected events nothing is copied.
        if (selectedEvents.size() == 1) {
            String text = getMessageText(selectedEvents.get(0));
            copyToClipboard("Text", text, R.string.copy_text_toast);
        }
    }

    public boolean hasUnreadMessages() {
        if (thread2 != null) {
            // Delegates to placeCall with thread2's endpoint and 3 and returns its result
            // unchanged; with no thread2 it returns false, so the call item stays enabled.
            return placeCall(thread2.getEndpoint(), 3);
        }
        return false;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // Request code 0 with RESULT_OK carries the chosen image URI in its data intent, which
        // goes to the compose view; 667 only refreshes the list; any other code is ignored.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    Uri selectedImage = imageReturnedIntent.getData();
                    composeMessageFragment.attachPhoto(selectedImage);
                }
                break;
            case 667:
                this.timelineEventsFragment.adapter.refresh();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // While thread sync is active, back does not leave the screen; it only refreshes the list.
        final boolean eventActive = TimelineController.getInstance().isThreadsSyncActive();
        if (!eventActive) {
            if (composeMessageFragment.hasTextFocus()) { // Deselect send box
                composeMessageFragment.clearTextFocus();
            }
            // Starts timing the events-to-threads navigation, which mirrors the threads-to-events
            // timing that onCreate ends.
            AnalyticsTracker.getInstance().startTiming(
                    NavigationPath.TimeLineEvents_TimeLineThreads);
            super.onBackPressed();
        } else {
            this.timelineEventsFragment.adapter.refresh();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Registered before anything else and unregistered in onDestroy, so call-state events can
        // reach setCallEnabled for the whole lifetime.
        ClientRegistry.getCalls().register(this);

        setContentView(R.layout.activity_timeline_detail);
        Intent i = getIntent();
        // getExtras() is used directly, so the launching intent must carry extras.
        this.title = i.getExtras().getString("EXTRA_THREAD_ID", null);
        TimelineController2 timelineController2 = TimelineController2.getInstance();
        // Looked up from the raw extra because the endpoint field is assigned only further down;
        // the result may be null.
        thread2 = timelineController2.findThreadById(i.getStringExtra(
                "EXTRA_ENDPOINT"));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.uxcore_white));
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        // Turns on the up arrow, whose android.R.id.home click is handled in
        // onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        suggestionBox = (LinearLayout) findViewById(R.id.suggestion_box);

        this.endpoint = i.getExtras().getString("EXTRA_ENDPOINT", null);
        ContactsHelper contactsHelper = ContactsHelper.getInstance();
        // Turns the endpoint into a contact entry, from which updateTitle takes the display name.
        this.thread = contactsHelper.updateContactObject(this.endpoint).toContactEntry();

        final String sVCardData = i.getStringExtra("VCARD_DATA");

        if (sVCardData != null) {
            // Only the first card in the vCard data is kept.
            this.vCard = Ezvcard.parse(sVCardData).first();
        }
        String sharedImageUri = i.getStringExtra("SHARED_IMAGE_URI");
        if (sharedImageUri != null) {
            sharedImage = Uri.parse(sharedImageUri);
        }

        // Both fragments are added only after endpoint is set, because the compose fragment
        // receives it on creation.
        showTimelineEventsFragment();
        showComposeMessageFragment();

        toolbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Returning false afterwards lets the toolbar still handle the touch; this
                // listener only adds hiding the keyboard.
                view.performClick();

                KeyboardUtils.hideSoftInputFromView(getWindow().getDecorView());
                return false;
            }
        });
        // Ends the navigation timing begun on the way into this screen.
        analytics.endTiming(NavigationPath.TimeLineThreads_TimeLineEvents); // exit timing

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        // Inflates into the toolbar's own menu, not the one passed in, because the toolbar is what
        // updateMenu and setCallEnabled read; updateMenu then sets visibility for the current
        // selection.
        this.getMenuInflater().inflate(R.menu.menu_timeline_detail, toolbar
                .getMenu());
        this.updateMenu();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        ClientRegistry.getCalls().unregister(this);
    }

    public void onEvent(Flag flag) {
        // Only a disabled flag shows the dialog, and only while this activity is resumed; other
        // flags are ignored.
        if (isResumed()) {
            if (!flag.enabled) {
                NoNetworkDialog.show(this);
            }
        }
    }

    @Override
    public void onFailure(final HttpResponse response) {
        // A failure is only logged, so the account keeps its earlier read-only and onboarding
        // values.
        log.info("onFailure response: " + response.getBody());
    }

    @Override
    protected void onNewIntent(final Intent intent) {

        super.onNewIntent(intent);
        log.verbose("onNewIntent: " + intent);
        log.verbose(" new extras: " + intent.getExtras());

        if (intent.getExtras() != null) {
            final String sThreadID = intent.getExtras().getString("EXTRA_THREAD_ID", null);
            // A new intent for the thread already shown changes nothing; only a different thread
            // id reloads the screen.
            if (sThreadID != null && !sThreadID.equals(this.title)) {
                this.title = sThreadID;
                this.endpoint = intent.getExtras().getString("EXTRA_ENDPOINT", null);
                this.thread = ContactsHelper.getInstance().updateContactObject(this.endpoint).toContactEntry();
                // The fragment reads the new extras and rebuilds its list before the refresh, so
                // it shows the new thread's events.
                timelineEventsFragment.readExtras(intent.getExtras());
                timelineEventsFragment.setupRecyclerView(timelineEventsFragment.getView());
                this.timelineEventsFragment.adapter.refresh();
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Every branch, including ids not listed, ends by returning true.
        final int iItemId = item.getItemId();

        switch (iItemId) {
            case android.R.id.home:
                // Hide keyboard
                if (composeMessageFragment.hasTextFocus()) {
                    KeyboardUtils.hideSoftInputFromView(getWindow().getDecorView());
                    composeMessageFragment.clearTextFocus();
                } else {
                    onBackPressed();
                }
                break;
            case R.id.menu_action_share:
                shareAttachments();
                break;
            case R.id.menu_action_contact:
                AnalyticsTracker.getInstance().trackActionIfMatches("telephony.welcomemessage.contacttap", this.endpoint);
                // Request Contacts Permission if not granted and go to Contact View
                if (PermissionManager.getInstance().hasReadContactsPermission()) {
                    final Intent nIntent = new Intent(TimelineDetailActivity.this, CustomContactCardActivity.class);
                    ContactsHelper contactsHelper = ContactsHelper.getInstance();
                    this.thread = contactsHelper.updateContactObject(this.endpoint).toContactEntry();
                    nIntent.putExtra("THREAD_PHONE", this.endpoint);
                    // Name and email go along only for a named contact, with the email sent under
                    // the CONTACT_ID key.
                    if (!this.thread.getName().isEmpty()){
                        nIntent.putExtra("CONTACT_NAME", this.thread.getName());
                        nIntent.putExtra("CONTACT_ID", this.thread.getEmail());
                    }
                    startActivity(nIntent);
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS},
                            100);
                }
                break;
            case R.id.menu_action_call:
                // Read-only accounts and accounts whose onboarding status is "DONE" get the
                // read-only calls dialog; otherwise a true placeCall result disables the item
                // until a call-state change re-enables it.
                if (SelectedAccountManager.getInstance().getSelectedAccount().isReadOnly() || isSyncDone()) {
                    AccountNavigationHelper.INSTANCE.showReadOnlyCallsDialog(this);
                } else {
                    if(hasUnreadMessages()) setCallEnabled(false);
                }
                break;
            case R.id.menu_action_permanent_delete:

                // A stored "don't ask again" deletes at once; otherwise the dialog tagged
                // confirm_delete is shown and its confirmation arrives in onActionConfirmed.
                if(AppPreferences.getInstance().isDeleteEventsChecked()){
                    deleteThreads();
                } else {
                    new TimelineActionDialog.TimelineActionBuilder("confirm_delete")
                            .setContinueText(TimelineDetailActivity.this.getString(R.string.delete_forever_continue_text))
                            .setDescription(TimelineDetailActivity.this.getString(R.string.delete_forever_info_text))
                            .setTitle(TimelineDetailActivity.this.getString(R.string.delete_forever_title_text))
                            .build()
                            .show(getSupportFragmentManager(), TimelineDetailActivity.class.getSimpleName());
                }

                break;
            // Copies only the text of a single selected event; media is not included
            case R.id.menu_action_copy_text:
                copyText();

                // Refreshes the list after copying.
                this.timelineEventsFragment.adapter.refresh();
                break;
            case R.id.menu_action_save:
                saveAttachments();
                break;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {

        switch (requestCode) {
            case 200:
                // Only the first grant result is checked; a grant under 200 reruns
                // saveAttachments, which now passes its permission check.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_DENIED) {
                    //Move forward with saving attachments...
                    saveAttachments();
                }
                break;
            case 100:
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_DENIED) {
                    // A contacts grant clears the skip-contacts-permissions preference.
                    AppPreferences.getInstance().setSkipContactsPermissions(Boolean.FALSE);
                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {

        super.onResume();

        ContactsHelper contactsHelper = ContactsHelper.getInstance();
        // The contact entry is rebuilt on each resume before updateTitle reads it, so the title
        // follows the current contact data.
        this.thread = contactsHelper.updateContactObject(this.endpoint).toContactEntry();

        this.updateTitle();
        // Refreshes the read-only and onboarding flags that the call menu item checks.
        requestAccountDetails();
    }

    @Override
    protected void onStart() {

        super.onStart();
        // Network-bus registration is limited to the visible period, so a Flag posted while
        // stopped never reaches onEvent.
        ClientRegistry.getNetwork().register(this);
    }

    @Override
    protected void onStop() {

        super.onStop();

        ClientRegistry.getNetwork().unregister(this);
    }

    @Override
    public void onSuccess(final HttpResponse response) {

        try {
            log.info("AccountDetailsRequestCallbacks on Success response: " + response.getBody());

            // Parses the body with the shared Gson instance; a null entity is skipped, and any
            // exception, such as malformed JSON, is logged rather than thrown.
            AccountDetailsApiEntity accountDetailsApiEntity = GsonInstrumentation.fromJson(PhoneUtils.gson, response.getBody(),
                    AccountDetailsApiEntity.class);
            if (accountDetailsApiEntity != null) {
                // The read-only flag and onboarding status set here feed the checks made when the
                // call item is tapped.
                SelectedAccountManager.getInstance().applyReadonly(accountDetailsApiEntity);
                SelectedAccountManager.getInstance().applyOnBoardingStatus(accountDetailsApiEntity);
            }

        } catch (Exception e) {
            log.error("AccountDetailsRequestCallbacks on Success response: " + e.getMessage());
        }
    }

    public void showSuggestions(List<String> suggestions){
        // Old chips are cleared first, so repeated calls do not stack duplicates.
        suggestionBox.removeAllViews();

        if (suggestions.isEmpty()) {
            hideSuggestions();
        }else {
            for (String suggestion : suggestions) {
                suggestionBox.addView(createSuggestionChip(suggestion));
            }
            ((HorizontalScrollView) suggestionBox.getParent()).setVisibility(View.VISIBLE);
            // One impression is tracked each time a non-empty set is displayed.
            analytics.trackImpression("SMSSuggestion", "bubblesDisplayed");
        }
    }

    @Override
    public void onActionConfirmed(String tag, List events) {
        // The tag and the events list from the dialog are ignored; the current selection is
        // deleted.
        deleteThreads();
    }

    public void saveAttachments() {
        // Save Images
        if (!PermissionManager.getInstance().hasWriteExternalStoragePermission()) {
            // Request permissions...
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    200);
            return;
        }
        FileStorage.getInstance()
                .saveImagesToGallery(loadAttachmentBitmaps());
        this.timelineEventsFragment.adapter.refresh();
    }

    public void shareAttachments() {
        // Unlike saveAttachments, this checks no permission and does not refresh the list.
        FileStorage.getInstance()
                .shareImages(loadAttachmentBitmaps(), this);
    }

    @Override
    public void startActivity(Intent intent) {
        // Intercepts view intents: while thread sync is active they are dropped silently, and
        // "tel:" links open the phone bottom sheet instead of a dialer. For example, "tel:5551234"
        // gives "5551234". All other intents start normally.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            final boolean eventActive = TimelineController.getInstance().isThreadsSyncActive();
            if (eventActive) {
                return;
            }
            String uriString = intent.getDataString();
            if (uriString != null && uriString.startsWith("tel:")) {
                String phoneNumber = uriString.substring(4);
                showPhoneBottomSheet(phoneNumber);
            } else {
                super.startActivity(intent);
            }
        } else {
            super.startActivity(intent);
        }
    }

    @Override
    public Uri getContactUri() {
        // Returns the URI from the SHARED_IMAGE_URI extra, or null when it was absent.
        return sharedImage;
    }

    /**
     * The lint suppression covers inflating with a null parent; the dialog provides its own
     * container through setContentView.
     */
    @SuppressLint("InflateParams")
    public void showPhoneBottomSheet(final String phoneNumber) {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        LayoutInflater inflater = getLayoutInflater();
        View bottomSheetView = inflater.inflate(R.layout.bottomsheet_dialog_phone, null);
        dialog.setContentView(bottomSheetView);

        TextView mTitlePhoneNumber = (TextView) bottomSheetView.findViewById(R.id.title_phone_number);
        TextView mCopy = (TextView) bottomSheetView.findViewById(R.id.bottomsheet_section_copy);
        TextView mContact = (TextView) bottomSheetView.findViewById(R.id.bottomsheet_section_add_contact);
        TextView mText = (TextView) bottomSheetView.findViewById(R.id.bottomsheet_section_text);
        TextView mCall = (TextView) bottomSheetView.findViewById(R.id.bottomsheet_section_call);
        RelativeLayout mCancel = (RelativeLayout) bottomSheetView.findViewById(R.id.bottomsheet_section_cancel);

        mTitlePhoneNumber.setText(PhoneUtils.formatUsNumber(phoneNumber));


        mCopy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Copying leaves the sheet open, unlike the other options.
                copyToClipboard("Number", phoneNumber, R.string.bottomsheet_copy_clipboard_toast);
            }
        });

        mContact.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // This intent's action is SHOW_OR_CREATE_CONTACT, not ACTION_VIEW, so the
                // startActivity override passes it straight through.
                Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.parse("tel:" + phoneNumber));
                intent.putExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE, true);
                startActivity(intent);
            }
        });

        mText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // Compares the current thread's endpoint, formatted with formatLocalNumber, to the
                // tapped number, formatted with formatUsNumber; only when they differ does it open
                // a new compose screen and finish this one, otherwise the tap just closes the
                // sheet.
                if (!PhoneUtils.formatLocalNumber(TimelineDetailActivity.this.getIntent().getExtras().getString("EXTRA_ENDPOINT"))
                        .equals(PhoneUtils.formatUsNumber(phoneNumber))) {
                    final Intent intent = new Intent(TimelineDetailActivity.this, ComposeMessageActivity.class);
                    intent.putExtra("PHONE_NUMBER", phoneNumber);
                    TimelineDetailActivity.this.startActivity(intent);
                    finish();
                }
            }
        });

        mCall.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();

                Intent callIntent = new Intent(TimelineDetailActivity.this, ContentActivity.class);
                // The task flags clear the existing task before the call screen starts, and finish
                // also ends this activity.
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                callIntent.putExtra("ARG_NUMBER", phoneNumber);
                startActivity(callIntent);
                finish();
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog.show();
    }

    public void setThread(MessageThread thread) {
        // Takes the thread id as title and keeps the thread for suggestions and calls, then
        // updates the menu for it.
        this.title = thread.getThreadId();
        this.thread2 = thread;
        updateMenu();
    }

    public void updateTitle() {
        // Picks the title in order: the contact's name when non-empty, a restricted-endpoint
        // string when the endpoint is null or empty, then the formatted local number, and finally
        // the raw endpoint when formatting yields nothing.
        ContactEntry contact = this.thread;
        if (contact != null && !contact.getName().isEmpty()) {
            setActionBarTitle(this.thread.getName());
        } else if (StringUtils.isNullOrEmpty(this.endpoint)) {
            setActionBarTitle(getString(R.string.timeline_event_restricted_endpoint));
        } else {
            String endpointPhone = PhoneUtils.formatLocalNumber(this.endpoint);
            if (!StringUtils.isNullOrEmpty(endpointPhone)) {
                setActionBarTitle(endpointPhone);
            } else {
                setActionBarTitle(this.endpoint);
            }
        }
    }

    /**
     * Sets menu visibility from the selection size. For example, with two selected events, contact
     * and call are hidden, delete is shown, the title becomes "2", and copy, share and save are
     * hidden; with none, the title goes back to the contact or number.
     */
    public void updateMenu(){
        final List<TimelineEvent> selectedEvents = TimelineController.getInstance().getListeners();
        final Menu menu = toolbar.getMenu();
        boolean isValidPhone = PhoneUtils.isValidPhone(this.endpoint);
        boolean isShortCode = PhoneUtils.isShortCode(this.endpoint);
        // The contact item is missing until the menu is inflated, so calls made before
        // onCreateOptionsMenu change nothing.
        if (selectedEvents != null && menu.findItem(R.id.menu_action_contact) != null) {
            if (selectedEvents.size() > 0) {//disable contact / call
                menu.findItem(R.id.menu_action_contact).setVisible(false);
                menu.findItem(R.id.menu_action_call).setVisible(false);
                menu.findItem(R.id.menu_action_permanent_delete).setVisible(true);
                setActionBarTitle(String.valueOf(selectedEvents.size()));//set number of selected threads
            }
            if (selectedEvents.size() == 1) {
                final boolean canCopy = canCopyText(selectedEvents.get(0));
                final boolean hasMedia = hasAttachments(selectedEvents.get(0));
                menu.findItem(R.id.menu_action_copy_text).setVisible(canCopy);
                menu.findItem(R.id.menu_action_share).setVisible(hasMedia);
                menu.findItem(R.id.menu_action_save).setVisible(hasMedia);
            }
            if (selectedEvents.size() > 1) {//disable copy
                menu.findItem(R.id.menu_action_copy_text).setVisible(false);
                menu.findItem(R.id.menu_action_share).setVisible(false);
                menu.findItem(R.id.menu_action_save).setVisible(false);
            }

            if (selectedEvents.size() == 0) {
                final MenuItem menuItemContact = menu.findItem(R.id.menu_action_contact);
                // Short codes can still open the contact card, but only valid phone numbers get
                // the call action.
                menuItemContact.setVisible(isValidPhone || isShortCode);
                final MenuItem menuItemCall = menu.findItem(R.id.menu_action_call);
                menuItemCall.setVisible(isValidPhone);

                // Delete/remove
                final MenuItem permanentMenuItem = menu.findItem(R.id.menu_action_permanent_delete);
                permanentMenuItem.setVisible(false);

                //copy text
                final MenuItem copyTextMenuItem = menu.findItem(R.id.menu_action_copy_text);
                copyTextMenuItem.setVisible(false);

                //share
                final MenuItem shareMenuItem = menu.findItem(R.id.menu_action_share);
                shareMenuItem.setVisible(false);

                //save
                final MenuItem saveMenuItem = menu.findItem(R.id.menu_action_save);
                saveMenuItem.setVisible(false);

                // Restores the title that the selection count replaced.
                updateTitle();
            }
        }
    }

    public void setActionBarTitle(String title) {
        // Does nothing before setSupportActionBar has run in onCreate.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public Boolean isIncomingSms() {
        // Compares enum constants by identity; a null adapter type gives false.
        return (timelineEventsFragment.getAdapterData() == TimelineEventType.IncomingSms);
    }

    public void onEvent(PhoneStateChangedEvent event) {
        // Any phone-state event re-enables the call action, the same as onCallStateChanged.
        setCallEnabled(true);
    }

}
