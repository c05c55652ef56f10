package networking.request;

import java.util.Map;

/**
 * A contract for passing a request into a queue.  When this request
 * is picked up by the processor, it needs the fields identified
 * by this interface.
 */
public interface HttpRequest {

    /**
     * the url of the endpoint
     * @return the url
     */
    String getURL();

    /**
     * the HTTP method we want to use when
     * constructing the request
     * @return the http method in use
     */
    HttpMethod getRequestMethod();

    /**
     * Custom http headers supplied with the request.
     * @return key value map for the headers.
     */
    Map<String, String> getHeaders();

    /**
     * a map of any required parameters
     * supplied with the url.
     * @return the map
     */
    Map<String, Object> getParams();


    /**
     * a string describing the content type of any
     * raw body content (i.e. image or json).
     * @return the content type label
     */
    String getContentType();
}
