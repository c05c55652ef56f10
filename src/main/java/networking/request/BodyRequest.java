/*
 * An HttpRequest that also exposes an OutputStream for writing its body.
 */
package networking.request;

import java.io.OutputStream;

public interface BodyRequest extends HttpRequest {

    OutputStream getOutputStream();
}
