package networking.request;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A contract for HttpRequests that will
 * stream their body content.
 */
public interface StreamingRequest extends BodyRequest {

    /**
     * write the body to the outputstream.
     * @param out the stream to write to.
     */
    void writeBody(OutputStream out) throws IOException;

    /**
     * @return the length of the body content
     */
    int getContentLength();
}
