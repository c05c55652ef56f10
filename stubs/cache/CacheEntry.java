// Stand-in for the bot-protection SDK's cached report entry (not served): the type that
// webview.ErrorReporter.submit takes; the app reads nothing from it.
package cache;

public class CacheEntry {
}
