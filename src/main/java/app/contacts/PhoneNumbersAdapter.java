/*
 * Lists a contact's phone entries. Each number is formatted by PhoneUtils and shown with its type
 * label, and the call and text buttons appear only for numbers that PhoneUtils accepts. Taps on
 * the call button, the text button or the row pass the Phone at that position to the detail
 * fragment's callPhone, textPhone or openPhone. The list is held by reference, so later changes to
 * it show only after the caller notifies the adapter.
 */
package app.contacts;

import android.content.Context;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.ui.contacts.CustomContactCardDetailFragment;

import java.util.List;

import app.account.Phone;
import app.contacts2.PhoneUtils;

public class PhoneNumbersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private CustomContactCardDetailFragment fragment;

    private List<Phone> phones;

    private Context context;

    public PhoneNumbersAdapter(Context context, List<Phone> phones, CustomContactCardDetailFragment fragmentDetailFragment) {
        this.context = context;
        this.phones = phones;
        this.fragment = fragmentDetailFragment;
    }

    @Override
    public int getItemCount() {
        return this.phones.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PhoneViewHolder itemHolder = (PhoneViewHolder)holder;

        if (holder == null) {
            return;
        }

        Phone phone = this.phones.get(position);

        itemHolder.numberText.setText(PhoneUtils.formatUsNumber(phone.getPhoneNumber()));
        // getTypeLabelResource maps the numeric type code to a platform string resource. For
        // TYPE_CUSTOM the label is replaced by an empty string below.
        String phoneType = context.getString(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(phone.getTypeCode()));

        itemHolder.typeText.setText(phone.getTypeCode()==ContactsContract.CommonDataKinds.BaseTypes.TYPE_CUSTOM? "" : phoneType);

        // Calling needs a US number, while texting also allows short codes, so a short-code row
        // shows only the text button.
        itemHolder.callButton.setVisibility(PhoneUtils.isUsNumber(phone.getPhoneNumber()) ? View.VISIBLE : View.GONE);
        itemHolder.textButton.setVisibility((PhoneUtils.isUsNumber(phone.getPhoneNumber()) || PhoneUtils.isShortCode(phone.getPhoneNumber())) ? View.VISIBLE : View.GONE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_phone, parent, false);

        return new PhoneViewHolder(itemView);
    }

    private void onCallClicked(int position) {
        // The bounds check also rejects -1, which getAdapterPosition returns during layout
        // changes. Without a fragment, the call tap does nothing.
        if (position >= 0 && position < this.phones.size()) {
            if(fragment != null) {
                fragment.callPhone(this.phones.get(position));
            }
        }

    }

    private void onTextClicked(int position) {
        if (position >= 0 && position < this.phones.size()) {
            fragment.textPhone(this.phones.get(position));
        }
    }

    private void onRowClicked(int adapterPosition) {
        if (adapterPosition >= 0 && adapterPosition < this.phones.size()) {
            fragment.openPhone(this.phones.get(adapterPosition));
        }
    }

    /**
     * Each listener reads getAdapterPosition at click time, so it follows rebinds instead of
     * keeping the position from creation.
     */
    class PhoneViewHolder extends RecyclerView.ViewHolder {

        private TextView numberText;
        private TextView typeText;
        private ImageView callButton;
        private ImageView textButton;

        PhoneViewHolder(View itemView) {
            super(itemView);

            numberText = (TextView)itemView.findViewById(R.id.itemPhone_numberText);
            typeText = (TextView)itemView.findViewById(R.id.itemPhone_typeText);

            callButton = (ImageView)itemView.findViewById(R.id.itemPhone_call_button);
            textButton = (ImageView)itemView.findViewById(R.id.itemPhone_text_button);

            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCallClicked(getAdapterPosition());
                }
            });
            textButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTextClicked(getAdapterPosition());
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRowClicked(getAdapterPosition());
                }
            });
        }
    }
}
