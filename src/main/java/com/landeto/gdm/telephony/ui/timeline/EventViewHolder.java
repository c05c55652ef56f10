/*
 * Binds one timeline event row and turns its taps into multi-select state kept in the
 * TimelineController singleton: a collection of selected events, a selection count and a
 * selection-mode flag. setSelected changes that state: it restyles whichever contact circle the
 * layout has, keeps the count in step with the collection, switches selection mode on and
 * refreshes the activity menu. applySelectionStyle also records the restyled views in the
 * adapter's lists so the adapter can reach them later. The click handlers read the event field, so
 * setEvent must run before the row is tapped.
 */
package com.landeto.gdm.telephony.ui.timeline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.account.TimelineEvent;
import app.contacts2.PhoneUtils;
import app.timeline.TimelineController;
import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.ui.widget.AudioPlayer;

public class EventViewHolder extends BaseEventViewHolder {

    TextView titleText;
    TextView timeText;
    TextView errorText;
    TextView messageBodyText;
    AudioPlayer audioPlayer;
    LinearLayout mmsItems;
    TimelineEvent event;
    private TimelineAdapter adapter;
    private View eventBodyLayout;
    private TextView callDurationText;
    private LinearLayout outgoingContactCircle;
    private LinearLayout outgoingSmsCircle;
    /**
     * Same view id as the base class's contact circle, looked up again because the base field is
     * private; null when the layout has no incoming circle.
     */
    LinearLayout contactCircle2;

