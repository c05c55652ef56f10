/*
 * Turns taps and long presses on a media event row into either opening the attachment or toggling
 * the row's selection in the shared TimelineController state. Outside selection mode a tap opens
 * the attachment and a long press selects; inside it, both flip the row through
 * EventViewHolder.setSelected.
 */
package com.landeto.gdm.telephony.ui.timeline;

import android.view.View;

import app.account.TimelineEvent;
import app.timeline.TimelineController;
import com.landeto.gdm.telephony.core.DownloadableMedia;

import java.util.ArrayList;
import java.util.List;

public class EventClickListener implements View.OnClickListener, View.OnLongClickListener {

    private final EventViewHolder holder;
    private final DownloadableMedia conversation;
    private final TimelineAdapter adapter;
    /**
     * Captured once from the holder's event at construction, so setEvent must already have run on
     * the holder.
     */
    private final String number;

    public EventClickListener(DownloadableMedia conversation, EventViewHolder holder, TimelineAdapter adapter) {
        this.conversation = conversation;
        this.holder = holder;
        this.adapter = adapter;
        this.number = holder.getNumber();
    }

    @Override
    public void onClick(View view) {

        if (!TimelineController.getInstance().isThreadsSyncActive()) {
            adapter.openAttachment(conversation);
        } else {
            // Selection mode with nothing selected: the tap does nothing.
            if (TimelineController.getInstance().getListeners().isEmpty()) return;

            if (TimelineController.getInstance().getListeners().contains(holder.event)) {
                holder.setSelected(false);
            } else {
                holder.setSelected(true);
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (!TimelineController.getInstance().isThreadsSyncActive()) {
            holder.setSelected(true);
        } else {
            if (TimelineController.getInstance().getListeners().isEmpty()) return true;

            // Loops over a copy and matches by id, not by the contains check onClick uses.
            List<TimelineEvent> listeners = new ArrayList<TimelineEvent>(TimelineController.getInstance().getListeners());

            for (TimelineEvent listener : listeners) {
                if (listener.getId().equals(number)) { holder.setSelected(false); return true; }
            }
            holder.setSelected(true);
        }

        return true;
    }
}
