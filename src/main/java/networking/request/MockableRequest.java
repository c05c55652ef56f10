package networking.request;

/**
 * A request whose response can be served from a named mock data file.
 */
public interface MockableRequest extends HttpRequest {
    /**
     * Mock response support lets you specify a mock data file name.
     * @return the name of the file which contains the mock response.
     */
    String getMockDataFilename();

}
