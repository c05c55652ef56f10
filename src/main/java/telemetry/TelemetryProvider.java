/*
 * Lists telemetry providers; each id string matches its constant name and is joined into
 * Telemetry's startup log line.
 */
package telemetry;

public enum TelemetryProvider {
    Singular("Singular"),
    Traffic2("Traffic2"),
    GDAnalytics("GDAnalytics");

    TelemetryProvider(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    private final String id;
}
