/*
 * Sends block and unblock requests for phone numbers on behalf of the selected account, and
 * updates local thread state and user messages afterward. Each request method gets a Context from
 * a weak reference set at init and checks its input. It then builds a request carrying the
 * account's own number and queues it on TokenHeartbeatQueue. The queue's listener passes success
 * as TRUE, or failure as an ApiErrorResponse, to the optional callback. Helper methods pick the
 * action a selection of threads allows, filter threads by blocked state, and apply a block result
 * to the timeline models before showing a snackbar. refreshBlockedNumbers fetches settings and
 * stores the blocked-number set in AppPreferences.
 */
package com.landeto.gdm.telephony.core;

import android.content.Context;
import android.view.View;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.TelephonyApp;

import app.account.Account;
import app.account.MessageThread;
import app.api.model.ApiErrorResponse;
import app.api.model.SettingsResponse;
import blocked.AddBlockedNumberRequest;
import blocked.BlockNumbersRequest;
import blocked.RemoveBlockedNumberRequest;
import blocked.UnblockNumbersRequest;
import callback.ResultCallback;
import app.contacts2.PhoneUtils;
import app.telephony.TokenHeartbeatQueue;
import app.timeline.TimelineController;
import app.timeline.TimelineController2;
import app.timeline.TimelineModels;
import app.util2.StringUtils;
import log.Logger2;
import log.LoggerFactory;
import networking.request.HttpResponse;
import networking.request.ResponseListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Class that takes care of adding and removing blocked numbers
 */
public class BlockedNumbersManager {
    private static Logger2 logger = LoggerFactory.getLogger(BlockedNumbersManager.class);

    /**
     * Static and weak: each construction overwrites it, and once the Context is collected the
     * request methods return without sending anything or calling back.
     */
    private static WeakReference<Context> contextRef;
    /**
     * Queue tags for single add and remove requests; the multi-number calls pass their own literal
     * tags.
     */
    static final Object addBlockedNumberTag = "req_add_blocked_number";
    static final Object removeBlockedNumberTag = "req_remove_blocked_number";

    /**
     * Null until init runs.
     */
    private static BlockedNumbersManager instance = null;

    protected BlockedNumbersManager(Context context) {
        contextRef = new WeakReference<>(context);
    }

