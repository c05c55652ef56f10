/*
 * Feeds the timeline RecyclerView one row per TimelineEvent in events, choosing a layout and
 * binding code by the event's type value. events is edited here in removeEvents and also by
 * EventTaskQueue, which sends its own notifications. Binding first resets a recycled holder's
 * selection and visibility, then fills in title, time or delivery status, body, durations and
 * media. MMS rows are passed to an MmsMediaBinder. Rows less than a minute old read "just now" and
 * ask the fragment to refresh once that minute ends.
 */
package com.landeto.gdm.telephony.ui.timeline;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.account.TimelineEvent;
import app.account.TimelineEventType;
import app.contacts2.PhoneUtils;
import app.message.MessageStatus;
import app.telephony.ErrorCategory;
import app.timeline.TimelineController;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.CrashlyticsHelper;
import com.landeto.gdm.telephony.core.FeatureFlags;
import com.landeto.gdm.telephony.core.DownloadableMedia;
import com.landeto.gdm.telephony.core.AbstractDownloadItem;
import com.landeto.gdm.telephony.core.MediaPlayerManager;
import com.landeto.gdm.telephony.core.FileStorage;
import com.landeto.gdm.telephony.ui.contacts.CustomContactCardActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import log.Logger2;
import log.Logs;
import util.ItemList;

public class TimelineAdapter extends RecyclerView.Adapter {

    private static final Logger2 LOG = Logs.getLogger(TimelineAdapter.class);

    /**
     * Views that resetBackgrounds restores; this adapter only reads these lists.
     */
    final List<LinearLayout> circleViews = new ArrayList<>();
    final List<View> backgroundViews = new ArrayList<>();
    final List<ImageView> imageViews = new ArrayList<>();
    /**
     * Backing list for every position-based call; EventTaskQueue edits it directly.
     */
    public final ItemList<TimelineEvent> events = new ItemList<TimelineEvent>();
    Context context;
    /**
     * Fragment used for its activity, scheduled refreshes and the pending outgoing text.
     */
    TimelineEventsFragment listener;
    /**
     * Binds MMS rows and caches replaced outgoing MMS events.
     */
    private final MmsMediaBinder taskQueue;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        LOG.verbose("onBindViewHolder viewHolder: " + viewHolder);
        TimelineEvent event = events.get(position);
        EventViewHolder eventHolder = (EventViewHolder) viewHolder;

        // setEvent must come first because bindTimeText and bindStatusText read the event back
        // from the holder.
        eventHolder.setEvent(event);

        // Clears visibility left from the holder's previous binding before the type-specific code
        // below shows or hides parts again.
        bindSelectionState(eventHolder, event);

