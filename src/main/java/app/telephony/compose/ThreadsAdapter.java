/*
 * Fills a RecyclerView with message threads. setThreads replaces the held list and redraws every
 * row, and onBindViewHolder fills a row from its thread. A tap starts the detail activity through
 * the hosting fragment and then calls the listener, so the fragment must be attached while rows
 * are tapped.
 */
package app.telephony.compose;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.ContactsHelper;
import com.landeto.gdm.telephony.ui.timeline.TimelineDetailActivity;

import java.util.ArrayList;
import java.util.List;

import app.account.MessageThread;

/**
 * The threads list: one row per thread with its contact or number, last text and unread count.
 * A tapped row opens the thread's detail screen.
 */
public class ThreadsAdapter extends RecyclerView.Adapter<ThreadsAdapter.ThreadViewHolder> {

    /**
     * Called after a row's detail activity has been started, so the host can react to the thread
     * being opened.
     */
    public interface ThreadsAdapterListener {
        void openContentHost();
    }

    private final Fragment fragment;
    private final ThreadsAdapterListener listener;
    /**
     * The adapter's own copy of the rows, changed only by setThreads; later changes to the
     * caller's list show nowhere until setThreads runs again.
     */
    private final List<MessageThread> threads = new ArrayList<>();

    public ThreadsAdapter(Fragment fragment, ThreadsAdapterListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    /**
     * Clears before adding, so the rows are exactly the given list with no leftovers, then redraws
     * all rows.
     */
    public void setThreads(List<MessageThread> threads) {
        this.threads.clear();
        this.threads.addAll(threads);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ThreadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_thread, parent, false);
        return new ThreadViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ThreadViewHolder holder, int position) {
        final MessageThread thread = threads.get(position);
        ContactsHelper.ContactMatch match = ContactsHelper.getInstance().getNameFromNumber(thread.getEndpoint());
        // Shows the contact's name when the number matches a contact with a name; otherwise, with
        // no match or a null name, shows the raw endpoint.
        holder.name.setText(match != null && match.name != null ? match.name : thread.getEndpoint());
        holder.text.setText(thread.getText());
        int unread = thread.getUnreadEventCount();
        // A count of 0 hides the badge; the text is still set, so a recycled row never keeps an
        // older count.
        holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        holder.unread.setText(String.valueOf(unread));
        // Set again on every bind and captures this position's thread, so a recycled holder opens
        // the thread it now shows.
        holder.itemView.setOnClickListener(v -> openThread(thread));
    }

    private void openThread(MessageThread thread) {
        // requireContext throws if the fragment is detached, so a late tap fails here before
        // anything starts.
        Intent intent = new Intent(fragment.requireContext(), TimelineDetailActivity.class);
        intent.putExtra("EXTRA_THREAD_ID", thread.getThreadId());
        intent.putExtra("EXTRA_ENDPOINT", thread.getEndpoint());
        fragment.startActivity(intent);
        listener.openContentHost();
    }

    @Override
    public int getItemCount() {
        return threads.size();
    }

    /**
     * Finds its three views once, so binding reuses them instead of searching the row again.
     */
    static class ThreadViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView text;
        final TextView unread;

        ThreadViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.thread_item_name);
            text = itemView.findViewById(R.id.thread_item_text);
            unread = itemView.findViewById(R.id.thread_item_unread);
        }
    }
}
