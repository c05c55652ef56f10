package executor;

import java.io.IOException;
import java.io.OutputStream;

import networking.request.BodyRequest;
import networking.request.HttpRequest;

/**
 * Writes the bytes of a response into the output stream of the BodyRequest that asked for them
 * (downloads keep the file there; uploads keep the server's answer).
 */
public class RequestBodyParser {

    public void parse(HttpRequest request, byte[] data) throws IOException {
        OutputStream out = ((BodyRequest) request).getOutputStream();
        if (out != null && data != null) {
            out.write(data);
            out.flush();
        }
    }
}
