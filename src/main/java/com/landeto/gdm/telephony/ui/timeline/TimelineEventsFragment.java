/*
 * Shows the event timeline of one conversation thread in a RecyclerView and keeps it in step with
 * the event set held by TimelineController2, plus banners driven by the selected account's A2P
 * status. onCreateView reads the launch extras, builds the list and banner views and a fresh
 * refresh timer; onViewCreated then requests account details, whose onSuccess sets eligible and
 * noAccountStatus and picks which banner shows. Between onStart and onStop the fragment is
 * registered with the client registries, and its onEventMainThread handlers react to sync results
 * and incoming messages. An EventsUpdated result for the shown thread runs syncData, which hands
 * applyEvents to the controller's executor; applyEvents either fills an empty adapter or runs a
 * diff queue on the UI thread while the worker waits.
 */
package com.landeto.gdm.telephony.ui.timeline;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.AnalyticsTracker;
import com.landeto.gdm.telephony.core.AppPreferences;
import com.landeto.gdm.telephony.core.ClientRegistry;
import com.landeto.gdm.telephony.core.EnvironmentHelper;
import com.landeto.gdm.telephony.core.MediaPlayerManager;
import com.landeto.gdm.telephony.core.SelectedAccountManager;
import com.landeto.gdm.telephony.core.TransferTokenApiHelper;
import com.landeto.gdm.telephony.entity.AccountDetailsApiEntity;
import com.landeto.gdm.telephony.networking.request.TransferTokenResponse;
import com.landeto.gdm.telephony.services.SmartLineNotificationService;
import com.landeto.gdm.telephony.ui.BaseFragment;
import com.landeto.gdm.telephony.websocket.IncomingMessage;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.Collection;
import java.util.Date;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.account.MessageThread;
import app.account.TimelineEvent;
import app.account.TimelineEventType;
import app.api.model.ApiErrorResponse;
import app.contacts2.CallerInfo;
import app.contacts2.PhoneUtils;
import app.request.AccountDetailsRequest;
import app.telephony.TokenHeartbeatQueue;
import app.telephony.compose.ThreadSyncHelper;
import app.timeline.EventComparator;
import app.timeline.EventsSyncResult;
import app.timeline.TimelineController;
import app.timeline.TimelineController2;
import callback.ResultCallback;
import log.Logger2;
import log.Logs;
import networking.request.HttpResponse;
import networking.request.ResponseListener;
import notifications.InAppNotifier;

@Instrumented
public class TimelineEventsFragment extends BaseFragment implements ResponseListener {
    private static final Logger2 LOG = Logs.getLogger(TimelineEventsFragment.class);
    RecyclerView recyclerView;
    TimelineAdapter adapter;
    /**
     * Assigned in onCreateView; its title field is used throughout as the id of the shown thread.
     */
    TimelineDetailActivity activity;
    public String endpoint;
    public String textMessage;
    /**
     * Always written together with endpoint by setEndpoint, as the dialable-digits form of it.
     */
    public String endpointKey;
    public View bannerLayout;
    public View verifyBanner;
    
    public TextView verifyBannerTitle;
    
    public TextView verifyBannerText;
    
    public TextView verifyNowButton;
    public View registerView;

    public View failedVerifyBanner;
    
    public TextView failedVerifyBannerTitle;
    
    public TextView failedVerifyBannerText;
    
    public TextView failedVerifyNowButton;
    public View failedRegisterView;
    /**
     * Replaced on every onCreateView and cancelled in onDestroy, so scheduleRefreshAt only works
     * once the view has been created.
     */
    private Timer refreshTimer;
    /**
     * Last diff queue built by applyEvents for a non-empty adapter.
     */
    EventTaskQueue pendingUpdate;
    /**
     * Created in onViewCreated and read by updateVerifyBanner.
     */
    private ThreadSyncHelper connectivityChecker;
    /**
     * Both flags stay false until the account details response arrives, so the verify banner stays
     * hidden until then.
     */
    boolean eligible = false;
    boolean noAccountStatus = false;

