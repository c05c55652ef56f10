/*
 * Fills the header of the contact card with the photo, name and organization of the hosting
 * CustomContactCardActivity's contact. Views are found in onCreateView and filled in onResume,
 * which runs after the activity's own onResume has refreshed its contact. With no contact, the
 * default head image and the formatted thread phone are shown. Photos load through Glide, either
 * from the contacts provider or from vCard bytes, circle-cropped, and fall back to the default
 * head on failure.
 */
package com.landeto.gdm.telephony.ui.contacts;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.ContactsHelper;
import com.landeto.gdm.telephony.ui.BaseFragment;
import com.landeto.gdm.uxcore.GdmUXCoreFontTextView;

import ezvcard.VCard;

import app.account.ContactBook;
import app.contacts2.PhoneUtils;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import app.ui.theme.AppFont;

/**
 * Fragment showing the photo, name and organization of the contact of a {@link CustomContactCardActivity}.
 */
public class CustomContactCardPhotoFragment extends BaseFragment {

    private ImageView avatar;
    private GdmUXCoreFontTextView letter;
    View rootView;
    CustomContactCardActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a CustomContactCardActivity; the cast fails for any other activity.
        this.activity = (CustomContactCardActivity) getActivity();
        rootView = inflater.inflate(R.layout.fragment_contact_card_photo, container, false);
        avatar = (ImageView) rootView.findViewById(R.id.contact_card_contact_image);
        letter = (GdmUXCoreFontTextView) rootView.findViewById(R.id.contact_letter);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activity.getContact() == null) {
            Drawable defaultPhoto = ContextCompat.getDrawable(
                getActivity(), R.drawable.default_head);
            showPhoto(defaultPhoto);
            setName(PhoneUtils.formatUsNumber(activity.getThreadPhone()));
        } else {
            bindContact(activity.getContact());
        }
    }

    /**
     * The name view gets contact.getId(), while getName() is the value loadPhoto and
     * getOrganizationFromId use as the contact id.
     */
    private void bindContact(ContactBook contact) {
        setName(contact.getId());
        loadPhoto(contact.getName(), contact.getId(), contact.getVCard());
        String organization = ContactsHelper.getInstance().getOrganizationFromId(contact.getName());
        // The organization view keeps its layout visibility unless a non-empty organization is
        // found.
        if (organization != null && !organization.isEmpty()) {
            GdmUXCoreFontTextView organizationTextView = (GdmUXCoreFontTextView) rootView.findViewById(R.id.contact_organization);
            organizationTextView.setVisibility(View.VISIBLE);
            organizationTextView.setText(organization);
        }
    }

    /**
     * Glide target that shows the loaded drawable, or the default head when loading fails.
     */
    private SimpleTarget<Drawable> createPhotoTarget(final String contactName) {
        return new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
                showPhoto(resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                showDefaultPhoto();
            }
        };
    }

    private void setName(String name) {
        GdmUXCoreFontTextView nameView = (GdmUXCoreFontTextView) rootView.findViewById(R.id.contact_name);
        nameView.setText(name);
        nameView.setFont(AppFont.ROBOTO_MEDIUM);
    }

    /**
     * The avatar and the letter view share one place, so showing one hides the other.
     */
    private void showPhoto(Drawable photo) {
        avatar.setVisibility(View.VISIBLE);
        letter.setVisibility(View.GONE);
        avatar.setImageDrawable(photo);
    }

    private void loadPhoto(final String contactId, String contactName, VCard vCard) {
        GdmUXCoreFontTextView contactLetter = (GdmUXCoreFontTextView) rootView.findViewById(R.id.contact_letter);
        contactLetter.setFont(AppFont.ROBOTO_MEDIUM);

        // Only the first photo of the vCard is used, and only its raw bytes.
        byte[] photo = null;
        if (vCard != null && vCard.getPhotos() != null && vCard.getPhotos().size() > 0) {
            photo = vCard.getPhotos().get(0).getData();
        }

        // A non-empty id takes priority over vCard bytes and must be numeric, since Long.parseLong
        // throws otherwise; e.g. "42" gives 42 and that contact's display-photo URI.
        if (((contactId != null) && (!contactId.isEmpty())) || (photo != null)) {
            RequestBuilder<Drawable> requestBuilder;
            if ((contactId != null) && (!contactId.isEmpty())) {
                Uri displayPhotoUri = ContactsHelper.getInstance().getDisplayPhotoUriFromContactId(Long.parseLong(contactId));
                requestBuilder = getRequestManager().load(displayPhotoUri);
            } else {
                requestBuilder = getRequestManager().load(photo);
            }

            // Both the disk cache and the memory cache are skipped, so each load reads the source
            // again.
            RequestOptions loadingOptions = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true);
            RequestOptions cachingOptions = RequestOptions.circleCropTransform();

            requestBuilder.apply(loadingOptions)
                    .apply(cachingOptions)
                    .into(createPhotoTarget(contactName));
        } else {
            // Neither an id nor photo bytes: the default head is shown without starting a load.
            showDefaultPhoto();
        }
    }

    private void showDefaultPhoto() {
        Drawable defaultPhoto = ContextCompat.getDrawable(getActivity(), R.drawable.default_head);
        showPhoto(defaultPhoto);
    }
}
