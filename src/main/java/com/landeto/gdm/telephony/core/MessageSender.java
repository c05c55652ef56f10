/*
 * Sends SMS and MMS from the selected account's number through TokenHeartbeatQueue and helps the
 * user pick an image to attach. init must run first. It creates the single instance and stores the
 * context in a static weak reference that each send reads when building its request. sendSms and
 * sendMms follow the same steps: report the text to analytics, build a listener that forwards the
 * response body or an ApiErrorResponse to an optional callback, then queue the request only if an
 * account is selected. requestImagePermissions either opens the picker or asks for storage
 * permissions.
 */
package com.landeto.gdm.telephony.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.fragment.app.Fragment;

import com.landeto.gdm.smartline.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.account.Account;
import app.account.MediaAttachment;
import app.api.model.ApiErrorResponse;
import callback.ResultCallback;
import log.Logger2;
import log.Logs;
import networking.request.HttpResponse;
import networking.request.ResponseListener;
import app.telephony.TokenHeartbeatQueue;
import app.request.MmsSendRequest;
import app.request.SmsSendRequest;

// responsible for sending messages to the backend
public class MessageSender {

    /**
     * Each message type is queued under its own tag.
     */
    private static final Object smsRequestTag = "req_post_send_sms";
    private static final Object mmsRequestTag = "req_post_send_mms";
    private static Logger2 logger = Logs.getLogger(MessageSender.class);
    private static WeakReference<Context> contextReference;
    private static MessageSender instance;

    private MessageSender(Context c) {
        contextReference = new WeakReference<>(c);
    }

    public static MessageSender getInstance(){
        return instance;
    }

    public static void init(Context c) {
        // Replaces any earlier instance along with the shared context reference.
        instance = new MessageSender(c);
    }

    /**
     * Open the file picker to decide which image to send
     */
    public void openImagePicker(Activity a) {
        final Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // Request code 0 identifies the result in the activity's onActivityResult; the chooser
        // offers apps that can open image documents.
        a.startActivityForResult(Intent.createChooser(intent, a.getString(R.string.select_image_title)), 0);
    }

    /**
     * send mms with an image
     *
     * @param destination    number the message is sent to
     * @param text           text message to attach to the mms request
     * @param mediaAttachment    media attached to the mms message
     * @param clientTimelineId client side id of the message
     */
    public void sendMms(String destination, String text, MediaAttachment mediaAttachment, String clientTimelineId, final ResultCallback<String> callback) {

        // The context from init's weak reference is used both for the error string and for
        // queueing the request.
        final Context context = contextReference.get();
        // The text goes to the analytics tracker with the welcome-message reply action name before
        // any account check is made.
        AnalyticsTracker.getInstance().trackActionIfMatches("telephony.welcomemessage.replytext", text);

        ResponseListener responseListener = new ResponseListener() {

            // This string is resolved when the listener is created, not when a failure arrives,
            // and serves as the fallback message given to ApiErrorResponse.fromResponse.
            String errorMessage = context.getString(R.string.error_sending_mms);

            @Override
            public void onFailure(HttpResponse response) {
                logger.error("Error making PostMmsRequest: "  + response.getBody() + " status: " + response.getStatusCode());
                // The callback may be null, in which case the outcome is only logged.
                if (callback != null)
                    callback.onError(ApiErrorResponse.fromResponse(response, errorMessage));
            }

            @Override
            public void onSuccess(HttpResponse response) {
                logger.verbose("PostMmsRequest, success: " + response.getBody());
                if (callback != null)
                    callback.onSuccess(response.getBody());
            }
        };

        Account account = SelectedAccountManager.getInstance().getSelectedAccount();

        // With no selected account, only a log line is written and the callback is never called.
        if (account != null) {
            List<String> mediaIds = new ArrayList<>();
            // Only this one attachment is sent, as a one-element list of media ids, so
            // mediaAttachment must be non-null.
            mediaIds.add(mediaAttachment.getMediaId());
            MmsSendRequest mmsSendRequest = new MmsSendRequest(account.getPhoneNumber(), destination, text, mediaIds, clientTimelineId);
            TokenHeartbeatQueue.getInstance().execute(context, mmsRequestTag, mmsSendRequest, responseListener);
        } else {
            logger.info("No selected account available");
        }
    }

    /**
     * send sms message from the selected account number to the specified destination
     */
    public void sendSms(String destination, String text, String clientTimelineId, final ResultCallback<String> callback) {
        final Context context = contextReference.get();
        AnalyticsTracker.getInstance().trackActionIfMatches("telephony.welcomemessage.replytext", text);

        ResponseListener responseListener = new ResponseListener() {

            String errorMessage = context.getString(R.string.error_sending_sms);

            @Override
            public void onFailure(HttpResponse response) {
                logger.error("Error making PostSmsRequest: "  + response.getBody() + " status: " + response.getStatusCode());
                if (callback != null)
                    callback.onError(ApiErrorResponse.fromResponse(response, errorMessage));
            }

            @Override
            public void onSuccess(HttpResponse response) {
                logger.verbose("PostSmsRequest, success: " + response.getBody());
                if (callback != null)
                    callback.onSuccess(response.getBody());
            }
        };

        Account account = SelectedAccountManager.getInstance().getSelectedAccount();

        if (account != null) {
            // The selected account's number is the sender, and destination is the recipient.
            SmsSendRequest smsSendRequest = new SmsSendRequest(account.getPhoneNumber(), destination, text, clientTimelineId);
            TokenHeartbeatQueue.getInstance().execute(context, smsRequestTag, smsSendRequest, responseListener);
        } else {
            logger.info("No selected account available");
        }
    }

    /**
     * Request storage permissions, or open the image picker if we already have them
     */
    public void requestImagePermissions(Fragment fragment, Activity a) {
        // Both read and write storage permissions must already be held for the picker to open
        // directly.
        if (PermissionManager.getInstance().hasReadExternalStoragePermission() && PermissionManager.getInstance().hasWriteExternalStoragePermission()) {
            openImagePicker(a);
        } else {
            // From Android 13 (API 33), READ_MEDIA_IMAGES is requested as well.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                 // The result arrives in the fragment's onRequestPermissionsResult under request
                 // code 101; this method does not open the picker after a grant.
                 fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES}, 101);
            } else {
                fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            }
        }
    }
}
