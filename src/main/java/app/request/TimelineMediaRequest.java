/*
 * Downloads the audio of a timeline event with a GET and writes the response into the caller's
 * OutputStream. It asks for WAV through an Accept header added on top of the inherited headers.
 * Unlike MultimediaDownloadRequest, it takes the system id as a constructor argument instead of
 * reading the selected account.
 */
package app.request;

import com.landeto.gdm.telephony.TelephonyApp;
import networking.request.BodyRequest;
import networking.request.HttpMethod;

import java.io.OutputStream;
import java.util.Map;

public class TimelineMediaRequest extends TelephonyRequest implements BodyRequest {

    private OutputStream outputStream;
    private String systemId;
    private String threadId;
    private String eventId;

    public TimelineMediaRequest(String systemId, String threadId, String eventId, OutputStream outputStream) {
        this.systemId = systemId;
        this.threadId = threadId;
        this.eventId = eventId;
        this.outputStream = outputStream;
    }

    @Override
    public OutputStream getOutputStream() {
        return outputStream;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        // Added after super.getHeaders, so it replaces any Accept value the parent set.
        headers.put("Accept", "audio/wav");

        return headers;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getURL() {
        return String.format(TelephonyApp.getBaseApi() + "/systems/%s/timeline/threads/%s/events/%s/media", systemId, threadId, eventId);
    }

    @Override
    public String getContentType() {
        // Replaces the inherited JSON content type. This GET sends no params.
        return "application/x-www-form-urlencoded";
    }
}
