/*
 * GETs a greeting's WAV media and writes the response into the OutputStream the caller supplies
 * through BodyRequest. This class does not open or close that stream; it only hands it out.
 */
package app.request;

import com.landeto.gdm.telephony.TelephonyApp;
import networking.request.BodyRequest;
import networking.request.HttpMethod;

import java.io.OutputStream;

public class GreetingDownloadRequest extends TelephonyRequest implements BodyRequest {

    private OutputStream outputStream;
    private String greetingId;

    public GreetingDownloadRequest(String greetingId, OutputStream outputStream) {
        this.greetingId = greetingId;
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
        // greetingId fills the systems/%s slot of the path. GreetingUploadRequest posts to the
        // same path using a system id.
        return String.format(TelephonyApp.getBaseApi() + "/systems/%s/greeting/media/wav", greetingId);
    }

    /**
     * Replaces the inherited JSON content type. This GET carries no params.
     */
    @Override
    public String getContentType() {
        return "application/x-www-form-urlencoded";
    }


}
