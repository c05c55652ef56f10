package app.telephony.compose;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.AccountNavigationHelper;
import com.landeto.gdm.telephony.core.AnalyticsTracker;
import com.landeto.gdm.telephony.core.AppPreferences;
import com.landeto.gdm.telephony.core.ClientRegistry;
import com.landeto.gdm.telephony.core.EnvironmentHelper;
import com.landeto.gdm.telephony.core.NavigationPath;
import com.landeto.gdm.telephony.core.SelectedAccountManager;
import com.landeto.gdm.telephony.core.TransferTokenApiHelper;
import com.landeto.gdm.telephony.entity.AccountDetailsApiEntity;
import com.landeto.gdm.telephony.networking.request.TransferTokenResponse;
import com.landeto.gdm.telephony.ui.BaseMessageFragment;
import com.landeto.gdm.telephony.ui.ContentActivity;
import com.newrelic.agent.android.instrumentation.Instrumented;

import app.account.MessageThread;
import app.api.model.ApiErrorResponse;
import app.contacts2.PhoneUtils;
import app.request.AccountDetailsRequest;
import app.telephony.TokenHeartbeatQueue;
import app.timeline.ResyncTracker;
import app.timeline.ThreadsSyncEvent;
import app.timeline.TimelineController;
import app.timeline.TimelineController2;
import app.timeline.TimelineModels;

import log.Logger2;
import log.Logs;

import java.util.List;

import androidx.activity.result.contract.ActivityResultContracts;

import callback.ResultCallback;

import networking.request.HttpResponse;
import networking.request.ResponseListener;

import androidx.browser.customtabs.CustomTabsIntent;

/**
 * Fragment to show a list of threads with their previews.
 */
@Instrumented
public class TimelineThreadsFragment extends BaseMessageFragment implements ThreadsAdapter.ThreadsAdapterListener, ResponseListener {
    private final static Logger2 LOGGER = Logs.getLogger(TimelineThreadsFragment.class);
    public ThreadsAdapter adapter;
    RecyclerView threadsRecyclerView;
    private List<MessageThread> threads;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AnalyticsTracker analytics = AnalyticsTracker.getInstance();
    private LinearLayout progressLayout;
    private LinearLayout emptyLayout;
    private View conversationsBanner;
    private Button conversationsDownloadButton;
    private ImageView upArrow;
    private ImageView downArrow;
    private ImageView exportImage;
    private ImageView conversationsImage;
    private ImageView inProgressImage;
    private TextView bannerTitle;
    private TextView bannerContent;
    private final AppPreferences accountStore = AppPreferences.getInstance();
    private ThreadSyncHelper syncHelper;
    private ActivityResultLauncher<String> permissionLauncher;
    private SharedPreferences preferences;
    private SharedPreferences a2pPreferences;
    private SharedPreferences a2pWillNotTextPreferences;
    public Drawable downloadButtonBackground;
    private View a2pThreadsBanner;
    private ImageView a2pUpArrow;
    private ImageView a2pDownArrow;
    private TextView a2pBannerTitle;
    private TextView a2pBannerContent;
    private ImageView a2pSuccessIcon;
    private ImageView a2pPendingIcon;
    private Button a2pButton;
    private TextView notBeTextingText;
    private ImageView a2pCloseIcon;
    private ImageView a2pFailIcon;
    private ImageView a2pEligibleIcon;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The launcher must be registered before the fragment is started. Registering in onAttach
        // guarantees that permissionLauncher is set when onStart launches it. The static method
        // reference keeps the callback from holding this fragment.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), TimelineThreadsFragment::onNotificationPermissionResult);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOGGER.info("TimelineThreadsFragment: onCreateView");
        final View view = inflater.inflate(R.layout.fragment_threads, container, false);

        threadsRecyclerView = view.findViewById(R.id.threads_recyclerView);
        threadsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        threadsRecyclerView.setContentDescription(getString(R.string.content_desc_threads_recycler));

        swipeRefreshLayout = view.findViewById(R.id.threads_swipe_refresh);
        final RefreshListener listener = new RefreshListener();
        swipeRefreshLayout.setOnRefreshListener(listener);

        adapter = new ThreadsAdapter(this, this);
        threadsRecyclerView.setAdapter(adapter);
        progressLayout = (LinearLayout) view.findViewById(R.id.threads_fragment_progress_layout);
        emptyLayout = (LinearLayout) view.findViewById(R.id.threads_fragment_empty_layout);

