/*
 * Shows a list of phone-number strings in a RecyclerView, one row per entry, each with a remove
 * button. The adapter inflates item_blocked_number rows and builds each holder with the context
 * the adapter was given, and that context must implement UnblockListener. A tap on a row's button
 * passes that row's displayed number to the listener. The list is held by reference and read on
 * every bind and count.
 */
package com.landeto.gdm.telephony.ui.settings;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.landeto.gdm.smartline.R;
import app.contacts2.PhoneUtils;

import java.util.List;

public class BlockedNumbersAdapter extends RecyclerView.Adapter<BlockedNumbersAdapter.BlockedNumberViewHolder> {

    /**
     * Not copied, so later changes to the caller's list show up on the next bind or count.
     */
    private List<String> items;

    private final Context context;

    public BlockedNumbersAdapter(Context context, List<String> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(BlockedNumberViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public BlockedNumberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_blocked_number, parent, false);
        // The adapter's own context is handed on, not the parent's, because the holder casts it to
        // UnblockListener.
        return new BlockedNumberViewHolder(context, view);
    }

    /**
     * Only swaps the reference. Rows redraw once one of the adapter's notify methods is called.
     */
    public void setItems(List<String> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class BlockedNumberViewHolder extends RecyclerView.ViewHolder {

        TextView numberView;
        ImageButton removeButton;

        private UnblockListener listener;

        public BlockedNumberViewHolder(Context context, View view) {
            super(view);

            // If the context lacks the listener interface, this fails when the first row is
            // created, not when the adapter is constructed.
            try {
                listener = (UnblockListener) context;
            }
            catch (ClassCastException e) {
                throw new ClassCastException(context.toString()
                        + " must implement BlockedNumbersListUnblockListener");
            }


            numberView = (TextView) view.findViewById(R.id.itemBlockedNumber_number);
            removeButton = (ImageButton) view.findViewById(R.id.itemBlockedNumber_remove);

            Drawable removeIcon = removeButton.getDrawable();
            int removeIconColor = ContextCompat.getColor(context, R.color.uxcore_gray_medium);
            removeIcon.setColorFilter(removeIconColor, PorterDuff.Mode.SRC_IN);

            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the shown text, which is the formatted form set in bind, rather than
                    // the raw string that bind received.
                    listener.onUnblockClicked(numberView.getText().toString());
                }
            });
        }

        public void bind(String number) {
            numberView.setText(PhoneUtils.formatUsNumber(number));
            // The unformatted number serves as the button's accessibility label.
            removeButton.setContentDescription(number);
        }
    }

    public interface UnblockListener {
        void onUnblockClicked(String phoneNumber);
    }
}
