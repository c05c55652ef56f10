/*
 * Holds an API key and secret, both null until setCredentials replaces them together; Telemetry
 * skips Singular setup when both are null.
 */
package telemetry;

public class TelemetryConfig {
    private String apiKey = null;
    private String apiSecret = null;

    public String getApiKey() {
        return apiKey;
    }

    public String getApiSecret() {
        return apiSecret;
    }

    public void setCredentials(String apiKey, String apiSecret) {
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
    }
}
