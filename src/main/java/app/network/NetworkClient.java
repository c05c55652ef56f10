/*
 * Lazily builds one shared client whose session queries (supports, setParams, getConfig,
 * getHeaders) are passed straight to a static DefaultSessionManager taken from the first Context
 * given to getInstance. The client claims no download requests and ignores added items.
 * getInstance must run before any forwarding method, because delegate stays null until then.
 */
package app.network;

import android.content.Context;

import session.DefaultSessionManager;
import session.SessionManager;

import analytics.AnalyticsLogger;

import config.ConfigItem;

import java.util.Map;

import download.DownloadRequest;
import download.AbstractDownloadItem;
import download.DownloadConfig;

public final class NetworkClient implements SessionManager {
    public static DefaultSessionManager delegate;
    public static NetworkClient instance;

    public NetworkClient() {
        AnalyticsLogger.log(8, 2000L, "Initializing");
    }

    public static NetworkClient getInstance(Context context) {
        // The delegate is fetched only once, so Context arguments on later calls are ignored.
        if (delegate == null)
            delegate = DefaultSessionManager.getInstance(context);
        if (instance == null)
            instance = new NetworkClient();
        return instance;
    }

    @Override // session.SessionManager
    public boolean supports(String str) {
        return delegate.supports(str);
    }

    public void setParams(String str, ConfigItem... configItemArr) {
        delegate.setParams(str, configItemArr);
    }

    public DownloadConfig getConfig() {
        return delegate.getConfig();
    }

    @Override // session.SessionManager
    public Map<String, String> getHeaders(String str) {
        return delegate.getHeaders(str);
    }

    @Override // session.SessionManager
    public boolean shouldHandle(DownloadRequest downloadRequest) {
        // Declines every request whatever its contents, unlike the delegated methods.
        return false;
    }

    @Override // session.SessionManager
    public void onItemAdded(AbstractDownloadItem abstractDownloadItem) {
    }
}
