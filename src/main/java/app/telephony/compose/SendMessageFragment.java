package app.telephony.compose;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.MessageSender;
import com.landeto.gdm.telephony.ui.ContentHostBase;

import app.timeline.TimelineController2;
import compose.ui.ContactSource;
import ezvcard.VCard;

/**
 * The send pane under a conversation: a text field, an attached photo or contact card and a send
 * button. Sends to the host's thread (its title) at the set endpoint.
 */
public class SendMessageFragment extends Fragment implements MessageComposeView {

    protected ContentHostBase host;
    protected String endpoint;
    protected EditText messageField;
    protected View sendButton;
    protected String messageText;
    protected boolean photoAttached;
    protected Uri photoUri;
    protected boolean contactCardAttached;
    protected VCard contactCard;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_send_message, container, false);
        messageField = (EditText) view.findViewById(R.id.send_text_field);
        sendButton = view.findViewById(R.id.send_message_button);
        sendButton.setOnClickListener(v -> sendMessage());
        // The photo button asks for storage access or opens the picker; the host gets the photo back.
        view.findViewById(R.id.send_attach_photo_button).setOnClickListener(v -> MessageSender.getInstance().requestImagePermissions(this, getActivity()));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        host = (ContentHostBase) getActivity();
        // A shared image or vCard of the host is attached to the message.
        if (host instanceof ContactSource) {
            ContactSource source = (ContactSource) host;
            if (source.getContactUri() != null) {
                attachPhoto(source.getContactUri());
            }
            if (source.getVCard() != null) {
                contactCard = source.getVCard();
                contactCardAttached = true;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshSendState();
    }

    /**
     * Sends the text, or the photo or contact card with it, to the host's thread; an empty
     * message only moves the focus to the text field.
     */
    public void sendMessage() {
        messageText = messageField.getText().toString();
        if (host == null || host.title == null || endpoint == null) {
            return;
        }
        if (messageText.isEmpty() && !photoAttached && !contactCardAttached) {
            messageField.requestFocus();
            return;
        }
        if (photoAttached) {
            TimelineController2.getInstance().sendMms(host.title, endpoint, messageText, photoUri, getSendCallback());
        } else if (contactCardAttached) {
            Uri vcardUri = com.landeto.gdm.telephony.core.FileStorage.getInstance().writeContactCard(contactCard);
            TimelineController2.getInstance().sendMms(host.title, endpoint, messageText, vcardUri, getSendCallback());
        } else {
            TimelineController2.getInstance().sendSms(host.title, endpoint, messageText);
        }
        messageField.setText("");
        photoAttached = false;
        photoUri = null;
        contactCardAttached = false;
        contactCard = null;
        refreshSendState();
    }

    /**
     * The image loader that prepares an attached photo for sending.
     */
    protected RequestManager getSendCallback() {
        return Glide.with(this);
    }

    public boolean isMessagingDone() {
        return false;
    }

    public void setSuggestedText(String text) {
        messageField.setText(text);
        messageField.setSelection(messageField.getText().length());
        refreshSendState();
    }

    @Override
    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    @Override
    public void refreshSendState() {
        if (sendButton != null) {
            sendButton.setEnabled(endpoint != null || host instanceof ContactSource);
        }
    }

    @Override
    public String getMessageText() {
        return messageField != null ? messageField.getText().toString() : messageText;
    }

    @Override
    public void attachPhoto(Uri photoUri) {
        this.photoUri = photoUri;
        photoAttached = photoUri != null;
        refreshSendState();
    }

    @Override
    public boolean hasTextFocus() {
        return messageField != null && messageField.hasFocus();
    }

    @Override
    public void clearTextFocus() {
        if (messageField != null) {
            messageField.clearFocus();
        }
    }
}
