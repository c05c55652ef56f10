/*
 * Shows the rows of a contacts Cursor in a RecyclerView, one name per row, with the first letter
 * shown only where the initial differs from the row before. The fragment hands cursors in through
 * setCursor, replaceCursor or swapCursor. swapCursor is the one place that changes the current
 * cursor and refreshes the list, while the other two decide whether the displaced cursor is closed
 * or held back as pendingCursor. A row tap reads that row's id, name and phone flag, builds a
 * ContactBook and passes it to the fragment's openContact.
 */
package app.contacts;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.ContactsHelper;

import app.account.ContactBook;

import java.util.Locale;

public class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the ContactBook built on a row tap, through openContact.
     */
    private ContactsFragment listener;

    private Context context;

    private Cursor cursor;

    private DataSetObserver observer;

    /**
     * Column of the contact _ID in the current cursor, read by getItemId; set to -1 whenever the
     * cursor is cleared.
     */
    private int idColumnIndex;

    /**
     * Cursor displaced by the first setCursor call, kept open so releasePendingCursor can put it
     * back later; null while nothing is held.
     */
    private Cursor pendingCursor;

    public ContactsAdapter(Context context, ContactsFragment listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ContactViewHolder contactHolder = (ContactViewHolder)holder;

        // A position the cursor cannot reach leaves the holder showing whatever it was bound to
        // before.
        if (holder == null || cursor == null || !cursor.moveToPosition(position)) {
            return;
        }

        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        String prevName = "";

        // The name must be read before this step, because moveToPrevious moves the cursor back one
        // row. At position 0 it moves before the first row and returns false, so prevName stays
        // empty and the letter is shown.
        if(cursor.moveToPrevious()){
            prevName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        }

        // Example: "adam" after "Aaron" shares "a" once lowercased, so the letter cell is blanked;
        // "Ben" after "adam" shows "B".
        if (isSameInitial(prevName, name)) {
            contactHolder.letterText.setText("");
        } else {
                String letter = name.length() > 0 ? name.substring(0, 1).toUpperCase(Locale.getDefault()) : "";
                contactHolder.letterText.setText(letter);
        }

        contactHolder.nameText.setText(name);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact, parent, false);
        return new ContactViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public long getItemId(int position) {
        // Positions the cursor cannot reach report id 0.
        if (cursor == null || !cursor.moveToPosition(position)) {
            return 0;
        }

        return cursor.getLong(idColumnIndex);
    }

    private void onItemClick(int position) {
        if (cursor == null || !cursor.moveToPosition(position)) {
            return;
        }
        // Column 0 is the first projection column, which holds the contact id in both queries the
        // fragment builds.
        String id = cursor.getString(0);
        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

        ContactBook contact;
        // Only an explicit "0" in HAS_PHONE_NUMBER skips the phone lookup. Any other value, null
        // included, fetches this id's phones from ContactsHelper.
        if ("0".equals(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER)))) {
            contact = new ContactBook(id, name);
        } else {
            contact = new ContactBook(id, name, ContactsHelper.getInstance().getPhonesById(id));
        }

        listener.openContact(contact);
    }

    /**
     * Compares first characters case-insensitively in the default locale. Returns false when
     * either name is empty, so an empty previous name always gets a letter.
     */
    private boolean isSameInitial(String prevName, String name) {
        Locale currentLocale = Locale.getDefault();
        return name.length() > 0 && prevName.length() > 0 && prevName.substring(0, 1).toLowerCase(currentLocale).equals(name.substring(0, 1).toLowerCase(currentLocale));
    }

    /**
     * While no cursor is pending, the displaced cursor, if any, is kept open as pendingCursor.
     * Once one is held, later cursors replace and close the current one, so only the cursor from
     * before a run of searches survives it.
     */
    public void setCursor(Cursor cursor) {
        if (pendingCursor == null) {
            pendingCursor = swapCursor(cursor);
        }
        else {
            replaceCursor(cursor);
        }

    }

    /**
     * Swaps in newCursor and closes the cursor it displaced. Nothing is closed when newCursor is
     * already current, because swapCursor then returns null.
     */
    public void replaceCursor(final Cursor newCursor) {
        Cursor oldCursor = swapCursor(newCursor);
        if (oldCursor != null) {
            oldCursor.close();
        }
    }

    /**
     * Restores the held cursor, which closes the search cursor now current, then clears the field
     * so that a later setCursor can hold a new one.
     */
    public void releasePendingCursor() {
        if (pendingCursor != null) {
            replaceCursor(pendingCursor);
            pendingCursor = null;
        }
    }

    /**
     * Returns the displaced cursor without closing it, leaving that to the caller. Returns null
     * when newCursor is already current or when no cursor was set before.
     */
    public Cursor swapCursor(final Cursor newCursor) {

        if (newCursor == cursor) {
            return null;
        }

        final Cursor oldCursor = this.cursor;

        if (oldCursor != null && observer != null) {
            oldCursor.unregisterDataSetObserver(observer);
        }

        this.cursor = newCursor;
        if (newCursor != null) {
            if (observer != null) {
                newCursor.registerDataSetObserver(observer);
            }

            idColumnIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            // Rebinds every row, since the new cursor may differ in row count and order.
            notifyDataSetChanged();
        } else {
            idColumnIndex = -1;
            notifyDataSetChanged();
        }

        return oldCursor;
    }

    /**
     * Holds the letter and name views of one row.
     */
    private class ContactViewHolder extends RecyclerView.ViewHolder {

        private TextView letterText;
        private TextView nameText;

        public ContactViewHolder(View itemView) {
            super(itemView);

            letterText = (TextView)itemView.findViewById(R.id.itemContact_letter);
            nameText = (TextView)itemView.findViewById(R.id.itemContact_text);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so it follows rebinds. It can be
                    // -1 during layout changes, and onItemClick then returns early because
                    // moveToPosition(-1) fails.
                    onItemClick(getAdapterPosition());
                }
            });
        }
    }
}