        // The cases are the values returned by getItemViewType. Any other value binds only the
        // event and its selection state.
        switch (viewHolder.getItemViewType()) {
            case 0:
                eventHolder.titleText.setText(context.getString(R.string.timeline_event_incoming_call_answered));
                bindTimeText(eventHolder);
                eventHolder.setCallDuration(event.getCallDuration());
                eventHolder.itemView.setContentDescription(context.getString(R.string.timeline_event_incoming_call_answered));
                break;
            case 1:
                eventHolder.titleText.setText(context.getString(R.string.timeline_event_incoming_call_missed));
                bindTimeText(eventHolder);
                eventHolder.itemView.setContentDescription(context.getString(R.string.timeline_event_incoming_call_missed));
                break;
            case 2:
                eventHolder.titleText.setText(context.getString(R.string.timeline_event_outgoing_call));
                bindTimeText(eventHolder);
                eventHolder.setCallDuration(event.getCallDuration());
                eventHolder.itemView.setContentDescription(context.getString(R.string.timeline_event_outgoing_call));
                break;
            case 3:
                eventHolder.titleText.setText(context.getString(R.string.timeline_event_voicemail_detail));
                bindTimeText(eventHolder);
                eventHolder.setMessageBody(event.getTranscription());
                eventHolder.setAudioDuration(event.getMediaDuration());
                eventHolder.itemView.setContentDescription(context.getString(R.string.timeline_event_voicemail_detail));
                // The voicemail download is looked up by the activity's endpoint and the event id,
                // then handed to the holder's audio player.
                AbstractDownloadItem download = MediaPlayerManager.getInstance().getDownload(listener.activity.endpoint, event.getId());
                eventHolder.audioPlayer.loadMedia(download);
                eventHolder.audioPlayer.setVoicemailEndpoint(event.getEndpoint());
                break;
            case 4:
                bindTimeText(eventHolder);
                eventHolder.setMessageBody(event.getText());
                eventHolder.itemView.setContentDescription(context.getString(R.string.timeline_event_incoming_sms));
                break;
            case 5:
                taskQueue.bindMessage(eventHolder);
                bindTimeText(eventHolder);
                eventHolder.itemView.setContentDescription(context.getString(R.string.timeline_event_incoming_mms));
                break;
            case 6:
                // An outgoing SMS with no text yet shows the fragment's textMessage instead.
                String text = (event.getText() != null) ? event.getText() : listener.textMessage;
                eventHolder.setMessageBody(text);
                eventHolder.itemView.setContentDescription(context.getString(R.string.timeline_event_outgoing_sms));
                // Outgoing rows show delivery status or an error instead of a plain time.
                bindStatusText(eventHolder);
                break;
            case 7:
                taskQueue.bindMessage(eventHolder);
                bindStatusText(eventHolder);
                eventHolder.itemView.setContentDescription(context.getString(R.string.timeline_event_outgoing_mms));
                break;
        }
    }

    private void bindSelectionState(EventViewHolder eventHolder, TimelineEvent event) {
        // An event counts as selected when TimelineController's listener list contains it.
        if (TimelineController.getInstance().getListeners().contains(event)) {
            eventHolder.setSelected(true);
        } else {
            eventHolder.setSelected(false);
        }

        // Each view is null-checked because the layouts from onCreateViewHolder do not all contain
        // it.
        if (eventHolder.messageBodyText != null) {
            eventHolder.messageBodyText.setVisibility(View.VISIBLE);
        }

        if (eventHolder.contactCircle2 != null) {
            eventHolder.contactCircle2.setVisibility(View.VISIBLE);
        }

        if (eventHolder.timeText != null) {
            eventHolder.timeText.setVisibility(View.VISIBLE);
        }

        if (eventHolder.mmsItems != null) {
            eventHolder.mmsItems.setVisibility(View.GONE);
        }

        if (eventHolder.errorText != null) {
            eventHolder.errorText.setVisibility(View.GONE);
        }
    }

    private void requestRefresh(TimelineEvent event) {
        // The refresh is due one minute after creation, when the "just now" label should give way
        // to a formatted time. For example, an event created at 100000 ms is refreshed at 160000
        // ms.
        final long scheduleTime = event.getCreateTime().getTime() + (60 * 1000);

        listener.scheduleRefreshAt(scheduleTime);
    }

    private void bindTimeText(EventViewHolder eventHolder) {
        String time;

        // getTimeInMillis returns epoch time in any time zone, so the UTC zone does not change the
        // comparison.
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        final long JUST_NOW_THRESHOLD = 60 * 1000;
        final long justNow = calendar.getTimeInMillis() - JUST_NOW_THRESHOLD;

        // Events from the last minute read "just now". With the time now at 1000000 ms, justNow is
        // 940000, so an event created at 950000 qualifies and schedules a refresh at 1010000.
        if (eventHolder.event.getCreateTime().getTime() > justNow) {
            time = context.getString(R.string.Timestamp_just_now);
            requestRefresh(eventHolder.event);
        } else {
            // Older events are formatted with the pattern stored in the Timestamp_yesterday
            // string.
            String format = context.getString(R.string.Timestamp_yesterday);
            time = PhoneUtils.formatDateTime(format, eventHolder.event.getCreateTime());
        }
        eventHolder.timeText.setText(time);
    }

    private void bindStatusText(EventViewHolder eventHolder) {
        // A recorded error takes priority over any status: the error text is shown and the time is
        // hidden.
        if (eventHolder.event.getError() != null) {
            String message = ErrorCategory.getErrorMessage(context, ErrorCategory.fromString(eventHolder.event.getError()));
            eventHolder.errorText.setText(message);
            eventHolder.errorText.setVisibility(View.VISIBLE);
            eventHolder.timeText.setVisibility(View.GONE);
        } else {
            // Pending and NotDelivered show a state text, while Sent and Delivered show the time.
            // A null status also falls back to the time.
            MessageStatus smsStatus = MessageStatus.fromString(eventHolder.event.getTextStatus());
            if (smsStatus != null) {
                switch (smsStatus) {
                    case Pending:
                        eventHolder.timeText.setText(context.getString(R.string.message_sending_state));
                        break;
                    case Delivered:
                    case Sent:
                        bindTimeText(eventHolder);
                        break;
                    case NotDelivered:
                        eventHolder.timeText.setText(context.getString(R.string.message_failed_to_send));
                        break;
                }
            } else {
                bindTimeText(eventHolder);
            }
        }
    }

    public TimelineAdapter(Context context, TimelineEventsFragment listener) {
        this.context = context;
        this.listener = listener;
        // The binder keeps a reference back to this adapter.
        this.taskQueue = new MmsMediaBinder(this);
    }

    /** Binds every row again, after the events or the selection changed. */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Restores the default drawable on each tracked circle, giving outgoing SMS circles their own,
     * plus each tracked row background, and shows each tracked image again. It then turns off
     * thread sync and updates the activity's menu.
     */
    public void resetBackgrounds() {
        for (final LinearLayout view : circleViews) {
            if (view.getId() == R.id.timeline_contact_circle_outgoing_sms) {
                view.setBackground(ContextCompat.getDrawable(listener.getActivity(), R.drawable.event_outgoing_sms));
            } else {
                view.setBackground(ContextCompat.getDrawable(listener.getActivity(), R.drawable.event_contact_circle));
            }
        }
        for (final View view : backgroundViews) {
            view.setBackground(ContextCompat.getDrawable(listener.getActivity(), R.drawable.timeline_event_background));
        }
        for (final ImageView view : imageViews) {
            view.setVisibility(View.VISIBLE);
        }

        TimelineController.getInstance().setThreadsSyncActive(false);
        listener.activity.updateMenu();
    }

    public String getLastEventId() {
        // Expects at least one event; getLastEventStatus handles the empty case.
        return events.get(events.size() - 1).getId();
    }

    public TimelineEventType getLastEventStatus() {
        // Returns Empty when no events are loaded.
        return events.size() > 0 ? events.get(events.size() - 1).getType() : TimelineEventType.Empty;
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null event or a null type maps to Unknown's value instead of failing.
        if (events.get(position) == null || events.get(position).getType() == null) {
            return TimelineEventType.Unknown.getValue();
        }
        return events.get(position).getType().getValue();
    }

    public void removeEvents(List<TimelineEvent> eventsToRemove) {
        for (TimelineEvent event : eventsToRemove) {
            // The index is looked up again for each event because every removal shifts the later
            // ones. Events that are not present are skipped.
            int index = events.indexOf(event);
            if (index != -1) {
                events.remove(index);
                notifyItemRemoved(index);
            }
        }
    }

    public void replaceEvent(final TimelineEvent newMessage, final TimelineEvent precachedEvent) {
        // Called from EventTaskQueue's ChangeTask when an outgoing MMS is swapped for its updated
        // version.
        taskQueue.cacheMessage(newMessage, precachedEvent);
    }

    void openAttachment(final DownloadableMedia fileDownloadItem) {
        final String mimeType = fileDownloadItem.getDownloadInfo().getMediaType();
        // Any MIME type containing "image" opens in the image viewer.
        if (mimeType.contains("image")) {
            final Intent imageViewerIntent = FileStorage.getInstance().createImageViewerIntent(listener.getActivity().getApplicationContext(), fileDownloadItem);
            context.startActivity(imageViewerIntent);
        } else if (mimeType.equals("text/x-vcard") || mimeType.equals("application/octet-stream")) {
            if (FeatureFlags.getInstance().showContactCardInApp()) {
                final Intent contactCardIntent = new Intent(listener.getActivity(), CustomContactCardActivity.class);
                final Uri fileUri = Uri.fromFile(new File(fileDownloadItem.getPath()));
                // The card is passed by the download's own Uri when it has one, otherwise by a
                // file Uri for its local path.
                contactCardIntent.putExtra("CONTACT_CARD_URI", (fileDownloadItem.getDownloadInfo().getUri() != null ? fileDownloadItem.getDownloadInfo().getUri() : fileUri));
                context.startActivity(contactCardIntent);
            } else {
                try {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The file is shared through the FileProvider with read permission and typed
                    // as a vCard. Any failure is logged, recorded as a crash report and shown in a
                    // toast.
                    final Uri uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider), new File(fileDownloadItem.getPath()));
                    intent.setDataAndType(uri, "text/x-vcard");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intent);
                } catch (final Exception e) {
                    final String message = "Unable to open the contact card because the mime type is: " + mimeType;
                    LOG.info(message + e.getStackTrace());
                    CrashlyticsHelper.getInstance().recordException(e);
                    Toast.makeText(context, context.getString(R.string.cannot_open_as_contact_card), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Every other type uses a generic view intent.
            final Intent viewIntent = FileStorage.getInstance().createViewIntent(fileDownloadItem);
            context.startActivity(viewIntent);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LOG.verbose("onCreateViewHolder viewType: " + viewType);
        BaseEventViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view;

        // Incoming messages (4, 5) share one layout and outgoing messages (6, 7) share another;
        // onBindViewHolder fills each row by type.
        switch (viewType) {
            case 4:
            case 5:
                view = inflater.inflate(R.layout.incoming_msg_layout, viewGroup, false);
                viewHolder = new EventViewHolder(this, context, view);
                break;
            case 1:
                view = inflater.inflate(R.layout.incoming_missed_call_event, viewGroup, false);
                viewHolder = new EventViewHolder(this, context, view);
                break;

            case 0:
                view = inflater.inflate(R.layout.incoming_answered_call_event, viewGroup, false);
                viewHolder = new EventViewHolder(this, context, view);
                break;

            case 6:
            case 7:
                view = inflater.inflate(R.layout.outgoing_msg_layout, viewGroup, false);
                viewHolder = new EventViewHolder(this, context, view);
                break;

            case 2:
                view = inflater.inflate(R.layout.outgoing_call_event, viewGroup, false);
                viewHolder = new EventViewHolder(this, context, view);
                break;

            case 3:
                view = inflater.inflate(R.layout.voicemail_event, viewGroup, false);
                viewHolder = new EventViewHolder(this, context, view);
                break;

            // Any other type gets a placeholder layout, so the list still renders.
            default:
                LOG.warn("creating an unsupported viewholder! type: " + viewType);
                view = inflater.inflate(R.layout.unsupported_event, viewGroup, false);
                viewHolder = new EventViewHolder(this, context, view);
        }

        // A new holder may supply a display name, which becomes the action bar title.
        String displayName = viewHolder.getDisplayName();
        if (displayName != null) {
            listener.activity.setActionBarTitle(displayName);
        }

        LOG.verbose("Created viewholder (type: " + viewType + "): " + viewHolder);
        return viewHolder;
    }
}