    @SuppressLint("ClickableViewAccessibility")
    public EventViewHolder(final TimelineAdapter adapter, Context context, final View itemView) {
        super(context, itemView);
        this.adapter = adapter;

        // Different row layouts hold different subsets of these views, so lookups may return null;
        // the circles, audio player, call duration, message body and MMS layout are null-checked
        // before use.
        outgoingContactCircle = (LinearLayout) itemView.findViewById(R.id.timeline_contact_circle_outgoing);
        outgoingSmsCircle = (LinearLayout) itemView.findViewById(R.id.timeline_contact_circle_outgoing_sms);
        eventBodyLayout = itemView.findViewById(R.id.timeline_event_body_layout);
        titleText = (TextView) itemView.findViewById(R.id.event_title_text);
        timeText = (TextView) itemView.findViewById(R.id.event_time_view);
        messageBodyText = (TextView) itemView.findViewById(R.id.event_message_body_text_view);
        audioPlayer = (AudioPlayer) itemView.findViewById(R.id.audio_player);
        contactCircle2 = (LinearLayout) itemView.findViewById(R.id.timeline_contact_circle);
        callDurationText = (TextView) itemView.findViewById(R.id.call_duration_text);
        mmsItems = (LinearLayout) itemView.findViewById(R.id.timeline_mms_items);
        RelativeLayout mmsMainLayout = (RelativeLayout) itemView.findViewById(R.id.mms_main_layout);
        errorText = (TextView) itemView.findViewById(R.id.event_error_text);

        // Raises each present circle within its parent so it is drawn over sibling views it
        // overlaps.
        if (contactCircle2 != null) {
            contactCircle2.bringToFront();
        }
        if (outgoingContactCircle != null) {
            outgoingContactCircle.bringToFront();
        }
        if (outgoingSmsCircle != null) {
            outgoingSmsCircle.bringToFront();
        }

        // Outside selection mode a long press always selects, and setSelected then turns the mode
        // on; inside it, the row toggles by whether event is in the selected set.
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!TimelineController.getInstance().isThreadsSyncActive()) {
                    setSelected(true);
                } else {
                    setSelected(!TimelineController.getInstance().getListeners().contains(event));
                }
                return true;
            }
        });


        // A plain tap only matters in selection mode; otherwise the row ignores it here.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TimelineController.getInstance().isThreadsSyncActive()) {
                    if (TimelineController.getInstance().getListeners().contains(event))
                        setSelected(false);
                    else
                        setSelected(true);
                }
            }
        });

        // Gives the MMS area the same tap and long-press selection behaviour as the row, since a
        // view with its own listeners handles its touches instead of passing them up.
        if (mmsMainLayout != null) {
            mmsMainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TimelineController.getInstance().isThreadsSyncActive()) {
                        setSelected(!TimelineController.getInstance().getListeners().contains(event));
                    }
                }
            });

            mmsMainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (!TimelineController.getInstance().isThreadsSyncActive()) {
                        setSelected(true);
                    } else {
                        setSelected(!TimelineController.getInstance().getListeners().contains(event));
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Returns the event's id; throws if setEvent has not been called.
     */
    public String getNumber() {
        return event.getId();
    }


    /**
     * true adds the event and raises the count only if it is not already present, false removes it
     * and lowers the count only if present, so repeated calls don't drift. Example: count 2 with
     * this event selected, setSelected(true) leaves 2, setSelected(false) gives 1.
     */
    void setSelected(boolean selected) {

        // Only the first non-null circle is restyled, in this order: incoming contact, outgoing
        // contact with the outgoing image, outgoing SMS; with none, only the controller state
        // changes.
        if (contactCircle2 != null) {
            applySelectionStyle(selected, noContactImage, contactCircle2);
        } else if (outgoingContactCircle != null) {
            applySelectionStyle(selected, noContactImageOutgoing, outgoingContactCircle);
        } else if (outgoingSmsCircle != null) {
            applySelectionStyle(selected, noContactImage, outgoingSmsCircle);
        }

        if (selected) {
            if (!TimelineController.getInstance().getListeners().contains(event)) {
                TimelineController.getInstance().setThreadsSyncCount(TimelineController.getInstance().getThreadsSyncCount() + 1);
                TimelineController.getInstance().addListener(event);
            }
        } else {
            if (TimelineController.getInstance().getListeners().contains(event)) {
                TimelineController.getInstance().setThreadsSyncCount(TimelineController.getInstance().getThreadsSyncCount() - 1);
                TimelineController.getInstance().removeListener(event);
            }

        }

        // Any selection change, a deselect included, leaves selection mode on; this method only
        // ever sets the flag to true.
        if (!TimelineController.getInstance().isThreadsSyncActive())
            TimelineController.getInstance().setThreadsSyncActive(true);

        // Checked after the count update above, so deselecting the last selected event triggers
        // it.
        if (TimelineController.getInstance().getThreadsSyncCount() == 0) {
            adapter.resetBackgrounds();
        }

        // Runs last, after the controller state has been changed.
        adapter.listener.activity.updateMenu();
    }


    /**
     * Swaps the circle, image and event body between the green selected look and the normal look,
     * and keeps the adapter's circleViews, backgroundViews and imageViews in step: selecting adds
     * this row's views, deselecting removes them.
     */
    void applySelectionStyle(boolean selected, ImageView imageView, LinearLayout circleView) {
        if (selected) {
            /**
             * if a elment is selected set the background of the viewholder
             * to green selection background and store the value in the
             * adapter lists.
             */
            imageView.setVisibility(View.INVISIBLE);
            // The image is hidden with INVISIBLE rather than GONE, so the layout around it does
            // not shift; drawables come from the activity behind adapter.listener.
            circleView.setBackground(ContextCompat.getDrawable(adapter.listener.getActivity(), R.drawable.green_check_small));
            eventBodyLayout.setBackground(ContextCompat.getDrawable(adapter.listener.getActivity(), R.drawable.timeline_event_background_green));
            adapter.circleViews.add(circleView);
            adapter.backgroundViews.add(eventBodyLayout);
            adapter.imageViews.add(imageView);
            eventBodyLayout.setContentDescription(adapter.listener.getActivity().getString(R.string.cd_event_cell_selected));
        } else {
            imageView.setVisibility(View.VISIBLE);
            // Identity check: only the outgoing SMS circle gets its own unselected background, the
            // other two circles share the contact-circle one.
            if (circleView == outgoingSmsCircle) {
                circleView.setBackground(ContextCompat.getDrawable(adapter.listener.getActivity(), R.drawable.event_outgoing_sms));
            } else {
                circleView.setBackground(ContextCompat.getDrawable(adapter.listener.getActivity(), R.drawable.event_contact_circle));
            }
            eventBodyLayout.setBackground(ContextCompat.getDrawable(adapter.listener.getActivity(), R.drawable.timeline_event_background));
            // Each remove drops the first matching entry, if any.
            adapter.circleViews.remove(circleView);
            adapter.backgroundViews.remove(eventBodyLayout);
            adapter.imageViews.remove(imageView);
            eventBodyLayout.setContentDescription(adapter.listener.getActivity().getString(R.string.cd_event_cell_not_selected));
        }
    }

    /**
     * Formats the value with PhoneUtils.formatDuration; rows without a duration view ignore it.
     */
    public void setCallDuration(int duration) {
        if (callDurationText != null) {
            callDurationText.setText(PhoneUtils.formatDuration(duration));
        }
    }

    public void setEvent(TimelineEvent event) {
        this.event = event;
    }

    public void setAudioDuration(int duration) {
        if (audioPlayer != null) {
            audioPlayer.setDuration(duration);
        }
    }

    /**
     * Sets the text and turns web addresses, emails, phone numbers and map addresses in it into
     * links.
     */
    public void setMessageBody(String body) {
        if (this.messageBodyText != null) {
            this.messageBodyText.setText(body);
            Linkify.addLinks(this.messageBodyText, Linkify.ALL);

            // Once it has links or listeners the text view takes its own touches, so click and
            // long click are forwarded to the row to keep selection working when the body is
            // tapped.
            this.messageBodyText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override public boolean onLongClick(View v) {
                    itemView.performLongClick();
                    return true;
                }
            });

            this.messageBodyText.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    itemView.performClick();
                }
            });
        }
    }
}
