/*
 * Compose-screen fragment that adds an A2P registration banner on top of message sending. On view
 * creation and on each resume it queues an account-details request and reads the selected
 * account's A2P status from the response. Status ELIGIBLE or empty shows the register banner, the
 * FAIL statuses show the failure banner, and IN_PROGRESS hides the banner layout. Register clicks
 * fetch a transfer token and open an SSO login URL in a Custom Tab. The banner views belong to the
 * host activity's layout and are looked up in onCreateView, so every banner update relies on that
 * lookup having run.
 */
package compose.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.account.MessageThread;
import callback.ResultCallback;
import app.api.model.ApiErrorResponse;
import app.contacts2.PhoneUtils;
import app.request.AccountDetailsRequest;
import app.telephony.TokenHeartbeatQueue;
import app.telephony.compose.SendMessageFragment;
import app.telephony.compose.ThreadSyncHelper;
import app.timeline.EventsSyncResult;
import app.timeline.TimelineController2;

import androidx.browser.customtabs.CustomTabsIntent;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.AccountNavigationHelper;
import com.landeto.gdm.telephony.core.EnvironmentHelper;
import com.landeto.gdm.telephony.core.FileStorage;
import com.landeto.gdm.telephony.core.SelectedAccountManager;
import com.landeto.gdm.telephony.core.TimelineNavigator;
import com.landeto.gdm.telephony.core.TransferTokenApiHelper;
import com.landeto.gdm.telephony.entity.AccountDetailsApiEntity;
import com.landeto.gdm.telephony.networking.request.TransferTokenResponse;
import com.landeto.gdm.telephony.ui.composemessage.ComposeMessageActivity;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import log.Logger2;
import log.Logs;

import networking.request.HttpResponse;
import networking.request.ResponseListener;

/**
 * The fragment is its own ResponseListener for the account-details request, so onSuccess and
 * onFailure below receive that response.
 */
@Instrumented
public class VerifyBannerFragment extends SendMessageFragment implements ResponseListener {
  /**
   * These banner views are found in the host activity's layout in onCreateView, not in this
   * fragment's own view.
   */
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
  public View bannerLayout;
  EditText phoneNumberInput;
  Logger2 logger = Logs.getLogger(VerifyBannerFragment.class);
  /**
   * Both flags are written by onSuccess and read by updateBannerVisibility, which
   * refreshBannerAsync runs on a separate thread.
   */
  boolean isEligible = false;
  boolean hasNoStatus = false;
  /**
   * Created in onViewCreated; updateBannerVisibility calls isReady() on it, so banner refreshes
   * depend on onViewCreated having run.
   */
  private ThreadSyncHelper verificationChecker;

  /**
   * Queues the request for the selected account's uid with this fragment as listener, so the
   * result arrives in onSuccess or onFailure.
   */
  private void fetchAccountDetails() {
    AccountDetailsRequest request = new AccountDetailsRequest(
        SelectedAccountManager.getInstance().getSelectedAccount().getUid());
    TokenHeartbeatQueue.getInstance().execute(requireContext(), "ACCOUNT_DETAILS", request, this);
  }

  /**
   * A successful token goes on to startVerification. An error is only logged, with "unknown"
   * standing in for the code and message when the error object is null.
   */
  private void fetchTransferToken() {
    TransferTokenApiHelper.INSTANCE.fetchTransferToken(requireContext(),
                                                       new ResultCallback<TransferTokenResponse>() {
                                                         @Override
                                                         public void onError(ApiErrorResponse error) {
                                                           logger.error(
                                                               "Transfer token request failed -> " +
                                                                   "error code: " + (error != null ?
                                                                   error.code :
                                                                   "unknown")
                                                                      + " error message -> " +
                                                                      (error != null ?
                                                                         error.message :
                                                                         "unknown"));
                                                         }

                                                         @Override
                                                         public void onSuccess(
                                                             TransferTokenResponse response) {
                                                           startVerification(response);
                                                         }
                                                       });
  }

