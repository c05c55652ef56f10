package app.telephony.compose;

import android.net.Uri;

/**
 * The send pane as its host screens use it: the recipient, the typed text, an attached photo and
 * the text field's focus.
 */
public interface MessageComposeView {
    void setEndpoint(String endpoint);

    void refreshSendState();

    String getMessageText();

    void attachPhoto(Uri photoUri);

    boolean hasTextFocus();

    void clearTextFocus();
}
