/*
 * Shows a URL in a WebView inside a full-screen activity, with a toolbar showing title, progress
 * and host, and an optional overflow popup offering share, forward and refresh/stop. The static
 * start method packs the URL and a serializable WebViewConfig into the intent. onCreate reads them
 * back, prepares the toolbar, then setupWebView wires the clients and loads the page. Page
 * callbacks keep pageUrl, pageError and pageLoaded in step, update the popup buttons, and post
 * lifecycle, error and URL-match events on buses held by OptionsHolder. Static fields hold
 * settings shared by every instance.
 */
package com.landeto.gdm.authui.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.landeto.gdm.resources.R;
import com.landeto.gdm.uxcore.UxColors;
import com.landeto.gdm.uxcore.UxIcon;
import com.landeto.gdm.uxcore.UxIconDrawable;
import com.google.android.material.appbar.AppBarLayout;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Also receives swipe-to-refresh requests and drag/overscroll callbacks from
 * NestedScrollAuthWebView; those callbacks decide, at the end of the class, when pull-to-refresh
 * is enabled.
 */
@Instrumented
public class AuthenticatedWebViewActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,
        NestedScrollAuthWebView.DragListener {

    protected NestedScrollAuthWebView webView;
    /**
     * Pairs of (substring of the first URL loaded, CSS selector) read by onLoadResource. Being
     * static, the list is shared by every instance of the activity.
     */
    private static List<Pair<String, String>> hideElementRules = new ArrayList<>();
    protected SwipeRefreshLayout swipeRefresh;
    protected ProgressBar progressBar;
    protected WebViewConfig config;
    protected Toolbar toolbar;
    /**
     * URL of the current page. It is set from the intent, then on page start, on override and on
     * non-reload history updates, and is used by reload, share and the subtitle.
     */
    private String pageUrl;
    /**
     * Set by reportError and cleared at each onPageStarted, so onPageFinished only posts
     * LOADING_ERROR for errors seen during the current load.
     */
    private boolean pageError = false;
    /**
     * False between onPageStarted and onPageFinished; chooses whether the popup shows the stop
     * button or the refresh button.
     */
    private boolean pageLoaded;
    private ListPopupWindow popupMenu;
    private static boolean errorTelemetryEnabled = false;
    /**
     * Telemetry events collected by reportError. The list is static, reset to null in each
     * onCreate and created lazily on the first reported error.
     */
    private static List<WebViewEvent> events;
    private LayoutInflater inflater;
    /**
     * Views of the single popup row, assigned by MenuAdapter.getView; it stays null until the
     * popup is first drawn, which the update methods check before touching buttons.
     */
    protected MenuViews menuViews;
    /**
     * Name-to-object map that setupWebView exposes to page JavaScript after the config's own
     * interfaces.
     */
    private static HashMap<String, Object> javascriptInterfaces;
    /**
     * Pending file-chooser callback from onShowFileChooser; answered and cleared in
     * onActivityResult for request code 999.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * URL from the launch intent, kept fixed for lifecycle events while pageUrl follows
     * navigation.
     */
    protected String launchUrl;
    private static boolean fileUploadAllowed = false;
    private AppBarLayout appBar;
    /**
     * toolbarVisible, toolbarHidden, scrollingDown and scrollSettled form the drag state read and
     * written by onDragStarted, onDragEnded and onOverScrolled.
     */
    protected boolean toolbarVisible = true;
    protected boolean toolbarHidden = false;
    private boolean scrollingDown;
    private boolean scrollSettled = true;

    /**
     * When false, onCreateOptionsMenu inflates no menu and popupMenu stays null, so the popup code
     * is never reached.
     */
    protected static boolean overflowMenuEnabled = false;

    public static HashMap<String, Object> getJavascriptInterfaces() {
        return javascriptInterfaces;
    }

    /**
     * Does nothing for a null activity. A null config is simply not put in the intent; onCreate
     * then builds a default one. The slide-in-from-bottom animation is paired with
     * slide_out_bottom when the activity closes.
     */
    public static void start(FragmentActivity activity, String url, WebViewConfig config) {
        if (activity != null) {
            Intent launchIntent = new Intent(activity, AuthenticatedWebViewActivity.class);
            launchIntent.putExtra("url", url);
            if (config != null) {
                launchIntent.putExtra("authenticatedWebViewConfig", config);
            }
            ActivityOptionsCompat options = ActivityOptionsCompat
                    .makeCustomAnimation(activity.getApplicationContext(), R.anim.slide_in_bottom, android.R.anim.fade_out);
            activity.startActivity(launchIntent, options.toBundle());
        }
    }

    /**
     * Serializable so it can travel as an intent extra; the interface map values are typed
     * Serializable to fit that. Only url and allowedUrls have setters here; shareEnabled defaults
     * to true and every other field to null.
     */
    public static class WebViewConfig implements Serializable {
        private String url;
        private boolean shareEnabled = true;
        private String postData;
        /**
         * Regular expressions that interceptUrl matches against a whole URL.
         */
        private ArrayList<String> allowedUrls;
        /**
         * Boxed so that null means the toolbar keeps its layout color.
         */
        private Integer toolbarColor;
        private HashMap<String, Serializable> javascriptInterfaces;
        private String title;
        private String userAgent;

        public WebViewConfig setUrl(String url) {
            this.url = url;
            return this;
        }

        public WebViewConfig setAllowedUrls(ArrayList<String> allowedUrls) {
            this.allowedUrls = allowedUrls;
            return this;
        }

        public String getUrl() {
            return url;
        }

        public boolean isShareEnabled() {
            return shareEnabled;
        }

        public String getPostData() {
            return postData;
        }

        public ArrayList<String> getAllowedUrls() {
            return allowedUrls;
        }

        public Integer getToolbarColor() {
            return toolbarColor;
        }

        public HashMap<String, Serializable> getJavascriptInterfaces() {
            return javascriptInterfaces;
        }

        public String getTitle() {
            return title;
        }

        public String getUserAgent() {
            return userAgent;
        }
    }

    public static List<Pair<String, String>> getHideElementRules() {
        return hideElementRules;
    }

    public static boolean isErrorTelemetryEnabled() {
        return errorTelemetryEnabled;
    }

    public static boolean isFileUploadAllowed() {
        return fileUploadAllowed;
    }


    /**
     * Payload for the webViewEvents bus. The short constructor fills errorCode 0 and an empty
     * message for non-error events.
     */
    public static class WebViewEvent {
        public EventType type;
        public String initialUrl;
        public String pageUrl;
        public WebViewConfig config;
        public int errorCode;
        public String errorMessage;

        public WebViewEvent(EventType event, String initialUrl, String pageUrl, WebViewConfig config, int errorCode, String errorMessage) {
            this.type = event;
            this.initialUrl = initialUrl;
            this.pageUrl = pageUrl;
            this.config = config;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public WebViewEvent(EventType event, String initialUrl, String pageUrl, WebViewConfig config) {
            this(event, initialUrl, pageUrl, config, 0, "");
        }
    }

    public enum EventType {
        CREATED,
        RESUMED,
        DESTROYED,
        LOADING_ERROR,
        ERROR_TELEMETRY
    }

    /**
     * Posted by interceptUrl when a URL matches an allowed pattern. It carries the activity and
     * the config's url so a receiver can act on this screen.
     */
    public static class UrlMatchEvent {
        public String url;
        public AppCompatActivity activity;
        public String configUrl;

        public UrlMatchEvent(String url, AppCompatActivity activity, String configUrl) {
            this.url = url;
            this.activity = activity;
            this.configUrl = configUrl;
        }
    }

    /**
     * Sets pageError before any other check, so LOADING_ERROR still fires in onPageFinished when
     * telemetry is off. When the config url equals "vCartWebview", an ERROR event also goes to the
     * vCart bus. config must be non-null here.
     */
    protected void reportError(String initialUrl, String pageUrl, WebViewConfig config, int errorCode, String errorMessage) {
        pageError = true;
        if ("vCartWebview".equals(config.getUrl())) {
          app.config.OptionsHolder.getInstance().vCartEvents
              .post(new com.landeto.gdm.authui.vcart.VCartEvents.WebViewEvent(com.landeto.gdm.authui.vcart.VCartEvents.WebViewEvent.Type.ERROR));
        }


        if (!isErrorTelemetryEnabled()) return;

        // Lazily creates the shared list, since onCreate resets it to null.
        if (events == null) events = new ArrayList<>();
        WebViewEvent event = new WebViewEvent(EventType.ERROR_TELEMETRY, initialUrl, pageUrl, config, errorCode,
            errorMessage);
        events.add(event);
        app.config.OptionsHolder.getInstance().webViewEvents.post(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Drops telemetry kept in the static list by an earlier instance.
        events = null;

        setContentView(R.layout.activity_auth_webview);

        appBar = findViewById(R.id.appbar);
        progressBar = findViewById(R.id.webview_progress_bar);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        // The layout may lack a swipe refresh view, so every use of swipeRefresh is null-checked.
        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeResources(R.color.colorPrimary);
            swipeRefresh.setOnRefreshListener(this);
        }

        // The toolbar must exist before the config block below colors it and sets its title.
        initToolbar();

        Intent intent = getIntent();
        if (intent != null) {
            launchUrl = intent.getExtras().getString("url");
            pageUrl = launchUrl;
            // A default config has no title, share enabled and no allowed URLs, so nothing is
            // intercepted.
            if (intent.hasExtra("authenticatedWebViewConfig")) {
                config = (WebViewConfig) intent.getSerializableExtra("authenticatedWebViewConfig");
            } else {
                config = new WebViewConfig();
            }

            if (config.getToolbarColor() != null) {
                toolbar.setBackgroundColor(config.getToolbarColor());
                toolbar.setTitleTextColor(UxColors.contentColor);
                toolbar.setSubtitleTextColor(UxColors.contentColor);
            }

            ActionBar supportedActionBar = getSupportActionBar();
            // With a fixed title the up arrow is tinted and the title set once. Without one, a
            // close icon replaces the up indicator and the subtitle shows scheme and host, while
            // onReceivedTitle later supplies the page title.
            if (config.getTitle() != null) {
                if (supportedActionBar != null) {
                    supportedActionBar.setDisplayHomeAsUpEnabled(true);
                    toolbar.getNavigationIcon().
                            setColorFilter(new PorterDuffColorFilter(UxColors.navigationIconColor, PorterDuff.Mode.SRC_IN));
                }
                toolbar.setTitle(config.getTitle());
            } else {
                if (supportedActionBar != null) {
                    Drawable closeDrawable = new UxIconDrawable(UxIcon
                            .valueOf(getString(R.string.uxcore_x)))
                            .color(UxColors.contentColor)
                            .build(this, 18);
                    supportedActionBar.setHomeAsUpIndicator(closeDrawable);
                }
                updateSubtitle(pageUrl);
            }

            setupWebView();
        }

        // For the "vCartWebview" config, pull-to-refresh is turned off. setupWebView does not
        // attach the drag listener for it and onPageFinished skips re-enabling, so it stays off.
        if ("vCartWebview".equals(config.getUrl()) && swipeRefresh!= null) {
          swipeRefresh.setEnabled(false);
        }

        // Lifecycle events carry both the launch URL and the page URL current at that moment.
        app.config.OptionsHolder.getInstance().webViewEvents.post(new WebViewEvent(EventType.CREATED, launchUrl, pageUrl, config));
    }

    @Override
    protected void onResume() {
        super.onResume();
        app.config.OptionsHolder.getInstance().webViewEvents.post(new WebViewEvent(EventType.RESUMED, launchUrl, pageUrl, config));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        app.config.OptionsHolder.getInstance().webViewEvents.post(new WebViewEvent(EventType.DESTROYED, launchUrl, pageUrl, config));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request 999, started by onShowFileChooser, is handled. parseResult turns the result
        // into a Uri array, or null when the user cancels. The callback is cleared so the WebView
        // can open a chooser again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isFileUploadAllowed()) {
            if (requestCode == 999) {
                if (filePathCallback == null) {
                    return;
                }
                filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                filePathCallback = null;
            }
        }
    }

    /**
     * Protected so a subclass can supply its own toolbar setup; onCreate relies on it assigning
     * the toolbar field.
     */
    protected void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportedActionBar = getSupportActionBar();
        if (supportedActionBar != null) {
            supportedActionBar.setDisplayHomeAsUpEnabled(true);
            supportedActionBar.setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public boolean onNavigateUp() {
        finish();
        return false;
    }

    private void updateSubtitle(String url) {
        Uri uri = Uri.parse(url);
        StringBuilder builder = new StringBuilder();
        builder.append(uri.getScheme()).append("://");
        builder.append(uri.getHost());
        toolbar.setSubtitle(builder.toString());
    }

    /**
     * Loads pageUrl rather than launchUrl, so reload repeats the current page. With post data, the
     * body is the string "postData=" plus the value as given, in the platform default charset:
     * postData "abc" sends "postData=abc".
     */
    private void loadContent() {
        if (config.getPostData() == null) {
            webView.loadUrl(pageUrl);
        } else {
            webView.postUrl(pageUrl, ("postData=" + config.getPostData()).getBytes());
        }
    }

    /**
     * The spinner is only switched on when not already spinning, because a swipe gesture has
     * turned it on already. The progress bar is shown again from 0 before loading.
     */
    private void reload() {
        if (swipeRefresh != null && !swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(true);
        }
        setProgressVisibility(View.VISIBLE);
        loadContent();
    }

    /**
     * Started from the application context, which is why the chooser needs FLAG_ACTIVITY_NEW_TASK.
     */
    private void shareUrl() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, pageUrl);
        Intent chooser = Intent.createChooser(shareIntent, getString(R.string.web_view_share_website));
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(chooser);
    }

    /**
     * Each call also resets progress to 0, so a bar shown for a reload starts empty.
     */
    private void setProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);
        progressBar.setProgress(0);
    }

    /**
     * Returns until the popup row exists. Exactly one of refresh and stop is shown, and its
     * listener is replaced on each call. Both actions dismiss the popup.
     */
    private void updateRefreshStopButtons() {
        if (menuViews == null || menuViews.refreshButton == null) {
            return;
        }

        if (pageLoaded) {
            menuViews.refreshButton.setVisibility(View.VISIBLE);
            menuViews.stopButton.setVisibility(View.GONE);
            menuViews.refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupMenu.dismiss();
                    reload();
                }
            });
        } else {
            menuViews.refreshButton.setVisibility(View.GONE);
            menuViews.stopButton.setVisibility(View.VISIBLE);
            menuViews.stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.stopLoading();
                    popupMenu.dismiss();
                }
            });
        }
    }

    /**
     * When there is no forward history the icon is tinted with the disabled color and its listener
     * removed, so taps do nothing.
     */
    private void updateForwardButton() {
        if (menuViews == null || menuViews.forwardButton == null) {
            return;
        }
        if (webView.canGoForward()) {
            menuViews.forwardButton.setColorFilter(UxColors.contentColor);
            menuViews.forwardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupMenu.dismiss();
                    webView.goForward();
                }
            });
        } else {
            menuViews.forwardButton.setColorFilter(UxColors.disabledIconColor);
            menuViews.forwardButton.setOnClickListener(null);
        }
    }

    @SuppressLint("JavascriptInterface")
    private void setupWebView() {
        webView = (NestedScrollAuthWebView) findViewById(R.id.webview);
        assert webView != null;
        if (!"vCartWebview".equals(config.getUrl())) {
            webView.setOnDragListener(this);
        }else{
          app.config.OptionsHolder.getInstance().vCartEvents
              .post(new com.landeto.gdm.authui.vcart.VCartEvents.WebViewEvent(com.landeto.gdm.authui.vcart.VCartEvents.WebViewEvent.Type.IMPRESSION));
        }
        // Both clients are built here; their callbacks read this activity's fields for the whole
        // life of the page.
        webView.configure(createWebViewClient(), createChromeClient(), false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setWebContentsDebuggingEnabled(false);
        }

        // Caching is switched off, so every load and reload fetches from the network.
        webView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);

        if (config.getJavascriptInterfaces() != null) {
            for (Map.Entry<String, Serializable> entry : config.getJavascriptInterfaces().entrySet()) {
                webView.addJavascriptInterface(entry.getValue(), entry.getKey());
            }
        }

        if (getJavascriptInterfaces() != null) {
            for (Map.Entry<String, Object> entry : getJavascriptInterfaces().entrySet()) {
                webView.addJavascriptInterface(entry.getValue(), entry.getKey());
            }
        }

        if (config.getUserAgent() != null) {
            webView.getSettings().setUserAgentString(config.getUserAgent());
        }

        loadContent();
    }

    protected boolean interceptUrl(String url) {
        ArrayList<String> allowedUrls = config.getAllowedUrls() == null ? new ArrayList<String>() : config.getAllowedUrls();
        for (String allowedUrl : allowedUrls) {
            if (Pattern.matches(allowedUrl, url)) {
                app.config.OptionsHolder.getInstance().urlMatchEvents.post(new UrlMatchEvent(url, this, config.getUrl()));
                return true;
            }
        }
        return false;
    }

    /**
     * Called by doUpdateVisitedHistory; subclasses can also move the URL used by reload and share.
     */
    protected void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    private WebViewClient createWebViewClient() {
        // initialUrl and initialConfig belong to AuthWebViewClient and are only assigned while
        // null, so they keep the first values seen.
        return new AuthWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                onPageLoadStarted(view, url, favicon);
                // The new URL is recorded and the error flag cleared before the buttons refresh,
                // so the popup shows stop and the correct forward state during the load.
                pageUrl = url;
                pageError = false;
                if (initialUrl == null) initialUrl = url;
                if (initialConfig == null) initialConfig = config;
                updateForwardButton();
                pageLoaded = false;
                updateRefreshStopButtons();
                if (config.getTitle() == null) {
                    updateSubtitle(url);
                }

            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                if (config.getTitle() == null) {
                    updateSubtitle(url);
                }
                // Expands the app bar for each newly visible page, bringing back a toolbar
                // scrolled out of view.
                appBar.setExpanded(true, true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The subclass hook sees the error flag before LOADING_ERROR is posted and before
                // pageLoaded flips.
                onPageLoadFinished(view, url, pageError);
                if (pageError) {
                    app.config.OptionsHolder.getInstance().webViewEvents.post(new WebViewEvent(EventType.LOADING_ERROR, initialUrl, url, config));
                }

                pageLoaded = true;
                updateRefreshStopButtons();
                if (config.getTitle() == null) {
                    updateSubtitle(url);
                }

                // Ends the refresh spinner and, except for the "vCartWebview" config, enables
                // pull-to-refresh again.
                if (swipeRefresh != null) {
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }
                    if (!"vCartWebview".equals(config.getUrl())) {
                      swipeRefresh.setEnabled(true);
                    }
                }

                // The return value is ignored here. A page loaded without passing through
                // shouldOverrideUrlLoading, such as the first loadContent, can still post a
                // UrlMatchEvent.
                interceptUrl(url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // Runs for each resource, so the hiding script is injected again and again and
                // also hides matching elements added later. Example: rule ("/checkout", ".banner")
                // with an initialUrl containing "/checkout" sets display none on every .banner
                // element. The selector is placed inside a single-quoted JavaScript string.
                List<Pair<String, String>> rules = getHideElementRules();
                for(int index = 0; index < rules.size(); index++) {
                    if (initialUrl != null && initialUrl.contains(rules.get(index).first)) {
                        view.loadUrl("javascript:(function() { document.querySelectorAll('" + rules.get(index).second + "').forEach(function(el) { el.style.display='none'; }); return; })();");
                    }
                }
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // Reloads leave pageUrl as it is; other history entries move it.
                super.doUpdateVisitedHistory(view, url, isReload);
                if (!isReload) setPageUrl(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // pageUrl is updated even when the load is then cancelled by interception.
                // initialUrl falls back to the URL the view is showing.
                pageUrl = url;
                if (initialUrl == null) initialUrl = view.getUrl();
                if (interceptUrl(url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The error is reported before the proceed-or-default choice, with the SSL primary
                // error code as errorCode.
                if (error != null) reportError(initialUrl, error.getUrl(), config, error.getPrimaryError(), "\"onReceivedSslError\": {\"error\":\"" + error.toString() + "\"}");

                // outside production, certificate errors on the environment's own hosts are accepted
                if (!networking.request.Environment2.getCurrent().equals(networking.request.Environment2.PROD)
                && error != null
                && isHostInDomain(error.getUrl(), networking.request.Environment2.getCurrent().toString() + "landeto.com")) {
                    handler.proceed();
                } else {
                    super.onReceivedSslError(view, handler, error);
                }
            }

            // Older callback. Its description and failing URL are folded into a JSON-like message
            // for reportError.
            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                reportError(initialUrl, failingUrl, config, errorCode,  "\"onReceivedError\": {\"url\":\"" + failingUrl + "\", \"error\":\"" + description + "\"}");
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Reports only on API 23 or higher with a request and error present; the URL and
                // description go into the same message shape as the older callback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request != null && error != null)
                    reportError(initialUrl,
                        request.getUrl().toString(),
                        config, error.getErrorCode(), "\"onReceivedError\": {\"url\":\"" + request.getUrl() + "\", \"error\":\"" + error.getDescription().toString() + "\"}");
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // Reports an HTTP error status, for the page or any subresource, with the status
                // code as errorCode and the reason phrase in the message, which also sets
                // pageError for the current load.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request != null && errorResponse != null)
                    reportError(initialUrl, request.getUrl().toString(), config, errorResponse.getStatusCode(), "\"onReceivedHttpError\": {\"url\":\"" + request.getUrl() + "\", \"error\":\"" + errorResponse.getReasonPhrase() + "\"}");
            }
        };
    }

    /**
     * Case-insensitive, and the host must equal the domain or end with "." plus the domain. With
     * domain "dev.example.com", "api.dev.example.com" passes but "xdev.example.com" does not. A
     * null URL, domain or host returns false.
     */
    private static boolean isHostInDomain(String url, String domain) {
        if (url == null || domain == null) return false;
        String host = Uri.parse(url).getHost();
        if (host == null) return false;
        host = host.toLowerCase(Locale.US);
        String suffix = domain.toLowerCase(Locale.US);
        return host.equals(suffix) || host.endsWith("." + suffix);
    }

    /**
     * No-op hooks for subclasses; they are called from onPageStarted and onPageFinished, and the
     * finish hook also receives that load's pageError.
     */
    protected void onPageLoadStarted(WebView view, String url, Bitmap favicon) { }

    protected void onPageLoadFinished(WebView view, String url, boolean pageError) { }

    private WebChromeClient createChromeClient() {
        return new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                progressBar.setProgress(progress);
                if (progress == 100) {
                    setProgressVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (config.getTitle() == null) {
                    toolbar.setTitle(title);
                    updateSubtitle(pageUrl);
                }
            }
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                if (isFileUploadAllowed()){
                    if (AuthenticatedWebViewActivity.this.filePathCallback != null) {
                        AuthenticatedWebViewActivity.this.filePathCallback.onReceiveValue(null);
                        AuthenticatedWebViewActivity.this.filePathCallback = null;
                    }
                    AuthenticatedWebViewActivity.this.filePathCallback = filePathCallback;
                    Intent fileIntent = fileChooserParams.createIntent();
                    try {
                        startActivityForResult(fileIntent, 999);
                    } catch (ActivityNotFoundException e) {
                        AuthenticatedWebViewActivity.this.filePathCallback = null;
                        return false;
                    }
                    return true;
                } else {
                    Log.d("webview file upload", "is not allowed atm, use AuthenticatedWebViewActivity.setAllowFileUpload method to allow it");
                }
                return false;
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if (overflowMenuEnabled) {
            inflater.inflate(R.menu.auth_webview_menu, menu);
            popupMenu = new ListPopupWindow(this);
            this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            BaseAdapter menuAdapter = new MenuAdapter();
            popupMenu.setAdapter(menuAdapter);
        }
        return true;
    }

    /**
     * Needs popupMenu from onCreateOptionsMenu. Sizes come from dimension resources in pixels,
     * truncated to int.
     */
    private void showOverflowMenu(View anchor) {
        popupMenu.setAnchorView(anchor);
        popupMenu.setContentWidth((int) getResources().getDimension(R.dimen.web_view_menu_width));
        popupMenu.setVerticalOffset((int) getResources().getDimension(R.dimen.web_view_menu_vertical_offset));
        popupMenu.setHorizontalOffset((int) getResources().getDimension(R.dimen.web_view_menu_horizontal_offset));
        popupMenu.setDropDownGravity(8388613); // Gravity.END
        popupMenu.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.web_view_overflow) {
            View overflowView = toolbar.findViewById(R.id.web_view_overflow);
            showOverflowMenu(overflowView);
            return true;
        } else if (id == android.R.id.home) {
            finish();
            overridePendingTransition(0, R.anim.slide_out_bottom);
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                if ("vCartWebview".equals(config.getUrl())) {
                  app.config.OptionsHolder.getInstance().vCartEvents
                      .post(new com.landeto.gdm.authui.vcart.VCartEvents.WebViewEvent(com.landeto.gdm.authui.vcart.VCartEvents.WebViewEvent.Type.DONE));
                }
                finish();
                overridePendingTransition(0, R.anim.slide_out_bottom);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRefresh() {
        reload();
    }

    @Override
    public void onDragStarted(int dy) {
        scrollingDown = dy < 0;
    }

    @Override
    public void onDragEnded(int top) {
        if (scrollingDown || scrollSettled) {
            if (scrollingDown && !scrollSettled) {
                toolbarVisible = !toolbarHidden;
                toolbarHidden = false;
            } else {
                toolbarHidden = false;
                toolbarVisible = false;
            }
        } else {
            toolbarHidden = !toolbarVisible;
            toolbarVisible = false;
        }

        boolean useSwipeRefresh = top == 0 && toolbarVisible;
        if (swipeRefresh != null)
            swipeRefresh.setEnabled(useSwipeRefresh);
        // Resets the flag, so only an overscroll animation after this point marks the next drag as
        // unsettled.
        scrollSettled = true;
    }

    @Override
    public void onOverScrolled(int left, int top, boolean scrolled, boolean animated) {
        scrollSettled = !animated;
    }

    protected class MenuViews {
        TextView shareButton;
        ImageView forwardButton; // Forward
        ImageView refreshButton; // Refresh
        ImageView stopButton; // Stop
    }

    @Instrumented
    private class MenuAdapter extends BaseAdapter {
        @SuppressLint("InflateParams")
        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            if (view == null) {
                menuViews = new MenuViews();
                view = inflater.inflate(R.layout.menu_auth_webview, null);
                menuViews.shareButton = view.findViewById(R.id.web_view_share);
                // The share button is hidden when the config disables sharing, but its listener is
                // still set below.
                if (!config.isShareEnabled()) {
                    menuViews.shareButton.setVisibility(View.GONE);
                }
                menuViews.forwardButton = view.findViewById(R.id.web_view_forward);
                menuViews.refreshButton = view.findViewById(R.id.web_view_refresh);
                menuViews.stopButton = view.findViewById(R.id.web_view_stop);
                view.setTag(menuViews);
            } else {
                menuViews = (MenuViews) view.getTag();
            }
            updateForwardButton();
            updateRefreshStopButtons();
            if (menuViews.shareButton != null) {
                menuViews.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupMenu.dismiss();
                        shareUrl();
                    }
                });
            }

            return view;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            // The single row has no data item behind it; its content is built directly in getView.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
