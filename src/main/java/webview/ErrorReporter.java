/*
 * Receiver for tagged error reports and for cache entries.
 */
package webview;

public interface ErrorReporter {

    void reportError(String tag, String url, String error);

    void submit(cache.CacheEntry entry);
}