        bannerTitle = view.findViewById(R.id.banner_title);
        bannerContent = view.findViewById(R.id.banner_content);
        upArrow = view.findViewById(R.id.up_arrow);
        downArrow = view.findViewById(R.id.down_arrow);
        conversationsImage = view.findViewById(R.id.imageView);
        exportImage = view.findViewById(R.id.exportImageView);
        conversationsBanner = view.findViewById(R.id.threads_conversations_banner);
        inProgressImage = view.findViewById(R.id.inProgressImageView);

        a2pBannerTitle = view.findViewById(R.id.a2p_banner_title);
        a2pBannerContent = view.findViewById(R.id.a2p_banner_content);
        a2pUpArrow = view.findViewById(R.id.a2p_up_arrow);
        a2pDownArrow = view.findViewById(R.id.a2p_down_arrow);
        a2pSuccessIcon = view.findViewById(R.id.a2p_success);
        a2pPendingIcon = view.findViewById(R.id.a2p_pending);
        a2pThreadsBanner = view.findViewById(R.id.a2p_threads_banner);
        a2pButton = view.findViewById(R.id.a2p_button);
        a2pCloseIcon = view.findViewById(R.id.a2p_close_icon);
        a2pFailIcon = view.findViewById(R.id.a2p_fail);
        a2pEligibleIcon = view.findViewById(R.id.a2p_eligible);
        notBeTextingText = view.findViewById(R.id.not_be_texting);
        underlineText(notBeTextingText);

        // Initialize button and set its background tint
        conversationsDownloadButton = view.findViewById(R.id.threads_conversations_download_button);
        // The drawable is kept in a field so that showInProgressBanner can retint the same
        // instance later. SRC_ATOP colours only the drawable's opaque pixels, so its shape is
        // kept.
        downloadButtonBackground = conversationsDownloadButton.getBackground();
        downloadButtonBackground.setColorFilter(getResources().getColor(R.color.colorDlgTitle), PorterDuff.Mode.SRC_ATOP);
        conversationsDownloadButton.setBackground(downloadButtonBackground);

        // Each file holds one flag. showContent defaults to true when read, a2pShowContent
        // defaults to true, and a2pWillNotTextContent defaults to false.
        preferences = requireContext().getSharedPreferences("sLPreferences", Context.MODE_PRIVATE);
        a2pPreferences = requireContext().getSharedPreferences("a2pSLPreferences", Context.MODE_PRIVATE);
        a2pWillNotTextPreferences = requireContext().getSharedPreferences("a2pWillNotText", Context.MODE_PRIVATE);

