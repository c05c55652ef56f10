package webview;

import java.net.URL;

public abstract class UrlTracker {
    /**
     * Creates instance of the tracker.
     *
     * @param url Source URL.
     */
    public UrlTracker(URL url) {
        // A null URL is stored but not logged. Only the host is recorded, never the full URL.
        if (url != null) {
            // Log source hostname
            analytics.AnalyticsLogger.log(8, 2600L, url.getHost());
        }
        this.url = url;
    }

    /**
     * Gets source URL.
     *
     * @return Source URL.
     */
    public URL getUrl() {
        return this.url;
    }

    /**
     * Source URL.
     */
    public URL url;

    public abstract void track(String method, long target);
}