    public static BlockedNumbersManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance = new BlockedNumbersManager(context);
    }

    public void addBlockedNumber(final String phoneNumberToBlock, final ResultCallback<Boolean> callback) {
        // If the Context has been collected, nothing is sent and the callback is never called.
        final Context context = contextRef.get();
        if (context != null) {
            if (phoneNumberToBlock == null && callback != null) {
                // The -1 codes mark a failure raised locally before any request is made.
                callback.onFailure(new ApiErrorResponse(-1, -1, "NULL_REQUEST_DATA", contextRef.get().getString(R.string.blocked_numbers_add_error)));
                return;
            }

            // Requests are made for the account's own number. Without a selected account only a
            // warning is logged and the callback is not called.
            Account account = SelectedAccountManager.getInstance().getSelectedAccount();
            if (account != null) {
                AddBlockedNumberRequest requestData = new AddBlockedNumberRequest(
                        account.getPhoneNumber(), phoneNumberToBlock);

                ResponseListener responseListener = new ResponseListener() {
                    // Resolved when the listener is built, while the Context is known to be live,
                    // and later passed to ApiErrorResponse.fromResponse with the response.
                    final String errorMessage = context.getString(R.string.blocked_numbers_add_error);

                    @Override
                    public void onFailure(HttpResponse response) {
                        logger.debug("onFailure apiAddBlockedNumber response: " + response.getBody());

                        if (callback != null) {
                            callback.onFailure(ApiErrorResponse.fromResponse(response, errorMessage));
                        }
                    }

                    @Override
                    public void onSuccess(HttpResponse response) {
                        logger.verbose("onSuccess apiAddBlockedNumber response: " + response.getBody());
                        if (callback != null) {
                            callback.onSuccess(Boolean.TRUE);
                        }
                    }
                };

                // The queue sends the request under this tag, and the result comes back through
                // responseListener.
                TokenHeartbeatQueue.getInstance().execute(context, addBlockedNumberTag, requestData, responseListener);
            } else {
                logger.warn("Missing account for adding blocked number");
            }
        }
    }

    public void blockNumbers(final List<String> numbers, final ResultCallback<Boolean> callback) {
        final Context context = contextRef.get();
        if (context != null) {
            // An empty list counts as missing input, the same as null.
            if ((numbers == null || numbers.isEmpty()) && callback != null) {
                callback.onFailure(new ApiErrorResponse(-1, -1, "NULL_REQUEST_DATA", contextRef.get().getString(R.string.timeline_block_null_phone_number_list)));
                return;
            }

            // Unlike the single-number methods, this uses the selected phone number string. When
            // that is null or empty it does nothing at all: no log and no callback.
            String phoneNumber = SelectedAccountManager.getInstance().getSelectedPhoneNumber();
            if (StringUtils.isNullOrEmpty(phoneNumber) == false) {
                BlockNumbersRequest requestData = new BlockNumbersRequest(phoneNumber, numbers);

                ResponseListener responseListener = new ResponseListener() {
                    @Override
                    public void onFailure(HttpResponse response) {
                        logger.debug("blockNumbers onFailure for numbers: " + response.getBody());

                        if (callback != null) {
                            // getString runs when the failure arrives, using the Context captured
                            // at call time.
                            callback.onFailure(ApiErrorResponse.fromResponse(response, context.getString(R.string.defaultErrorMessage)));
                        }
                    }

                    @Override
                    public void onSuccess(HttpResponse response) {
                        logger.verbose("blockNumbers onSuccess for numbers: " + response.getBody());
                        if (callback != null) {
                            callback.onSuccess(Boolean.TRUE);
                        }
                    }
                };

                TokenHeartbeatQueue.getInstance().execute(context, "req_block_multiple_numbers", requestData, responseListener);
            }
        }
    }

    public void removeBlockedNumber(final String phoneNumberToUnblock, final ResultCallback<Boolean> callback) {
        final Context context = contextRef.get();
        if (context != null) {
            if (phoneNumberToUnblock == null && callback != null) {
                callback.onFailure(new ApiErrorResponse(-1, -1, "NULL_REQUEST_DATA", contextRef.get().getString(R.string.blocked_numbers_add_error)));
                return;
            }

            Account account = SelectedAccountManager.getInstance().getSelectedAccount();
            if (account != null) {
                RemoveBlockedNumberRequest requestData = new RemoveBlockedNumberRequest(
                        account.getPhoneNumber(), phoneNumberToUnblock);

                ResponseListener responseListener = new ResponseListener() {
                    // Uses the remove-error string as the message for a failed unblock.
                    final String errorMessage = context.getString(R.string.blocked_numbers_remove_error);

                    @Override
                    public void onFailure(HttpResponse response) {
                        logger.debug("onFailure apiRemoveBlockedNumber response: " + response.getBody());
                        if (callback != null) {
                            callback.onFailure(ApiErrorResponse.fromResponse(response, errorMessage));
                        }
                    }

                    @Override
                    public void onSuccess(HttpResponse response) {
                        logger.verbose("onSuccess apiRemoveBlockedNumber response: " + response.getBody());
                        if (callback != null) {
                            callback.onSuccess(Boolean.TRUE);
                        }
                    }
                };

                // Result comes back through responseListener, as with adding.
                TokenHeartbeatQueue.getInstance().execute(context, removeBlockedNumberTag, requestData, responseListener);
            } else {
                logger.warn("Missing account for removing blocked number");
            }
        }
    }

    public void unblockNumbers(final List<String> numbers, final ResultCallback<Boolean> callback) {
        final Context context = contextRef.get();
        if (context != null) {
            if ((numbers == null || numbers.isEmpty()) && callback != null) {
                callback.onFailure(new ApiErrorResponse(-1, -1, "NULL_REQUEST_DATA", contextRef.get().getString(R.string.timeline_remove_block_null_phone_number_list)));
                return;
            }

            // Nothing is sent or logged, and no callback is made, when the selected number is null
            // or empty.
            String phoneNumber = SelectedAccountManager.getInstance().getSelectedPhoneNumber();
            if (StringUtils.isNullOrEmpty(phoneNumber) == false) {
                UnblockNumbersRequest requestData = new UnblockNumbersRequest(phoneNumber, numbers);

                ResponseListener responseListener = new ResponseListener() {
                    @Override
                    public void onFailure(HttpResponse response) {
                        logger.debug("blockNumbers onFailure for numbers: " + response.getBody());

                        if (callback != null) {
                            callback.onFailure(ApiErrorResponse.fromResponse(response, context.getString(R.string.defaultErrorMessage)));
                        }
                    }

                    @Override
                    public void onSuccess(HttpResponse response) {
                        logger.verbose("blockNumbers onSuccess for numbers: " + response.getBody());
                        if (callback != null) {
                            callback.onSuccess(Boolean.TRUE);
                        }
                    }
                };

                // Uses its own literal tag, separate from the single-number remove tag.
                TokenHeartbeatQueue.getInstance().execute(context, "req_remove_multiple_blocked_numbers", requestData, responseListener);
            }
        }
    }

    public void showAnnouncement(View view, String message) {
        SnackbarHelper.getSharedInstance().showSnackbar(message, view);
    }

    /**
     * Get string to determine whether block, unblock
     */
    public String getBlockAction(List<MessageThread> threads) {
        // A null or empty list gives "unknown_action".
        if (threads != null && threads.size() > 0) {
            Boolean blockState = null;

            // Get the block state of the first blockable thread and check if all are the same state
            for (int i = 0; i < threads.size(); i ++) {
                MessageThread thread = threads.get(i);

                // Only threads whose endpoint PhoneUtils.isUsNumber accepts are considered; others
                // are ignored entirely.
                if (PhoneUtils.isUsNumber(thread.getEndpoint())) {
                    if (blockState == null) {
                        blockState = thread.isBlocked();
                    }

                    // Mixed states return "block_action" at once. Examples: blocked then unblocked
                    // gives "block_action"; two blocked threads give "unblock_action"; only non-US
                    // endpoints give "unknown_action".
                    if (thread.isBlocked() != blockState) {
                        return "block_action";
                    }
                }
            }

            if (blockState == null) {
                // Didn't find any blockable numbers
                return "unknown_action";
            } else {
                // Otherwise all have the same state
                return blockState ? "unblock_action" : "block_action";
            }
        } else {
            // we have no threads
            return "unknown_action";
        }
    }

    /**
     * Filter list of message threads of blocked state
     */
    public List<MessageThread> filterByBlocked(List<MessageThread> selectedThreads, boolean toKeep){
        List<MessageThread> filtered = new ArrayList<>();
        // Null or empty input yields an empty list. Order is kept, and toKeep true keeps the
        // blocked threads.
        if (selectedThreads != null && selectedThreads.size() > 0){
            for (int i = 0; i < selectedThreads.size(); i ++) {
                MessageThread thread = selectedThreads.get(i);
                if (thread.isBlocked() == toKeep){
                    filtered.add(selectedThreads.get(i));
                }
            }
        }
        return filtered;
    }

    public void handleBlockResult(boolean success,
                                  View root, List<String> selectedNumbers, boolean blockAction ){
        final int messageTemplate;

        // Only a success with a non-null list updates the models. Anything else shows the add or
        // remove error, chosen by blockAction.
        if (success && selectedNumbers != null) {
            for (int i = 0; i < selectedNumbers.size(); i++) {
                // Update local model
                MessageThread thread = TimelineController2.getInstance().findThreadById(selectedNumbers.get(i));

                // Thread ids are the selected numbers. A number with no matching thread is skipped
                // but still counted in the message.
                if (thread != null) {
                    thread.setBlocked(blockAction);

                    // The changed thread is handed to the events model's insertEvent so the
                    // timeline picks up the new flag.
                    TimelineModels.getInstance().getEventsModel().insertEvent(thread);
                }
            }

            // One number is shown in the message itself; several show their count, for example "3"
            // for three numbers.
            if (selectedNumbers.size() == 1) {
                messageTemplate = blockAction ? R.string.blocked_numbers_blocked : R.string.blocked_numbers_unblocked;
                showAnnouncement(root, TelephonyApp.getAppContext().getString(messageTemplate, String.valueOf(selectedNumbers.get(0))));
            } else {
                messageTemplate = blockAction ? R.string.blocked_numbers_multi_block_success : R.string.blocked_numbers_multi_unblock_success;
                showAnnouncement(root, TelephonyApp.getAppContext().getString(messageTemplate, String.valueOf(selectedNumbers.size())));
            }
        } else {
            messageTemplate = blockAction ? R.string.blocked_numbers_add_error : R.string.blocked_numbers_remove_error;
            showAnnouncement(root, TelephonyApp.getAppContext().getString(messageTemplate));
        }

        // Both refreshes run after success and failure alike.
        TimelineController.getInstance().refreshThreads();

        TimelineController2.getInstance().syncThreadsIfOutdated();
    }

    public void refreshBlockedNumbers() {
        Context context = contextRef.get();

        // Might be dead. Fall back to app context if so.
        if (context == null) {
            // A collected weak Context is replaced by the application context.
            context = TelephonyApp.getAppContext();
        }

        if (context != null) {
            SettingsRepository.INSTANCE.fetchAllSettings(context, new ResultCallback<SettingsResponse>() {
                @Override
                public void onFailure(ApiErrorResponse error) {
                    logger.debug("Error refreshing blocked numbers: " + error.message);
                }

                // The server list is copied into a HashSet, so duplicates collapse before it is
                // stored.
                @Override
                public void onSuccess(SettingsResponse result) {
                    // Save the fetched blocked numbers in local storage
                    AppPreferences.getInstance().setBlockedNumbersList(new HashSet<>(result.getBlockedNumbers()));
                }
            });
        } else {
            logger.error("Unable to refresh blocked numbers..! context is null");
        }
    }
}
