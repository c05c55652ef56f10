/*
 * Holds an HTTP status code, body text and header map exactly as given to its one constructor.
 */
package networking.request;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents an HTTP response and body string.
 */
public class HttpResponse {

    private int statusCode = -1;
    private String body = "";
    private Map<String, String> headers = new HashMap();


    public HttpResponse(final int statusCode, final String body, final Map<String, String> headers) {
        this.statusCode = statusCode;
        this.body = body;
        this.headers = headers;
    }

    public String getBody() {
        return body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Null, empty and whitespace-only bodies all count as empty, so a body of only spaces and a
     * newline is empty.
     */
    public boolean isBodyEmpty() {
        return body == null || body.trim().length() == 0;
    }
}