    /**
     * Turns the HTML banner text into spans so its links respond through LinkMovementMethod, and a
     * tap elsewhere on the text opens the article link. Any exception, such as requireContext
     * failing on a detached fragment, is logged and the text is left as it was.
     */
    private void setLearnMoreText() {
        try {
            String stringfullText = requireContext().getString(R.string.event_a2p_banner_text);
            String linkText = requireContext().getString(R.string.a2p_registeration_article_link);
            Spanned text = Html.fromHtml(stringfullText);
            verifyBannerText.setText(text);
            verifyBannerText.setMovementMethod(LinkMovementMethod.getInstance());
            verifyBannerText.setOnClickListener(view -> {
                openLink(linkText, view);
            });
            verifyBannerText.setLinkTextColor(getResources().getColor(R.color.verify_banner_text_color));
        }
        catch (Exception e) {
            LOG.error("setLearnMoreText: " + e.getMessage());
        }
    }
    private void syncData(){
        LOG.verbose("syncData caller: " + CallerInfo.getCallerName());

        // Without a thread id nothing can be loaded, and unread counts and notifications are left
        // untouched.
        if (activity.title == null){
            LOG.warn("TimelineEventsFragment started without threadId");
            return;
        }

        final TreeSet<TimelineEvent> events = TimelineController2.getInstance().getEvents(activity.title);

        LOG.verbose("syncData events: " + events);

        // A null event set also skips clearing unread counts and marking events read.
        if (events == null){
            return;
        }

        // applyEvents blocks on a latch until the UI thread has applied the events, so it is
        // handed to the controller's executor rather than run by the caller. Unread clearing and
        // mark-as-read below still run when the fragment is not attached.
        if (isAdded()) {
            LOG.verbose("isAdded!!");
            TimelineController2.getInstance().executeTask(new Runnable() {
                @Override
                public void run() {
                    applyEvents(events);
                }
            });
        }

        // clear the unread counts and dismiss the notification of the shown thread
        AppPreferences.getInstance().clearUnreadCounts(activity.title);

        // A value of -1 or lower means no notification is recorded for this thread.
        int notificationId = AppPreferences.getInstance().getNotificationId(activity.title);
        if (notificationId > -1) {
            SmartLineNotificationService.cancelNotification(activity.getApplicationContext(), notificationId);
        }

        TimelineController2.getInstance().markEventsAsRead(activity.title);
    }

    /**
     * Diffs adapter.events against newEvents into insert, append, change and remove steps. Matched
     * entries are removed from the passed set, so the second loop sees only unmatched events.
     * Example: old [A, B, C], new {B', C, D}: A is absent and removed; B' equals B by the
     * comparator and is queued as a change if hasEventChanged says so; C is checked the same way;
     * D sorts after C and is appended. The second loop reads adapter.events.get(0), so the adapter
     * must not be empty.
     */
    private EventTaskQueue buildEventsUpdateTasks(TreeSet<TimelineEvent> newEvents) {
        EventTaskQueue taskQueue = new EventTaskQueue(adapter, recyclerView, new EventComparator());

        logEvents("buildEventsUpdateTasks oldEvent: ", adapter.events);
        logEvents("buildEventsUpdateTasks newEvent: ", newEvents);

        // find events to delete or update
        for (final TimelineEvent oldEvent : adapter.events) {
            // Events with a matching client tag are never queued for removal, and when present
            // they are always queued as a change, without the hasEventChanged check.
            if (oldEvent.hasMatchingClientTag()) {
                if(newEvents.contains(oldEvent)){
                    // contains is true, so the last element at or before oldEvent in the
                    // comparator's order is the new copy that compares equal to it.
                    final TimelineEvent newEvent = newEvents.headSet(oldEvent, true).last();
                    taskQueue.queueChange(oldEvent, newEvent);
                    newEvents.remove(oldEvent);
                }
                continue;
            }

            if (!newEvents.contains(oldEvent)) {
                taskQueue.queueRemove(oldEvent);
            } else {
                final TimelineEvent newEvent = newEvents.headSet(oldEvent, true).last();
                if(hasEventChanged(oldEvent,newEvent)){
                    taskQueue.queueChange(oldEvent, newEvent);
                }
                newEvents.remove(oldEvent);
            }
        }

        // find events to insert or append
        for (final TimelineEvent newEvent : newEvents) {
            // List.contains uses equals, not the set's comparator, so only events equal by equals
            // are skipped here.
            if(adapter.events.contains(newEvent)){
                continue;
            }
            //insert before the events first
            if (newEvents.comparator().compare(newEvent, adapter.events.get(0)) < 0) {
                taskQueue.queueInsert(adapter.events.get(0), newEvent);
                //append after the events is last
            }else if (newEvents.comparator().compare(newEvent, adapter.events.get(adapter.events.size()-1)) > 0){
                taskQueue.queueAppend(newEvent);
            } else {
                // Inserts before the first old event that sorts after the new one; an event
                // comparing equal to an old one becomes a change instead.
                for (final TimelineEvent oldEvent : adapter.events) {
                    if (newEvents.comparator().compare(newEvent, oldEvent) < 0) {
                        taskQueue.queueInsert(oldEvent, newEvent);
                        break;
                    } else if (newEvents.comparator().compare(newEvent, oldEvent) == 0) {
                        taskQueue.queueChange(oldEvent, newEvent);
                        break;
                    }
                }
            }
        }

        return taskQueue;
    }

