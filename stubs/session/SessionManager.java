// Stand-in for the bot-protection SDK's session interface (not served): what the app's
// NetworkClient implements.
package session;

import java.util.Map;

import download.AbstractDownloadItem;
import download.DownloadRequest;

public interface SessionManager {

    boolean supports(String url);

    Map<String, String> getHeaders(String url);

    boolean shouldHandle(DownloadRequest request);

    void onItemAdded(AbstractDownloadItem item);
}
