// Stand-in for the bot-protection SDK's session manager (not served): keeps the app id and the
// protected-endpoint rules and matches URLs against them. There is no challenge service here, so
// it issues no protection headers.
package session;

import android.content.Context;
import android.net.Uri;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import config.ConfigItem;
import download.DownloadConfig;

public class DefaultSessionManager {
    private static DefaultSessionManager instance;

    private String appId;
    private List<ConfigItem> items = Collections.emptyList();

    public static synchronized DefaultSessionManager getInstance(Context context) {
        if (instance == null) instance = new DefaultSessionManager();
        return instance;
    }

    public void setParams(String appId, ConfigItem... items) {
        this.appId = appId;
        this.items = Arrays.asList(items);
    }

    public boolean supports(String url) {
        return supports(null, url);
    }

    public boolean supports(String method, String url) {
        Uri uri = Uri.parse(url);
        for (ConfigItem item : items) {
            if (item.matches(method != null ? method : item.method, uri.getHost(), uri.getPath())) return true;
        }
        return false;
    }

    public Map<String, String> getHeaders(String url) {
        return Collections.emptyMap();
    }

    public DownloadConfig getConfig() {
        return new DownloadConfig(this);
    }
}