  /**
   * Used as the click handler on the banner text; it hands the URL to whatever app handles
   * ACTION_VIEW.
   */
  private void openUrl(String url, View v) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(url));
    startActivity(intent);
  }

  /**
   * Example: token key "k1" and uid "u1" give
   * <sso>/login?jwt_transfer=k1&app=conversations&path=telephony/verification/u1?reference=androidappsml.
   * A null response leaves jwt_transfer empty.
   */
  private void startVerification(TransferTokenResponse response) {
    String verificationUrl =
        EnvironmentHelper.getInstance().getSsoUrl() + "/login" + "?jwt_transfer=" +
            (response != null ? response.getTransferToken().getKey() :
                "") +
            "&app=conversations" + "&path=telephony/verification/" +
            SelectedAccountManager.getInstance().getSelectedAccount().getUid() +
            "?reference=androidappsml";
    launchCustomTab(verificationUrl);
  }

  private void launchCustomTab(String verificationUrl) {
    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
    builder.setShowTitle(true);
    CustomTabsIntent customTab = builder.build();
    customTab.launchUrl(requireContext(), Uri.parse(verificationUrl));
  }


  /**
   * The banner text is rendered from an HTML string resource, and LinkMovementMethod makes its
   * embedded links clickable. Taps on the text outside a link open the article link. Any exception
   * is logged and leaves the text as it was.
   */
  private void setLearnMoreText() {
    try {
      String verifyBannerHtml =
          requireActivity().getString(R.string.event_a2p_banner_text);


      String articleUrl =
          requireActivity().getString(
              R.string.a2p_registeration_article_link);

      Spanned verifyBannerText = Html.fromHtml(verifyBannerHtml);
      this.verifyBannerText.setMovementMethod(
          LinkMovementMethod.getInstance());
      this.verifyBannerText.setText(verifyBannerText);
      this.verifyBannerText.setOnClickListener(v -> openUrl(articleUrl, v));

      // Set the text color for links
      this.verifyBannerText.setLinkTextColor(
          requireActivity().getResources()
                           .getColor(R.color.verify_banner_text_color));
    } catch (Exception e) {
      logger.error(
          "setLearnMoreText() error: " + e.getMessage());
    }
  }

  @Override
  public void sendMessage() {
    // Sending is blocked with the read-only dialog both when onboarding status is DONE and when
    // the account is read-only.
    if (isMessagingDone() || SelectedAccountManager.getInstance().getSelectedAccount().isReadOnly()) {
      AccountNavigationHelper.INSTANCE.showReadOnlyMessagingDialog(requireActivity());
      return;
    }
    // The cast assumes the host is a ComposeMessageActivity; any other host would fail here.
    ComposeMessageActivity activity = (ComposeMessageActivity) getActivity();
    messageText = messageField.getText().toString();
    // && binds tighter than ||, so the message is sent when a recipient exists and there is
    // non-empty text, a photo or a contact card.
    if (activity.getRecipientNumber() != null &&
        (messageText != null && !messageText.isEmpty() || photoAttached || contactCardAttached)) {
      String threadPhone = activity.getRecipientNumber();
      // A placeholder thread is built from the phone number and text so the send calls and
      // openThread have a thread before the server assigns one.
      MessageThread dummyThread = MessageThread.create(threadPhone, messageText);
      logger.verbose("created dummy thread: " + dummyThread);

      // A photo takes precedence over a contact card when both are attached; the text goes out
      // with the MMS.
      if (photoAttached) {
        TimelineController2.getInstance()
                           .sendMmsToThread(dummyThread, threadPhone, photoUri, messageText,
                                            getSendCallback());
      }
      else if (contactCardAttached) {
        // The card is written to storage first because the MMS send takes a Uri, not a VCard.
        Uri vcardUri = FileStorage.getInstance().writeContactCard(contactCard);
        TimelineController2.getInstance()
                           .sendMmsToThread(dummyThread, threadPhone, vcardUri, messageText,
                                            getSendCallback());
      }
      else {
        TimelineController2.getInstance().sendSmsToThread(dummyThread, threadPhone, messageText);
      }

      // The thread opens after every send path, whichever of SMS or MMS was queued.
      TimelineNavigator.getInstance().openThread(getActivity(), messageText, threadPhone,
                                                 dummyThread, false);
    }
    else if (activity.getRecipientNumber() == null) {
      phoneNumberInput.requestFocus();
    }
    else if (messageText == null || messageText.equals("")) {
      messageField.requestFocus();
    }
    else {
      getActivity().finish();
    }
  }


  /**
   * The main and failure banners both start the same transfer-token flow. The listeners are set
   * again on every banner update, each time replacing the previous ones.
   */
  public void setRegisterClickListeners() {
    registerView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        fetchTransferToken();
      }
    });

    failedRegisterView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        fetchTransferToken();
      }
    });
  }

  /**
   * The visibility check runs on a new thread; updateBannerVisibility posts its view changes back
   * with runOnUiThread.
   */
  public void refreshBannerAsync() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        updateBannerVisibility();
      }
    }).start();
  }

  public void updateBannerVisibility() {
    // The register banner appears only when the checker is ready, the fragment is added, and the
    // status was ELIGIBLE or empty. An added fragment that fails any other condition gets only the
    // verify banner hidden, and a detached one gets no change at all.
    if (verificationChecker.isReady() && isAdded() && (isEligible || hasNoStatus)) {
      requireActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          bannerLayout.setVisibility(View.VISIBLE);
          // The failure banner is hidden first so only one of the two banners shows inside the
          // layout.
          failedVerifyBanner.setVisibility(View.GONE);
          verifyBanner.setVisibility(View.VISIBLE);
          verifyBannerTitle.setText(R.string.event_a2p_banner_title);
          setLearnMoreText();
          setRegisterClickListeners();
          verifyNowButton.setText(R.string.event_a2p_banner_register_button);
        }
      });
    }
    else if (isAdded()) {
      requireActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          verifyBanner.setVisibility(View.GONE);
        }
      });
    }
  }

  /**
   * Called from onSuccess for statuses other than ELIGIBLE and empty. Example: "FAIL_SMS_ALLOWED"
   * shows the failure banner, "IN_PROGRESS" hides the whole layout, and any other value hides just
   * the failure banner.
   */
  public void showFailureState(String verificationStatus) {
    if (verificationStatus.equals("FAIL") || verificationStatus.equals("FAIL_INELIGIBLE") ||
        verificationStatus.equals("FAIL_NO_SMS_ALLOWED") ||
        verificationStatus.equals("FAIL_SMS_ALLOWED")) {
      bannerLayout.setVisibility(View.VISIBLE);
      verifyBanner.setVisibility(View.GONE);
      failedVerifyBanner.setVisibility(View.VISIBLE);
      failedVerifyBannerTitle.setText(R.string.a2p_fail_title);
      failedVerifyBannerText.setText(R.string.a2p_fail_content);
      failedVerifyNowButton.setText(R.string.a2p_fail_Learn_more_button);
      // The failure banner's button also leads into the register flow.
      setRegisterClickListeners();
    }
    else if (verificationStatus.equals("IN_PROGRESS")) {
      bannerLayout.setVisibility(View.GONE);
    }
    else {
      failedVerifyBanner.setVisibility(View.GONE);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View ret = super.onCreateView(inflater, container, savedInstanceState);
    // Views come from the activity, so the host layout must contain these ids; a missing phone
    // input would throw on requestFocus.
    phoneNumberInput = (EditText) getActivity().findViewById(R.id.compose_message_enter_phone_number);
    phoneNumberInput.requestFocus();
    bannerLayout = getActivity().findViewById(R.id.compose_banner_layout);
    verifyBanner = getActivity().findViewById(R.id.compose_verify_banner);
    verifyBannerTitle = getActivity().findViewById(R.id.compose_verify_banner_title);
    verifyBannerText = getActivity().findViewById(R.id.compose_verify_banner_text);
    verifyNowButton = getActivity().findViewById(R.id.compose_verify_now);
    registerView = getActivity().findViewById(R.id.compose_register_view);
    failedVerifyBanner = getActivity().findViewById(R.id.compose_failed_verify_banner);
    failedVerifyBannerTitle = getActivity().findViewById(R.id.compose_failed_verify_banner_title);
    failedVerifyBannerText = getActivity().findViewById(R.id.compose_failed_verify_banner_text);
    failedVerifyNowButton = getActivity().findViewById(R.id.compose_failed_verify_now);
    failedRegisterView = getActivity().findViewById(R.id.compose_failed_register_view);

    return ret;
  }

  /**
   * On EventsUpdated, a message equal to the host title only logs; any other message triggers
   * findThreadById. Every event, whatever its status, ends with a banner refresh.
   */
  public void onEventMainThread(EventsSyncResult event) {
    logger.verbose("onEventMainThread event: " + event);
    switch (event.getStatus()) {
      case EventsUpdated:
        String search = event.getMessage();
        // equals is called on the message, so an EventsUpdated event with a null message would
        // throw here.
        if (search.equals(host.title)) {
          logger.verbose("Currently viewed thread's events were updated. Resyncing with controller");

        }
        else {
          TimelineController2.getInstance().findThreadById(endpoint);
        }
        break;
      case EventsSyncFailed:
        logger.error(
            "received EventsSyncFailed (fragment.isAdded:" + isAdded() +
                ").  Not displaying anything to user from here (see SML-161). " +
                host.title);
        break;
      default:
        break;
    }
    refreshBannerAsync();
  }

  @Override
  public void onFailure(HttpResponse response) {
    // A failed account-details request only logs; the banner keeps whatever state it already had.
    logger.info("onFailure response: " + response.getBody());
  }

  @Override
  public void onResume() {
    super.onResume();
    refreshSendState();
    // The status is requested again on every resume, so the banner is recomputed each time the
    // fragment returns to the foreground.
    fetchAccountDetails();
  }

  @Override
  public void onSuccess(HttpResponse response) {
    try {
      logger.info("AccountDetailsRequestCallbacks on Success response: " + response.getBody());
      Gson gson = PhoneUtils.gson;
      String body = response.getBody();
      // gson is typed Gson, so a non-null instance takes the GsonInstrumentation path; both paths
      // parse the body into AccountDetailsApiEntity.
      AccountDetailsApiEntity apiEntity = (AccountDetailsApiEntity) (!(gson instanceof Gson)
          ? gson.fromJson(body, AccountDetailsApiEntity.class)
          : GsonInstrumentation.fromJson(gson, body, AccountDetailsApiEntity.class));
      // A null entity (for example from an empty body) skips the update, and the status already
      // stored on the account is used.
      if (apiEntity != null) {
        SelectedAccountManager.getInstance().applyA2pStatus(apiEntity);
      }
      // A null status becomes "", which counts as having no status and therefore shows the
      // register banner.
      String verificationStatus = "";
      if (SelectedAccountManager.getInstance().getSelectedAccount().getA2pStatus() !=
          null) {
        verificationStatus =
            SelectedAccountManager.getInstance().getSelectedAccount().getA2pStatus();
      }

      isEligible = verificationStatus.equals("ELIGIBLE");
      hasNoStatus = verificationStatus.equals("");
      if (isEligible || hasNoStatus) {
        refreshBannerAsync();
      }
      else {
        showFailureState(verificationStatus);
      }
    } catch (Exception e) {
      logger.error(
          "AccountDetailsRequestCallbacks on Success error: " + e.getMessage());
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The checker must exist before the first fetch, because that response can lead to
    // updateBannerVisibility. With onResume also fetching, a newly shown fragment sends two
    // requests.
    verificationChecker = new ThreadSyncHelper(this.logger);
    fetchAccountDetails();
  }

  @Override
  public boolean isMessagingDone() {
    String messagingStatus = SelectedAccountManager.getInstance().getSelectedAccount().getOnBoardingStatus();
    // Returns true only for a non-null status exactly equal to "DONE".
    return messagingStatus != null && messagingStatus.equals("DONE");

  }
}
