/*
 * Uploads a media file for text messages with a POST. The file is streamed by StreamUtils.copy in
 * writeBody and named through a filename query parameter. The content length is the file size. The
 * ByteArrayOutputStream from getOutputStream starts empty and this class never writes to it. The
 * content type stays the JSON type inherited from TelephonyRequest.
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

public class MediaUploadRequest extends TelephonyRequest implements StreamingRequest {

    private String systemId;
    private String filename;

    private File file;

    private ByteArrayOutputStream buffer;

    public MediaUploadRequest(String systemId, String filename, File file) {
        this.systemId = systemId;
        this.filename = filename;
        this.file = file;
        this.buffer = new ByteArrayOutputStream();
    }

    @Override
    public OutputStream getOutputStream() {
        return buffer;
    }

    @Override
    public void writeBody(OutputStream out) throws IOException {
        // The file is read at send time, so it must still exist then.
        StreamUtils.copy(file, out);
    }

    @Override
    public int getContentLength() {
        // Same int cast as the greeting upload. Sizes of 2^31 bytes or more do not fit, and a
        // missing file gives 0.
        return (int) file.length();
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getURL() {
        // filename is inserted into the query string exactly as given. Characters such as a space
        // or '&' end up in the URL unchanged.
        return String.format(TelephonyApp.getBaseApi() + "/systems/%s/textMessages/uploadMedia?filename=%s", systemId, filename);
    }
}
