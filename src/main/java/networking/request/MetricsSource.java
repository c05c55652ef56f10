package networking.request;

/**
 * Network relevant data about the state of the networking subsystem.
 */
public interface MetricsSource {

    /**
     * Read-only figures about the networking subsystem; their meaning is set by each
     * implementation.
     */
    int getCount();

    float getRatio();

    int getLimit();
}
