/*
 * Logs WebView navigation and load-error callbacks to analytics and forwards at most one error per
 * attach to an ErrorReporter. attach sets the listener and tag and clears errorReported. The two
 * onReceivedError overloads and onReceivedHttpError then share that flag, so whichever reaches
 * reportError first wins and later errors are only logged. Navigation callbacks log the sanitized
 * URL and then defer to WebViewClient, and onPageFinished also injects a script into every
 * finished page.
 */
package webview;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

import sanitizer.LogSanitizer;

/**
 * Implementation of WebViewClient with error reporting.
 */
public class ErrorReportingClient extends android.webkit.WebViewClient {
    // Ensures only the first error after attach is reported
    public AtomicBoolean errorReported = new AtomicBoolean(false);

    /**
     * Must run before any error reaches reportError, because listener starts null. Calling it
     * again re-arms reporting for the next error.
     */
    public void attach(ErrorReporter listener, String tag) {
        this.listener = listener;
        this.tag = tag;
        errorReported.set(false);
    }

    public ErrorReporter listener = null;

    // Tag for error reports
    public String tag = null;

    @Override
    public void onLoadResource(WebView view, String url) {
        // Navigation callbacks log with first argument 16 and their own second code, while error
        // paths use 2.
        analytics.AnalyticsLogger.log(
                16,
                2406L,
                LogSanitizer.sanitize(url));
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // view.getSettings() is joined in through its toString and, unlike the URLs, is not
        // sanitized.
        analytics.AnalyticsLogger.log(
                16,
                2405L,
                LogSanitizer.sanitize(view.getOriginalUrl()) +
                        "  - " +
                        LogSanitizer.sanitize(view.getUrl()) +
                        " - " +
                        view.getSettings());
        // After every finished page, this injects a script that hands a page message to the
        // localJS bridge. An already present window message is sent at once; otherwise each later
        // message event from the page's own origin is forwarded.
        view.loadUrl(
                "javascript:(function() { " +
                        "if (window.KPSDK && window.KPSDK.message) {" +
                        "   localJS.pMessage(window.KPSDK.message);" +
                        "} else {" +
                        "   window.addEventListener('message', function(evt) { if (evt.origin === window.location.origin) { localJS.pMessage(evt.data); } });" +
                        "}})()");
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        analytics.AnalyticsLogger.log(
                16,
                2404L,
                LogSanitizer.sanitize(url));
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String url) {
        // Unlike the request-based overload, this one has no about:blank exemption and reports the
        // url argument rather than the WebView's current URL.
        analytics.AnalyticsLogger.log(2, 2402L, "Error  = " + errorCode + " , Description = " + LogSanitizer.sanitize(description) + " - URL = " + LogSanitizer.sanitize(url));

        // After one report, later errors stop here until attach clears the flag.
        if (!errorReported.get()) {
            errorReported.set(true);
            listener.reportError(tag, LogSanitizer.sanitize(url), " Description - " + LogSanitizer.sanitize(description));
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        analytics.AnalyticsLogger.log(2, 2407L, "HttpError called");

        // Only HTTP 400 responses are reported; blank pages are only logged
        String errorString = "<NO_URL>";
        // A null view URL leaves "<NO_URL>", which never contains about:blank, so such errors are
        // still reported.
        if (view.getUrl() != null) {
            errorString = LogSanitizer.sanitize(view.getUrl().toString());
        }

        StringBuffer sb = new StringBuffer();
        // Both branches give errorString's value; a null view URL yields " ViewURL = <NO_URL>".
        sb.append(" ViewURL = " +
                (view.getUrl() != null ?
                        LogSanitizer.sanitize(view.getUrl().toString()) :
                        errorString));

        // Any other status, such as 404 or 500, ends after the log above, and nothing is reported.
        if (errorResponse.getStatusCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
            analytics.AnalyticsLogger.log(2, 2403L, errorResponse.getStatusCode() +
                    "  " +
                    errorResponse.getResponseHeaders());
            sb.append(" - Error code = " + errorResponse.getStatusCode());
            sb.append(" - Description = " + LogSanitizer.sanitize(errorResponse.getReasonPhrase()));
            // The blank test looks at the WebView's URL rather than at request, so a 400 on a
            // sub-resource of an about:blank page is also only logged.
            if (errorString.contains("about:blank")) {
                analytics.AnalyticsLogger.log(2, 2402L, LogSanitizer.sanitize(sb.toString()));
                return;
            }
            if (!errorReported.get()) {
                errorReported.set(true);
                // Reports the page URL with a message such as " ViewURL = u - Error code = 400 -
                // Description = r", built from the parts appended above.
                listener.reportError(tag, (view.getUrl() != null ? LogSanitizer.sanitize(view.getUrl().toString()) : errorString),
                        LogSanitizer.sanitize(sb.toString()));
            }
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning super's value keeps the default URL handling; only the log line is added.
        analytics.AnalyticsLogger.log(
                16,
                2401L,
                LogSanitizer.sanitize(url));
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        StringBuffer sb = new StringBuffer();

        String url = LogSanitizer.sanitize(view.getUrl());

        analytics.AnalyticsLogger.log(2, 2408L, "onReceivedError called");

        String errorString = "<NO_URL>";
        if (view.getUrl() != null) {
            errorString = LogSanitizer.sanitize(view.getUrl().toString());
        }

        sb.append(" ViewURL = " +
                (view.getUrl() != null ?
                        LogSanitizer.sanitize(view.getUrl().toString()) :
                        errorString));

        // This value, not the view URL, drives the about:blank test below, so here the failing
        // request decides, unlike onReceivedHttpError.
        String requestUrlString = request.getUrl() != null ?
                LogSanitizer.sanitize(request.getUrl().toString()) :
                "<NO_URL>";

        sb.append(" - URL = " +
                (request.getUrl() != null ?
                        LogSanitizer.sanitize(request.getUrl().toString()) :
                        "<NO_URL>"));

        // Error details are only read on API 23 and above
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // A null error is replaced by placeholder text. Below this API level, sb holds only
            // the ViewURL and URL parts.
            sb.append(" - Error code = " + (error != null ?
                    error.getErrorCode() :
                    " NO ERROR CODE"));
            sb.append(" - Description = " + (error != null ? error.getDescription() : " NO DESCRIPTION"));
        }

        if (requestUrlString.contains("about:blank")) {
            analytics.AnalyticsLogger.log(2, 2402L, LogSanitizer.sanitize(sb.toString()));
            return;
        }
        if (!errorReported.get()) {
            errorReported.set(true);
            // Reports the WebView's URL, with the failing request URL carried inside the message.
            listener.reportError(tag, (view.getUrl() != null ? LogSanitizer.sanitize(view.getUrl().toString()) : errorString),
                    LogSanitizer.sanitize(sb.toString()));
        }
    }
}
