/*
 * Records WebChromeClient events to analytics without changing how they are handled. Every
 * override except onProgressChanged logs one call, with first argument 16 and its own second code,
 * then calls the matching super method and returns its result. Only the ConsoleMessage overload
 * logs content; every other call passes null, so the event is recorded but none of its arguments
 * are. No state is kept between calls.
 */
package webview;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import sanitizer.LogSanitizer;

public class LoggingChromeClient extends WebChromeClient {

    /**
     * There are no fields, so nothing needs initialising.
     */
    public LoggingChromeClient() {
    }

    @Override
    public void onCloseWindow(WebView window) {
        analytics.AnalyticsLogger.log(
                16,
                2508L,
                null);
        super.onCloseWindow(window);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        analytics.AnalyticsLogger.log(
                16,
                2521L,
                LogSanitizer.sanitize(consoleMessage.message()) +
                        "- " +
                        consoleMessage.lineNumber() +
                        " of " + LogSanitizer.sanitize(consoleMessage.sourceId()));
        // Returns super's answer, so whether the message counts as handled is left to the base
        // class.
        return super.onConsoleMessage(consoleMessage);
    }
    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        // This overload logs null, so its message, line and source are dropped, unlike the
        // ConsoleMessage overload.
        analytics.AnalyticsLogger.log(
                16,
                2520L,
                null);
        super.onConsoleMessage(message, lineNumber, sourceID);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        analytics.AnalyticsLogger.log(
                16,
                2506L,
                null);
        // The base class decides whether a new window opens; resultMsg is passed on untouched.
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        analytics.AnalyticsLogger.log(
                16,
                2513L,
                null);
        // None of the quota figures reach the log, and quotaUpdater goes to super unchanged.
        super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        analytics.AnalyticsLogger.log(
                16,
                2516L,
                null);
        super.onGeolocationPermissionsHidePrompt();
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        analytics.AnalyticsLogger.log(
                16,
                2515L,
                null);
        // origin is not logged, and callback goes to super, so the permission answer is the base
        // class's.
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public void onHideCustomView() {
        analytics.AnalyticsLogger.log(
                16,
                2505L,
                null);
        super.onHideCustomView();
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Alert, confirm, prompt and before-unload each log their own code and return super's
        // result, leaving dialog handling as it was. url and message are never logged.
        analytics.AnalyticsLogger.log(
                16,
                2509L,
                null);
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        analytics.AnalyticsLogger.log(
                16,
                2512L,
                null);
        return super.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        analytics.AnalyticsLogger.log(
                16,
                2510L,
                null);
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        analytics.AnalyticsLogger.log(
                16,
                2511L,
                null);
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onJsTimeout() {
        analytics.AnalyticsLogger.log(
                16,
                2519L,
                null);
        return super.onJsTimeout();
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        analytics.AnalyticsLogger.log(
                16,
                2517L,
                null);
        // Granting or denying stays with super; this only records that a request arrived.
        super.onPermissionRequest(request);
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        analytics.AnalyticsLogger.log(
                16,
                2518L,
                null);
        super.onPermissionRequestCanceled(request);
    }

    /**
     * The one override with no log call, so progress updates add nothing to analytics.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        analytics.AnalyticsLogger.log(
                16,
                2501L,
                null);
        super.onReceivedIcon(view, icon);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // Neither the title nor the icon value is logged, only the fact that one arrived.
        analytics.AnalyticsLogger.log(
                16,
                2500L,
                null);
        super.onReceivedTitle(view, title);
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        analytics.AnalyticsLogger.log(
                16,
                2502L,
                null);
        super.onReceivedTouchIconUrl(view, url, precomposed);
    }

    @Override
    public void onRequestFocus(WebView view) {
        analytics.AnalyticsLogger.log(
                16,
                2507L,
                null);
        super.onRequestFocus(view);
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        analytics.AnalyticsLogger.log(
                16,
                2503L,
                null);
        super.onShowCustomView(view, callback);
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
        // Uses a code distinct from the two-argument overload, so the logs show which variant
        // fired; requestedOrientation itself is not logged.
        analytics.AnalyticsLogger.log(
                16,
                2504L,
                null);
        super.onShowCustomView(view, requestedOrientation, callback);
    }
}
