package com.landeto.gdm.telephony.ui.timeline;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.account.MessageThread;
import app.contacts2.PhoneUtils;
import app.timeline.TimelineController;
import app.util2.StringUtils;
import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.ContactsHelper;
import com.landeto.gdm.telephony.core.IconProvider;

/**
 * Shared row holder that shows the contact circle as a photo, letter or icon, and resolves the
 * display name. Views missing from a given layout stay null.
 */
public class BaseEventViewHolder extends RecyclerView.ViewHolder {
    // The contact circle for displaying latter, icon or an image
    private LinearLayout contactCircle;
    //The  text box for displaying latter of contact
    private TextView contactLetterText;

    //The item layout for the thread
    private RelativeLayout threadItemLayout;

    //The default contact image
    public ImageView noContactImage;
    public ImageView noContactImageOutgoing;

    //The name of the contact
    public String displayName;

    //Loads the contact photo
    com.bumptech.glide.RequestManager glideManager;

    //The target of the photo load currently bound to this row
    private com.bumptech.glide.request.target.SimpleTarget<Drawable> photoTarget;

    //The context in the viewholder
    protected Context context;

    public BaseEventViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;

        contactCircle = (LinearLayout) itemView.findViewById(R.id.timeline_contact_circle);
        noContactImage = (ImageView) itemView.findViewById(R.id.timeline_no_contact_image);
        noContactImageOutgoing = (ImageView) itemView.findViewById(R.id.timeline_no_contact_image_outgoing);
        contactLetterText = (TextView) itemView.findViewById(R.id.timeline_contact_letter);
        threadItemLayout = (RelativeLayout) itemView.findViewById(R.id.item_thread);
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Hides both the photo and the letter so only the check background shows. applyDefaultStyle
     * does not restore their visibility; the showContact methods do that.
     */
    protected void applyGreenStyle() {
        setThreadBackground(IconProvider.getInstance().getDrawable(context, R.drawable.thread_tile_green));
        contactCircle.setBackground(IconProvider.getInstance().getDrawable(context, R.drawable.green_check));
        noContactImage.setVisibility(View.GONE);
        contactLetterText.setVisibility(View.GONE);
    }

    protected void applyDefaultStyle() {
        setThreadBackground(IconProvider.getInstance().getDrawable(context, R.drawable.thread_tile));
        contactCircle.setBackground(IconProvider.getInstance().getDrawable(context, R.drawable.thread_contact_circle));
    }

    protected void showContactImage(Drawable photo) {
        contactLetterText.setVisibility(View.GONE);
        noContactImage.setVisibility(View.VISIBLE);
        noContactImage.setImageDrawable(photo);
        noContactImage.setContentDescription(context.getString(R.string.content_desc_contact_card_icon));
    }

    /**
     * When no letter is found, whatever image or letter is currently shown stays as it is.
     */
    protected void showContactLetter(String contactName) {
        String letter = ContactsHelper.getInstance().getLetterForContact(contactName);

        if (letter == null) return;

        noContactImage.setVisibility(View.GONE);
        contactLetterText.setVisibility(View.VISIBLE);
        contactLetterText.setText(letter);
    }

    public void bind(MessageThread thread, String endpoint) {
        bindDisplayName(endpoint);
        bindContactPhoto(thread, endpoint);
    }

    public void setThreadBackground(Drawable drawable) {
        if (threadItemLayout != null)
            threadItemLayout.setBackground(drawable);
    }

    protected void bindContactPhoto(MessageThread thread, String endpoint) {
        // Layouts without the image view or the letter view return here with their styling
        // unchanged.
        if (noContactImage == null || contactLetterText == null) return;

        // Cancel any photo load still pending from the previous binding of this row.
        if (glideManager != null && photoTarget != null) {
            glideManager.clear(photoTarget);
            photoTarget = null;
            // The cleared photo's bitmap goes back to Glide's pool, so the view must not keep it.
            noContactImage.setImageDrawable(null);
        }

        // A selected thread only gets the green style; no contact lookup or photo load runs.
        if (TimelineController.getInstance().getThreads().contains(thread)) {
            //this makes the viewHolder green when the thread is selected
            applyGreenStyle();
        } else {

            applyDefaultStyle();
            final ContactsHelper.ContactMatch match = ContactsHelper.getInstance().getNameFromNumber(endpoint);

            // The callbacks pick the result. A failure falls back to the letter from match.name,
            // and a success shows the loaded photo.
            if (match != null && match.hasPhoto) {
                if (glideManager == null) {
                    glideManager = com.bumptech.glide.Glide.with(context);
                }

                photoTarget = glideManager
                        .load(ContactsHelper.getInstance().getDisplayPhotoUriFromPhoneNumber(endpoint))
                        .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).skipMemoryCache(true))
                        .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                        .into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                showContactLetter(match.name);
                            }

                            @Override
                            public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> glideAnimation) {
                                showContactImage(resource);
                            }
                        });
            } else {
                // A number with no contact, or a contact without a photo, gets the unknown-contact
                // icon.
                showContactImage(IconProvider.getInstance().getDrawable(context, R.drawable.thread_unknown_contact));
            }
        }

    }


    protected void bindDisplayName(String endpoint) {
        // The restricted label itself is kept unchanged and skips the number lookups.
        if (endpoint != null && endpoint.equals(context.getString(R.string.timeline_event_restricted_endpoint))) {
            this.displayName = endpoint;
            return;
        }

        // For phone numbers and short codes, use getNameFromNumber to check if there's an attached contact.
        if (PhoneUtils.isUsNumber(endpoint) || PhoneUtils.isShortCode(endpoint)) {
            ContactsHelper.ContactMatch match = ContactsHelper.getInstance().getNameFromNumber(endpoint);

            if (match != null) {
                // There's a contact with this phone number, so use the contact's name.
                this.displayName = match.name;
            } else {
                // There's no contact, so use the local phone number.
                this.displayName = PhoneUtils.formatLocalNumber(endpoint);
            }
        } else if (StringUtils.isNullOrEmpty(endpoint)) {
            this.displayName = context.getString(R.string.timeline_event_restricted_endpoint);
        } else {
            this.displayName = endpoint;
        }
    }

}
