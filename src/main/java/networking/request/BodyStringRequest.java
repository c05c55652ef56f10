package networking.request;

/**
 * A request whose whole body is the given string.
 */
public interface BodyStringRequest extends HttpRequest {

    String getBody();
}
