/*
 * Downloads one media item of a timeline event with a GET and writes the response into the
 * caller's OutputStream. The system slot of the URL is not a constructor argument. It is read from
 * SelectedAccountManager each time getURL runs, so it follows whichever number is selected at that
 * moment.
 */
package app.request;

import com.landeto.gdm.telephony.TelephonyApp;
import com.landeto.gdm.telephony.core.SelectedAccountManager;
import networking.request.BodyRequest;
import networking.request.HttpMethod;

import java.io.OutputStream;

public class MultimediaDownloadRequest extends TelephonyRequest implements BodyRequest {
    private OutputStream outputStream;
    /**
     * The only public field. threadId and eventId stay private.
     */
    public final String mediaId;
    private final String threadId;
    private final String eventId;

    public MultimediaDownloadRequest(String threadId, String eventId, String mediaId, OutputStream outputStream) {
        this.mediaId = mediaId;
        this.threadId = threadId;
        this.eventId = eventId;
        this.outputStream = outputStream;
    }

    @Override
    public OutputStream getOutputStream() {
        return outputStream;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getURL() {
        // The selected phone number fills the systems/%s slot, followed by threadId, eventId and
        // mediaId in that order.
        return String.format("%s/systems/%s/timeline/threads/%s/events/%s/multimedia/%s", TelephonyApp.getBaseApi(),
                SelectedAccountManager.getInstance().getSelectedPhoneNumber(), threadId, eventId, mediaId);
    }

}