        return view;
    }

    private void requestThreadsSync() {
        final TimelineController timelineController = TimelineController.getInstance();
        timelineController.requestSync();
    }

    private void updateThreadsList() {
        // A null list means threads have not been loaded yet, so the progress view stays up and
        // nothing else changes.
        if (this.threads != null) {

            final boolean isEmpty = this.threads.isEmpty();

            // The progress view is hidden once a list exists, and the empty view is shown only for
            // a list with no threads.
            progressLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);

            adapter.setThreads(this.threads);
            swipeRefreshLayout.setRefreshing(false);

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // syncHelper is created here, and syncThreadsInBackground and updateA2pBanner both
        // dereference it. They must therefore not run before the view is created.
        syncHelper = new ThreadSyncHelper(LOGGER);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Events reach onEventMainThread only between this registration and the unregister in
        // onStop.
        ClientRegistry.getTimeline().register(this);

        // For API level 33 and higher, request the POST_NOTIFICATIONS permission
        if (ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // The permission exists only from API 33. On older releases the check reports it as
            // not granted, and this version test keeps the request from launching there. On newer
            // releases the request repeats on every start until it is granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ClientRegistry.getTimeline().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Account details are fetched again on every resume. The reply arrives in onSuccess or
        // onFailure and drives both banners.
        fetchAccountDetails();

        final TimelineController timelineController = TimelineController.getInstance();
        // A sync is requested only when the controller reports one is needed. loadThreads runs
        // either way, so cached threads show at once.
        if (timelineController.needsSync()) {
            requestThreadsSync();
        }
        loadThreads();

        final TimelineController2 timelineController2 = TimelineController2.getInstance();
        timelineController2.resumeUpdates();
        // Analytics fire only when the fragment is attached and not hidden, because a hidden
        // fragment still receives onResume.
        if (isAdded() && !isHidden()) {
            analytics.endTiming(NavigationPath.TimeLineEvents_TimeLineThreads);
            analytics.endTiming(NavigationPath.OnboardingSuccess_TimelineThreads);
            analytics.endTiming(NavigationPath.OnboardingSkip_TimelineThreads);
        }
    }

    public void syncThreadsInBackground() {
        // Each call starts a new thread, so sync() runs off the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                syncHelper.sync();
            }
        }).start();
    }

    public void loadThreads() {
        final TimelineController2 timelineController2 = TimelineController2.getInstance();
        threads = timelineController2.getThreads();
        updateThreadsList();
    }

    private class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            // The resync tracker and thread model are cleared before refreshThreads, so the
            // refresh starts from an empty model. The spinner is stopped later by
            // updateThreadsList or by the failure event.
            analytics.startTiming(NavigationPath.TimeLineThreads_Refresh);
            ResyncTracker.getInstance().reset();
            TimelineModels.getInstance().getThreadModel().clear();
            final TimelineController2 timelineController2 = TimelineController2.getInstance();
            timelineController2.refreshThreads();

            analytics.endTiming(NavigationPath.TimeLineThreads_Refresh);

            fetchAccountDetails();
        }
    }

    /**
     * Every status, including a failure or an unhandled one, ends in a background sync at the end
     * of this method.
     */
    public void onEventMainThread(final ThreadsSyncEvent event) {
        switch (event.getStatus()) {
            case ThreadsUpdated:
                LOGGER.verbose("Threads were updated. Syncing");
                loadThreads();
                break;
            case ThreadsSyncFailed:
                LOGGER.verbose("Threads failed to update");
                // Views are touched on failure only while the fragment is attached.
                if (isAdded()) {
                    progressLayout.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                }
                break;
            case ThreadsAlreadyUpToDate:
                LOGGER.verbose("Thread's already up to date");
                // The list already held is redrawn and the spinner stopped, without reading
                // threads from the controller again.
                updateThreadsList();
                break;
            default:
                LOGGER.warn("Received a timeline model thread event that wasn't handled: " + event.getStatus().toString());
                break;
        }
        syncThreadsInBackground();
    }

    @Override
    public void openContentHost() {
        ((ContentActivity) getActivity()).showContentHost();
    }

    @Override
    public void returnToContentHost() {
        ((ContentActivity) getActivity()).showContentHost();
    }

    private void fetchAccountDetails() {
        // The request is queued under the key "ACCOUNT_DETAILS" with this fragment as its
        // listener. It assumes an account is already selected.
        TokenHeartbeatQueue.getInstance().enqueue(requireContext(), "ACCOUNT_DETAILS",
                new AccountDetailsRequest(SelectedAccountManager.getInstance().getAccount().getAccountId()), this);
    }

    private void requestTransferToken() {
        TransferTokenApiHelper.INSTANCE.fetchTransferToken(requireContext(), new ResultCallback<TransferTokenResponse>() {
            @Override
            public void onSuccess(TransferTokenResponse response) {
                // The response is passed on even when it is null, and startTransferVerification
                // then substitutes an empty token.
                startTransferVerification(response);
            }

            @Override
            public void onError(ApiErrorResponse error) {
                LOGGER.error("Transfer token request failed -> error code: " + (error != null ? error.code : "unknown error message -> " + (error != null ? error.message : "unknown")));
            }
        });
    }

    // sets the default expanded state of the conversations banner from the A2P status
    private void initShowContentPreference(SharedPreferences preferences, String a2pStatus) {
        // The default is written only while the key is absent, so a choice saved later by the
        // arrows is never overwritten. For example, "" or INELIGIBLE_WAM stores true (expanded),
        // and ELIGIBLE or SUCCESS stores false (collapsed).
        if (!preferences.contains("showContent")) {
            SharedPreferences.Editor editor = preferences.edit();
            if (a2pStatus.isEmpty() || a2pStatus.equals("INELIGIBLE_FREE") || a2pStatus.equals("INELIGIBLE_WAM")) {
                editor.putBoolean("showContent", true);
            } else {
                editor.putBoolean("showContent", false);
            }
            editor.apply();
        }

    }

    private static void onNotificationPermissionResult(Object isGranted) {
        LOGGER.info("Notification Permission Granted: " + isGranted);
    }

    private void openLink(String link, View widget) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        startActivity(intent);
    }

    private void startTransferVerification(TransferTokenResponse response) {
        // For example, with token key K and account 123 the URL is baseUrl +
        // "/login?jwt_transfer=K&app=conversations&path=telephony/verification/123?reference=androidappsml".
        // A null response leaves jwt_transfer empty.
        final String url = EnvironmentHelper.getInstance().getBaseUrl() + "/login?" + "jwt_transfer=" + (response != null ? response.getTransferToken().getKey() : "") +
                "&app=conversations&path=telephony/verification/" + SelectedAccountManager.getInstance().getAccount().getAccountId() + "?reference=androidappsml";
        openCustomTab(url);
    }

    private void openCustomTab(String url) {
        final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setShowTitle(true);
        final CustomTabsIntent customTabs = builder.build();
        customTabs.launchUrl(requireContext(), Uri.parse(url));
    }

    @Override
    public void onFailure(HttpResponse response) {
        // A failure is only logged, and the banners keep whatever state they already had.
        LOGGER.info("onFailure response: " + response.getBody());
    }

    @Override
    public void onSuccess(HttpResponse response) {

        // The whole success path shares one try block. Any exception, whether from parsing or from
        // touching views, is logged, and the remaining banner and sync steps are skipped for this
        // response.
        try {
            LOGGER.info("AccountDetailsRequestCallbacks on Success response: " + response.getBody());
            AccountDetailsApiEntity data = PhoneUtils.gson.fromJson(response.getBody(), AccountDetailsApiEntity.class);
            // A null result, such as from an empty body, leaves the stored account unchanged. The
            // banners below are then drawn from the account that was already stored.
            if (data != null) {
                SelectedAccountManager.getInstance().updateAccount(data);
                SelectedAccountManager.getInstance().updateMigrationStatus(data);
                SelectedAccountManager.getInstance().updateA2pStatus(data);
                SelectedAccountManager.getInstance().updateFeatures(data);
                SelectedAccountManager.getInstance().updateSettings(data);
            }
            // This only sets the flag and never clears it when the account is verified.
            if (!SelectedAccountManager.getInstance().getAccount().isVerified()) {
                accountStore.setNeedsVerification(true);
            }
            // Null statuses become "" so the later equals calls cannot throw, and "" falls through
            // to the default branches.
            String onboardingStatus = SelectedAccountManager.getInstance().getAccount().getMigrationStatus() != null ?
                    SelectedAccountManager.getInstance().getAccount().getMigrationStatus() : "";
            String a2pStatus = (SelectedAccountManager.getInstance().getAccount().getA2pStatus() != null ?
                    SelectedAccountManager.getInstance().getAccount().getA2pStatus() : "");
            // This must run before showContent is read below, so that on first launch the default
            // expanded state comes from the A2P status rather than the fallback of true.
            initShowContentPreference(preferences, a2pStatus);

            //checking if the user collapsed or expanded the banner
            if (preferences.getBoolean("showContent", true)) {
                expandConversationsBanner(onboardingStatus);
            } else {
                collapseConversationsBanner(onboardingStatus);
            }

            if (a2pPreferences.getBoolean("a2pShowContent", true)) {
                applyA2pExpandedState(a2pStatus);
            } else {
                applyA2pCollapsedState(a2pStatus);
            }
            // The expand or collapse step runs before the banner update, and the update can
            // override it. For example, showConversationsBanner hides both arrows even if
            // expandConversationsBanner has just shown one.
            updateConversationsBanner(onboardingStatus);
            setupConversationsHelpLink(onboardingStatus);
            setupConversationsArrows(onboardingStatus);
            // This must run after updateConversationsBanner. showConversationsBanner hides the A2P
            // banner, and this call may show it again for A2P statuses other than DONE with a
            // migrated account.
            updateA2pBanner(a2pStatus, onboardingStatus);
            setupA2pArrows(a2pStatus);
            syncThreadsInBackground();
        } catch (Exception ex) {
            LOGGER.error("AccountDetailsRequestCallbacks on Success response: " + ex.getMessage());
        }


    }


    public void setupConversationsArrows(String status) {

        // Each listener captures the status passed in at bind time and is rebound on every
        // successful fetch. The preference is saved before the view changes, so the choice
        // persists.
        upArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.edit().putBoolean("showContent", false).apply();
                collapseConversationsBanner(status);
            }
        });
        downArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.edit().putBoolean("showContent", true).apply();
                expandConversationsBanner(status);
            }
        });

    }

    public void setupA2pArrows(String status) {
        a2pUpArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a2pPreferences.edit().putBoolean("a2pShowContent", false).apply();
                applyA2pCollapsedState(status);
            }
        });
        a2pDownArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a2pPreferences.edit().putBoolean("a2pShowContent", true).apply();
                applyA2pExpandedState(status);
            }
        });
        // The close icon saves the same collapsed state as the up arrow. For SUCCESS, collapsing
        // hides the whole banner.
        a2pCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a2pPreferences.edit().putBoolean("a2pShowContent", false).apply();
                applyA2pCollapsedState(status);
            }
        });
    }

    public void setupConversationsHelpLink(String status) {
        conversationsDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // EXPORTED, PORT_SCHEDULED and IN_PROCESS open the help article in an external
                // viewer. Every other status goes through AccountNavigationHelper.
                if ((status.equals("EXPORTED")) || status.equals("PORT_SCHEDULED") || status.equals("IN_PROCESS")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://support.example/help/product-replacement-41808 "));  // URL on the clickable region
                    startActivity(intent);
                } else {
                    AccountNavigationHelper.INSTANCE.openConversationsLink(getActivity());
                }
            }
        });
    }

    public void updateConversationsBanner(String status) {

        // EXPORTED shows the exporting banner, and PORT_SCHEDULED or IN_PROCESS shows the
        // in-progress banner. A migrated account or DONE shows the conversations banner. Anything
        // else, for example "" on an unmigrated account, hides the banner and both arrows.
        if ((status.equals("EXPORTED"))) {
            showExportingBanner();
        } else if (status.equals("PORT_SCHEDULED") || status.equals("IN_PROCESS")) {
            showInProgressBanner();
        } else {
            if (SelectedAccountManager.getInstance().getAccount().isMigrated() || status.equals("DONE")) {
                showConversationsBanner();
            } else {
                downArrow.setVisibility(View.GONE);
                upArrow.setVisibility(View.GONE);
                conversationsBanner.setVisibility(View.GONE);
            }

        }


    }

    public void updateA2pBanner(String a2pStatus, String status) {
        // The first matching branch wins. When the status is DONE and the account is migrated, the
        // A2P banner is hidden whatever the A2P status is. A2P statuses that match no branch, such
        // as INELIGIBLE_FREE, leave the banner as it already was.
        if (status.equals("DONE") && SelectedAccountManager.getInstance().getAccount().isMigrated()) {
            a2pDownArrow.setVisibility(View.GONE);
            a2pUpArrow.setVisibility(View.GONE);
            a2pThreadsBanner.setVisibility(View.GONE);
        } else if (a2pStatus.equals("IN_PROGRESS")) {
            showA2pPendingBanner();
        } else if (a2pStatus.equals("SUCCESS")) {
            showA2pSuccessBanner();
        } else if (!status.equals("A2P_PRE_PROVISION_STARTED") && !status.isEmpty() && a2pStatus.equals("ELIGIBLE")
                && syncHelper.sync()) {
            showA2pEligibleBanner();
        } else if (a2pStatus.equals("FAIL") || a2pStatus.equals("FAIL_INELIGIBLE") || a2pStatus.equals("FAIL_NO_SMS_ALLOWED") || a2pStatus.equals("FAIL_SMS_ALLOWED")) {
            showA2pFailBanner();
        }
    }

    public void setupA2pRegisterButton() {
        a2pButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestTransferToken();
            }
        });
    }

    public void setupA2pDismissListener() {
        notBeTextingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismissal is saved, so later account fetches keep the eligible banner hidden
                // through the check in showA2pEligibleBanner.
                a2pWillNotTextPreferences.edit().putBoolean("a2pWillNotTextContent", true).apply();
                a2pThreadsBanner.setVisibility(View.GONE);
            }
        });
    }

    public void collapseConversationsBanner(String status) {
        // Nothing changes for DONE with a migrated account, since that case shows the
        // conversations banner without arrows.
        if (!status.equals("DONE") || !SelectedAccountManager.getInstance().getAccount().isMigrated()) {
            if (status.equals("EXPORTED")) {
                exportImage.setVisibility(View.GONE);
            } else if (status.equals("PORT_SCHEDULED") || status.equals("IN_PROCESS")) {
                inProgressImage.setVisibility(View.GONE);
            }
            bannerContent.setVisibility(View.GONE);
            conversationsDownloadButton.setVisibility(View.GONE);
            upArrow.setVisibility(View.GONE);
            downArrow.setVisibility(View.VISIBLE);
        }

    }

    public void applyA2pCollapsedState(String status) {

        // Collapsing SUCCESS hides the whole banner rather than just its content. Statuses that
        // match no branch leave the views as they are.
        if (status.equals("IN_PROGRESS")) {
            a2pPendingIcon.setVisibility(View.GONE);
            a2pBannerContent.setVisibility(View.GONE);
            a2pButton.setVisibility(View.GONE);
            a2pUpArrow.setVisibility(View.GONE);
            a2pDownArrow.setVisibility(View.VISIBLE);
        } else if (status.equals("FAIL") || status.equals("FAIL_INELIGIBLE") || status.equals("FAIL_NO_SMS_ALLOWED") || status.equals("FAIL_SMS_ALLOWED")) {
            a2pFailIcon.setVisibility(View.GONE);
            a2pBannerContent.setVisibility(View.GONE);
            a2pButton.setVisibility(View.GONE);
            a2pUpArrow.setVisibility(View.GONE);
            a2pDownArrow.setVisibility(View.VISIBLE);
            a2pButton.setVisibility(View.GONE);

        } else if (status.equals("SUCCESS")) {
            a2pThreadsBanner.setVisibility(View.GONE);
        } else if (status.equals("ELIGIBLE")) {
            a2pEligibleIcon.setVisibility(View.GONE);
            a2pBannerContent.setVisibility(View.GONE);
            a2pButton.setVisibility(View.GONE);
            notBeTextingText.setVisibility(View.GONE);
            a2pUpArrow.setVisibility(View.GONE);
            a2pDownArrow.setVisibility(View.VISIBLE);

        }
    }

    public void expandConversationsBanner(String status) {
        // Expanding mirrors collapseConversationsBanner. It shows only the image that belongs to
        // the current status.
        if (!status.equals("DONE") || !SelectedAccountManager.getInstance().getAccount().isMigrated()) {
            if ((status.equals("EXPORTED"))) {
                exportImage.setVisibility(View.VISIBLE);
            } else if (status.equals("PORT_SCHEDULED") || status.equals("IN_PROCESS")) {
                inProgressImage.setVisibility(View.VISIBLE);
            }
            bannerContent.setVisibility(View.VISIBLE);
            conversationsDownloadButton.setVisibility(View.VISIBLE);
            upArrow.setVisibility(View.VISIBLE);
            downArrow.setVisibility(View.GONE);
        }
    }

    public void applyA2pExpandedState(String status) {

        if (status.equals("IN_PROGRESS")) {
            a2pPendingIcon.setVisibility(View.VISIBLE);
            a2pEligibleIcon.setVisibility(View.GONE);
            a2pBannerContent.setVisibility(View.VISIBLE);
            a2pButton.setVisibility(View.GONE);
            a2pUpArrow.setVisibility(View.VISIBLE);
            a2pDownArrow.setVisibility(View.GONE);
            notBeTextingText.setVisibility(View.GONE);

        } else if (status.equals("FAIL") || status.equals("FAIL_INELIGIBLE") || status.equals("FAIL_NO_SMS_ALLOWED") || status.equals("FAIL_SMS_ALLOWED")) {
            a2pFailIcon.setVisibility(View.VISIBLE);
            a2pEligibleIcon.setVisibility(View.GONE);
            a2pBannerContent.setVisibility(View.VISIBLE);
            a2pButton.setVisibility(View.GONE);
            a2pUpArrow.setVisibility(View.VISIBLE);
            a2pDownArrow.setVisibility(View.GONE);
            a2pButton.setVisibility(View.VISIBLE);
            notBeTextingText.setVisibility(View.GONE);

        } else if (status.equals("SUCCESS")) {
            a2pSuccessIcon.setVisibility(View.VISIBLE);
            a2pEligibleIcon.setVisibility(View.GONE);
            a2pBannerContent.setVisibility(View.VISIBLE);
            a2pButton.setVisibility(View.GONE);
            a2pUpArrow.setVisibility(View.GONE);
            a2pDownArrow.setVisibility(View.GONE);
            a2pCloseIcon.setVisibility(View.VISIBLE);
            notBeTextingText.setVisibility(View.GONE);

        } else if (status.equals("ELIGIBLE")) {
            a2pEligibleIcon.setVisibility(View.VISIBLE);
            a2pBannerContent.setVisibility(View.VISIBLE);
            a2pButton.setVisibility(View.VISIBLE);
            notBeTextingText.setVisibility(View.VISIBLE);
            a2pUpArrow.setVisibility(View.VISIBLE);
            a2pDownArrow.setVisibility(View.GONE);
        }
    }

    public void showExportingBanner() {
        // The image follows the saved expanded state, which defaults to expanded.
        if (preferences.getBoolean("showContent", true)) {
            exportImage.setVisibility(View.VISIBLE);
        } else {
            exportImage.setVisibility(View.GONE);
        }
        conversationsImage.setVisibility(View.GONE);
        inProgressImage.setVisibility(View.GONE);
        conversationsBanner.setVisibility(View.VISIBLE);
        bannerTitle.setText(R.string.threads_selected_migration_title);
        bannerContent.setText(R.string.threads_selected_migration_content);
        conversationsDownloadButton.setText(R.string.threads_selected_migration_button_title);
    }

    public void showInProgressBanner() {

        if (preferences.getBoolean("showContent", true)) {
            inProgressImage.setVisibility(View.VISIBLE);
        } else {
            inProgressImage.setVisibility(View.GONE);
        }
        conversationsImage.setVisibility(View.GONE);
        exportImage.setVisibility(View.GONE);
        conversationsBanner.setVisibility(View.VISIBLE);
        bannerTitle.setText(R.string.threads_selected_migration_in_progress_title);
        bannerContent.setText(R.string.threads_selected_migration_in_progress_content);
        conversationsDownloadButton.setText(R.string.threads_selected_migration_button_title);

        // This recolours the button in place because it changes the drawable instance set as the
        // button's background in onCreateView.
        downloadButtonBackground.setColorFilter(getResources().getColor(R.color.conversations_migration_button), PorterDuff.Mode.SRC_ATOP);

        conversationsDownloadButton.setTextColor(getResources().getColor(R.color.colorDlgTitle));
    }

    public void showConversationsBanner() {
        downArrow.setVisibility(View.GONE);
        upArrow.setVisibility(View.GONE);
        conversationsImage.setVisibility(View.VISIBLE);
        inProgressImage.setVisibility(View.GONE);
        exportImage.setVisibility(View.GONE);
        conversationsBanner.setVisibility(View.VISIBLE);
        bannerTitle.setText(R.string.threads_conversations_title);
        bannerContent.setText(R.string.threads_conversations_content);
        conversationsDownloadButton.setText(R.string.threads_conversations_button_title);
        a2pThreadsBanner.setVisibility(View.GONE);
    }

    public void showA2pSuccessBanner() {
        // When collapsed, the success banner is hidden entirely, which matches
        // applyA2pCollapsedState.
        if (a2pPreferences.getBoolean("a2pShowContent", true)) {
            a2pThreadsBanner.setVisibility(View.VISIBLE);
            a2pPendingIcon.setVisibility(View.GONE);
            a2pFailIcon.setVisibility(View.GONE);
            a2pEligibleIcon.setVisibility(View.GONE);
            a2pBannerTitle.setText(R.string.a2p_success_title);
            a2pBannerContent.setText(R.string.a2p_success_content);
            a2pButton.setVisibility(View.GONE);
        } else {
            a2pThreadsBanner.setVisibility(View.GONE);
        }

    }

    public void showA2pPendingBanner() {
        if (a2pPreferences.getBoolean("a2pShowContent", true)) {
            a2pPendingIcon.setVisibility(View.VISIBLE);
        } else {
            a2pPendingIcon.setVisibility(View.GONE);
        }
        // The pending banner stays visible even when collapsed. Only its icon follows the saved
        // state.
        a2pThreadsBanner.setVisibility(View.VISIBLE);
        a2pSuccessIcon.setVisibility(View.GONE);
        a2pEligibleIcon.setVisibility(View.GONE);
        a2pFailIcon.setVisibility(View.GONE);
        a2pBannerTitle.setText(R.string.a2p_pending_title);
        a2pBannerContent.setText(R.string.a2p_pending_content);
        a2pButton.setVisibility(View.GONE);
    }

    public void showA2pFailBanner() {
        if (a2pPreferences.getBoolean("a2pShowContent", true)) {
            a2pThreadsBanner.setVisibility(View.VISIBLE);
            a2pPendingIcon.setVisibility(View.GONE);
            a2pEligibleIcon.setVisibility(View.GONE);
            a2pSuccessIcon.setVisibility(View.GONE);
            a2pFailIcon.setVisibility(View.VISIBLE);
            a2pButton.setVisibility(View.VISIBLE);
            // setOnClickListener replaces any earlier listener, so binding again on each fetch
            // does not stack handlers.
            setupA2pRegisterButton();
        } else {
            // When collapsed, the fail banner stays visible with its title but no icon or button.
            a2pThreadsBanner.setVisibility(View.VISIBLE);
            a2pFailIcon.setVisibility(View.GONE);
            a2pButton.setVisibility(View.GONE);
            a2pBannerTitle.setVisibility(View.VISIBLE);
            a2pPendingIcon.setVisibility(View.GONE);
            a2pSuccessIcon.setVisibility(View.GONE);

        }
        a2pBannerTitle.setText(R.string.a2p_fail_title);
        a2pBannerContent.setText(R.string.a2p_fail_content);
        a2pButton.setText(R.string.a2p_fail_Learn_more_button);
    }

    public void showA2pEligibleBanner() {
        if (a2pPreferences.getBoolean("a2pShowContent", true)) {
            a2pThreadsBanner.setVisibility(View.VISIBLE);
            a2pPendingIcon.setVisibility(View.GONE);
            a2pSuccessIcon.setVisibility(View.GONE);
            a2pFailIcon.setVisibility(View.GONE);
            a2pEligibleIcon.setVisibility(View.VISIBLE);
            a2pButton.setVisibility(View.VISIBLE);
            notBeTextingText.setVisibility(View.VISIBLE);
            setupA2pRegisterButton();
        } else {
            a2pThreadsBanner.setVisibility(View.VISIBLE);
            a2pFailIcon.setVisibility(View.GONE);
            a2pButton.setVisibility(View.GONE);
            a2pBannerTitle.setVisibility(View.VISIBLE);
            a2pPendingIcon.setVisibility(View.GONE);
            a2pSuccessIcon.setVisibility(View.GONE);
            a2pEligibleIcon.setVisibility(View.GONE);
            notBeTextingText.setVisibility(View.GONE);
        }
        setupA2pDismissListener();
        // This runs after the expand or collapse branch, so a stored dismissal overrides the
        // banner visibility set there. Only the eligible banner reads this flag.
        if (a2pWillNotTextPreferences.getBoolean("a2pWillNotTextContent", false)) {
            a2pThreadsBanner.setVisibility(View.GONE);
        } else {
            a2pThreadsBanner.setVisibility(View.VISIBLE);
        }
        a2pBannerTitle.setText(R.string.a2p_eligible_title);
        setupA2pLearnMoreText();
        a2pButton.setText(R.string.event_a2p_banner_register_button);
    }

    private void setupA2pLearnMoreText() {
        final String mainText = requireContext().getString(R.string.a2p_eligible_content);
        final String linkUrl = requireContext().getString(R.string.a2p_registeration_article_link);

        //A2P text content
        final SpannableString mainTextSpannable = new SpannableString(mainText);
        final ForegroundColorSpan blackColorSpan = new ForegroundColorSpan(Color.BLACK);
        final StyleSpan boldStyleSpan = new StyleSpan(Typeface.BOLD);
        // The phrase must appear in a2p_eligible_content exactly as written. When it is absent,
        // indexOf returns -1 and no span is applied. endIndex is used only under that guard.
        final String boldString = "not be able to text in Conversations";
        final int startIndex = mainText.indexOf(boldString);
        final int endIndex = startIndex + boldString.length();
        if (startIndex != -1) {
            mainTextSpannable.setSpan(blackColorSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mainTextSpannable.setSpan(boldStyleSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        //Learn more content
        final Spanned secondaryContentSpanned = Html.fromHtml(requireContext().getString(R.string.a2p_learn_more_content));

        //combine
        final SpannableStringBuilder finalSpannable = new SpannableStringBuilder();
        finalSpannable.append(mainTextSpannable);
        finalSpannable.append(" ");
        finalSpannable.append(secondaryContentSpanned);
        // Without this movement method, link spans in the text do not react to taps.
        a2pBannerContent.setMovementMethod(LinkMovementMethod.getInstance());
        a2pBannerContent.setText(finalSpannable);

        // A tap on the text opens the URL from a2p_registeration_article_link.
        a2pBannerContent.setOnClickListener(v -> openLink(linkUrl, v));
        a2pBannerContent.setLinkTextColor(getResources().getColor(R.color.colorDlgContent));
    }

    private void underlineText(TextView textView) {
        SpannableString spannableString = new SpannableString(textView.getText().toString());
        UnderlineSpan underlineSpan = new UnderlineSpan();
        // The underline spans the text the view holds at creation. Any later setText on this view
        // replaces it without the underline.
        spannableString.setSpan(underlineSpan, 0, spannableString.length(), 0);
        textView.setText(spannableString);
    }
}
