package networking.request;

/**
 * The HTTP methods a request can name.
 */
public enum HttpMethod {
    GET,
    POST,
    PUT,
    DELETE,
    PATCH
}
