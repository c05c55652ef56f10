/*
 * Uploads a WAV file as a system's greeting with a POST. The body is streamed straight from the
 * file by StreamUtils.copy inside writeBody. getContentLength reports the file size before the
 * transfer. The ByteArrayOutputStream returned by getOutputStream is created empty for each
 * request, and this class never writes to it.
 */
package app.request;

import app.io.StreamUtils;

import com.landeto.gdm.telephony.TelephonyApp;
import networking.request.HttpMethod;
import networking.request.StreamingRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class GreetingUploadRequest extends TelephonyRequest implements StreamingRequest {

    private String systemId;

    private File file;

    private ByteArrayOutputStream buffer;

    public GreetingUploadRequest(String systemId, File file) {
        this.systemId = systemId;
        this.file = file;
        this.buffer = new ByteArrayOutputStream();
    }

    @Override
    public OutputStream getOutputStream() {
        return buffer;
    }

    @Override
    public void writeBody(OutputStream out) throws IOException {
        // The file is read only when writeBody runs, not at construction, so it must still exist
        // at that point.
        StreamUtils.copy(file, out);
    }

    @Override
    public int getContentLength() {
        // file.length() is a long, and the int cast keeps only its low 32 bits, so sizes of 2^31
        // bytes or more do not fit. A missing file reports 0.
        return (int) file.length();
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getURL() {
        return String.format(TelephonyApp.getBaseApi() + "/systems/%s/greeting/media/wav", systemId);
    }

    @Override
    public String getContentType() {
        return "audio/wav";
    }
}