    /**
     * Counts an event as changed when its edit or create time differs, or when the old text status
     * is non-null and differs. A null old status never counts, even if the new one is set. The old
     * event's edit and create times must not be null.
     */
    private boolean hasEventChanged(TimelineEvent oldEvent, TimelineEvent newEvent) {
        //Document status and date changed events.
        if(!oldEvent.getEditTime().equals(newEvent.getEditTime()) ||
                !oldEvent.getCreateTime().equals(newEvent.getCreateTime()) ||
                (oldEvent.getTextStatus()!=null && !oldEvent.getTextStatus().equals((newEvent.getTextStatus())))) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * Queues the details request for the selected account's uid with this fragment as the
     * listener, so the reply lands in onSuccess or onFailure.
     */
    private void fetchAccountDetails() {
        TokenHeartbeatQueue.getInstance().execute(requireContext(),
                "ACCOUNT_DETAILS",
                new AccountDetailsRequest(SelectedAccountManager.getInstance().getSelectedAccount().getUid()),
                this);
    }

    /**
     * On success the verification page opens in a Custom Tab; a failure is only logged, with
     * "unknown" when the error is null.
     */
    private void requestTransferToken()  {

        TransferTokenApiHelper.INSTANCE.fetchTransferToken(requireContext(), new ResultCallback<TransferTokenResponse>() {
            @Override
            public void onSuccess(TransferTokenResponse result) {
                loadRequestedUrl(result);
            }

            @Override
            public void onFailure(ApiErrorResponse result) {
                LOG.error("Transfer token request failed -> error code: " + (result != null ? result.code : "unknown")
                        + " error message -> " + (result != null ? result.message : "unknown"));
            }
        });
    }

    private void openLink(String link, View view) {
        Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        startActivity(intent);
    }

    /**
     * Builds the SSO login URL that carries the token key as jwt_transfer and the verification
     * path for the selected account. Example: host H, key K, uid 42 gives
     * H/login?jwt_transfer=K&app=conversations&path=telephony/verification/42?reference=androidappsml.
     * A null result uses an empty key, and any exception is logged without opening anything.
     */
    private void loadRequestedUrl(TransferTokenResponse result) {
        try {
            String hostname = EnvironmentHelper.getInstance().getSsoUrl();
            String URL_PART_1 = hostname + "/login?jwt_transfer=";
            String initialUrl = URL_PART_1 + (result != null ?  result.getTransferToken().getKey() : "") + "&app=conversations&path=telephony/verification/" +
                    SelectedAccountManager.getInstance().getSelectedAccount().getUid()+"?reference=androidappsml";
            loadUrl(initialUrl);
        } catch (Exception e) {
            LOG.error("loadRequestedUrl: " + e.getMessage());
        }
    }

    /**
     * Opens the URL in a Custom Tab that shows the page title; a launch failure is only logged.
     */
    private void loadUrl(String url) {
        try {
            CustomTabsIntent.Builder customTabsBuilder = new CustomTabsIntent.Builder();
            customTabsBuilder.setShowTitle(true);
            CustomTabsIntent customTabsIntent = customTabsBuilder.build();
            customTabsIntent.launchUrl(requireContext(), Uri.parse(url));
        } catch (Exception e) {
            LOG.error("loadUrl: " + e.getMessage());
        }
    }

    private void logEvents(String prefix, Collection<TimelineEvent> events) {
        for(TimelineEvent evt : events) {
            LOG.verbose(prefix + " " + evt);
        }
    }

    /**
     * The endpoint defaults to null when the extra is missing. The notification flag is tracked
     * once and then removed from both the bundle and the activity's intent, because getExtras
     * hands back a copy; a later read therefore does not track the tap again.
     */
    void readExtras(Bundle extras){
        setEndpoint(extras.getString("EXTRA_ENDPOINT", null));
        textMessage = extras.getString("EXTRA_TEXT_MESSAGE");
        boolean fromNotification = extras.getBoolean("EXTRA_LAUNCHED_FROM_NOTIFICATION", false);
        if (fromNotification) {
            AnalyticsTracker.getInstance().trackAction("tapNotification.toApp");
            extras.remove("EXTRA_LAUNCHED_FROM_NOTIFICATION");
            activity.getIntent().removeExtra("EXTRA_LAUNCHED_FROM_NOTIFICATION");
        }
    }

    /**
     * Runs the banner check on a new thread; updateVerifyBanner posts its own view changes to the
     * UI thread.
     */
    public void refreshBannersInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateVerifyBanner();
            }
        }).start();
    }

    /**
     * Schedules one full list rebind at the given epoch-millisecond time.
     */
    public void scheduleRefreshAt(long when) {
        refreshTimer.schedule(new RefreshTask(), new Date(when));

    }

    public void updateVerifyBanner(){
        // Show the verify banner when connected and the account is eligible
        // or has no A2P status yet
        if(connectivityChecker.isConnected() && isAdded() && (eligible || noAccountStatus)) {
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    verifyBanner.setVisibility(View.VISIBLE);
                    verifyBannerTitle.setText(R.string.event_a2p_banner_title);
                    setLearnMoreText();
                    setRegisterClickListeners();
                    verifyNowButton.setText(R.string.event_a2p_banner_register_button);
                }
            });
        }
        else {
            if (isAdded()) {
                requireActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        verifyBanner.setVisibility(View.GONE);
                    }
                });
            }
        }
    }


    /**
     * Any of the four FAIL statuses hides the verify banner and shows the failed banner with a
     * register action; IN_PROGRESS hides the whole banner area; any other status, such as "",
     * hides only the failed banner. status must not be null.
     */
    public void updateFailedBanner(String status){
            if(status.equals("FAIL") || status.equals("FAIL_INELIGIBLE") ||
                status.equals("FAIL_NO_SMS_ALLOWED") || status.equals("FAIL_SMS_ALLOWED")){
            verifyBanner.setVisibility(View.GONE);
            failedVerifyBanner.setVisibility(View.VISIBLE);
            failedVerifyBannerTitle.setText(R.string.a2p_fail_title);
            failedVerifyBannerText.setText(R.string.a2p_fail_content);
            failedVerifyNowButton.setText(R.string.a2p_fail_Learn_more_button);
            setRegisterClickListeners();
            }
        else if (status.equals("IN_PROGRESS")) {
            bannerLayout.setVisibility(View.GONE);
            }
        else{
                failedVerifyBanner.setVisibility(View.GONE);
            }
    }

    /**
     * Synchronizing on the adapter makes concurrent calls run one at a time. The worker waits on
     * the latch until the posted UI work counts it down, or for at most two seconds.
     */
    void applyEvents(final TreeSet<TimelineEvent> events){
        LOG.verbose("updating UI for this many events: " + events.size());

        //just block this thread until we're done applying
        synchronized (adapter) {
            final CountDownLatch latch = new CountDownLatch(1);

            // An empty adapter takes all events at once, then scrolls to the last position so the
            // latest item in the set's order is visible.
            if (adapter.events.isEmpty()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.events.addAll(events);

                        latch.countDown();

                        LOG.verbose("num of events in adapter (after being empty): " + adapter.events.size() + " ..now notifyDataSetChanged");
                        adapter.notifyDataSetChanged();
                        recyclerView.scrollToPosition(adapter.events.size() - 1);

                        activity.refreshSuggestions();
                    }
                });
            } else {
                // The diff is built on the calling thread, but the adapter changes run only on the
                // UI thread.
                final EventTaskQueue update = buildEventsUpdateTasks(events);
                pendingUpdate = update;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        update.run();

                        latch.countDown();

                        activity.refreshSuggestions();
                        LOG.verbose("num of events in adapter (after updates): " + adapter.events.size());
                    }
                });
            }

            try {
                // The await result is ignored; after two seconds the lock is released even if the
                // UI work has not run yet.
                latch.await(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
        endpointKey = PhoneUtils.toDialableDigits(endpoint);
    }

    /**
     * Both the verify and the failed-banner register views start the same transfer-token flow.
     */
    public void setRegisterClickListeners() {
        registerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestTransferToken();
            }
        });
        failedRegisterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestTransferToken();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.updateTitle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_timeline_events, container, false);

        // activity must be set before readExtras and setupRecyclerView, which both use it.
        activity = ((TimelineDetailActivity) getActivity());

        readExtras(activity.getIntent().getExtras());

        setupRecyclerView(view);

        bannerLayout = view.findViewById(R.id.banner_layout);
        verifyBanner = view.findViewById(R.id.verify_banner);
        verifyBannerTitle = view.findViewById(R.id.verify_banner_title);
        verifyBannerText = view.findViewById(R.id.verify_banner_text);
        verifyNowButton = view.findViewById(R.id.verify_now);
        registerView = view.findViewById(R.id.register_view);
        failedVerifyBanner = view.findViewById(R.id.failed_verify_banner);
        failedVerifyBannerTitle = view.findViewById(R.id.failed_verify_banner_title);
        failedVerifyBannerText = view.findViewById(R.id.failed_verify_banner_text);
        failedVerifyNowButton = view.findViewById(R.id.failed_verify_now);
        failedRegisterView = view.findViewById(R.id.failed_register_view);
        // Cancelling the previous timer drops any RefreshTask it still had scheduled before a new
        // timer replaces it.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = new Timer();

        return view;
    }

    @Override
    public void onDestroy() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * For EventsUpdated, a payload equal to the shown thread id triggers a resync. Otherwise the
     * thread is looked up by endpoint; if found it is set on the activity and resynced. The
     * banners are refreshed for every status.
     */
    public void onEventMainThread(EventsSyncResult event) {
        LOG.verbose("onEventMainThread event: " + event);

        switch(event.getStatus()){
            case EventsUpdated:
                if (event.getMessage().equals(activity.title)){
                    LOG.verbose("Currently viewed thread's events were updated. Resyncing with controller");
                    syncData();
                } else {
                    MessageThread thread = TimelineController2.getInstance().findThreadById(endpoint);
                    if (thread != null){
                        activity.setThread(thread);
                        syncData();
                    } else{
                        LOG.verbose("Currently viewed threadID doesn't match the EventsUpdated payload. Will not resync");
                    }
                }
                break;
            case EventsSyncFailed:
                LOG.error("received EventsSyncFailed (fragment.isAdded:" + isAdded() + ").  Not displaying anything to user from here (see SML-161). " + activity.title);
                break;
        }
        refreshBannersInBackground();
    }

    /**
     * A failed account-details request is only logged, so the banners keep their current state.
     */
    @Override
    public void onFailure(HttpResponse r) {
        LOG.info("onFailure response: " + r.getBody());

    }

    /**
     * Clearing the foregrounded thread tells the preferences that no thread is on screen while
     * paused.
     */
    @Override
    public void onPause() {
        super.onPause();

        MediaPlayerManager.getInstance().pause();
        AppPreferences.getInstance().setForegroundedThread(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        activity.refresh();

        AppPreferences.getInstance().setForegroundedThread(activity.title);

        LOG.verbose("requesting resync");
        // A local sync is skipped while the controller's thread sync is active.
        TimelineController2.getInstance().resyncIfNotSubscribed(activity.title);

        if (!TimelineController.getInstance().isThreadsSyncActive()){
            syncData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with the unregister calls in onStop, so this fragment is registered only while
        // started.
        ClientRegistry.getTimeline().register(this);
        ClientRegistry.getNetwork().register(this);
        ClientRegistry.getAccountLifecycle().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        ClientRegistry.getTimeline().unregister(this);
        ClientRegistry.getNetwork().unregister(this);
        ClientRegistry.getAccountLifecycle().unregister(this);
    }

    /**
     * Applies the parsed A2P status to the selected account, then reads it back, using "" when it
     * is null. Example: "ELIGIBLE" sets eligible and refreshes the banners in the background; ""
     * sets noAccountStatus; "FAIL" goes to updateFailedBanner, which shows the failed banner.
     */
    @Override
    public void onSuccess(HttpResponse r) {
        LOG.info("AccountDetailsRequestCallbacks on Success response: " + r.getBody());
        AccountDetailsApiEntity response = GsonInstrumentation.fromJson(PhoneUtils.gson, r.getBody(), AccountDetailsApiEntity.class);
        if(response != null)
            SelectedAccountManager.getInstance()
                    .applyA2pStatus(response);

        String status = SelectedAccountManager.getInstance().getSelectedAccount().getA2pStatus() != null ?
                SelectedAccountManager.getInstance().getSelectedAccount().getA2pStatus():"";

        eligible = status.equals("ELIGIBLE");
        noAccountStatus = status.equals("");

        if(eligible || noAccountStatus)
            refreshBannersInBackground();
        else
            updateFailedBanner(status);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before the details request so that the banner check started by its reply can
        // read it.
        connectivityChecker = new ThreadSyncHelper(LOG);
        fetchAccountDetails();
    }

    /**
     * Rebinds every row on the UI thread when the timer fires.
     */
    class RefreshTask extends TimerTask {
        @Override
        public void run() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Returns null until onCreateView has created the adapter.
     */
    public TimelineEventType getAdapterData() {
        return adapter != null ? adapter.getLastEventStatus() : null;
    }

    void setupRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.timeline_detail_recycler_view);

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        adapter = new TimelineAdapter(activity, this);

        recyclerView.setAdapter(adapter);
        adapter.resetBackgrounds();

        activity.updateTitle();
    }

    /**
     * Only SMS, MMS, missed-call and voicemail events are acted on; other types are ignored, and
     * Unknown is also logged.
     */
    public void onEventMainThread(IncomingMessage incomingMessageEvent) {
        TimelineEvent event = incomingMessageEvent.getTimelineEvent();

        if (event == null){
            return;
        }

        switch(event.getType()){
            case IncomingSms:
            case IncomingMms:
            case IncomingCallMissed:
            case Voicemail:
                LOG.verbose("processing timeline event: " + event);

                String threadId = activity.title;
                // A null thread id also counts as another thread, so the event is shown as an
                // in-app notification.
                if (threadId == null || !threadId.equals(event.getThreadId())) {
                    // show an in-app notification for an event of another thread
                    InAppNotifier.getInstance().show(getActivity(), event);
                }
                break;
            case Unknown:
                LOG.warn("Unknown update event type: " + event);
                break;
        }
    }
}
