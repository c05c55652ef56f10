/*
 * This screen shows a web page in a WebView, with an up button in the toolbar and a load progress
 * bar. The page's URL comes in as a Uri extra under EXTRA_URL. onCreate sets up the clients,
 * clears form data, and reads then removes the extra. It then either restores the saved WebView
 * state or loads the URL. Both the back key and the up button step back through the WebView's
 * history before leaving. PageClient shows the progress bar when a page starts, then sets the
 * title and hides the bar after loading. ProgressChromeClient feeds it load progress in between.
 */
package com.landeto.gdm.telephony.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.landeto.gdm.smartline.R;

import log.Logger2;
import log.Logs;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class WebViewActivity extends PhoneCallActivity {

    Logger2 logger3 = Logs.getLogger(WebViewActivity.class);
    WebView webView = null;
    /**
     * This is the key under which callers must put a Uri parcelable extra.
     */
    public static String EXTRA_URL = ".url";
    private ProgressBar progressBar;
    /**
     * This holds the URL read from the intent, or after a restore, the WebView's current URL.
     */
    private String requestedUrl;
    private Toolbar toolbar;

    // Disables saved form data on ZTE devices.
    private boolean clearFormDataForZte() {
        String manufacturer = Build.MANUFACTURER;
        // The manufacturer is matched case-insensitively by substring, so a name such as "ZTE
        // Corporation" matches.
        if (manufacturer != null && manufacturer.toLowerCase(Locale.getDefault()).contains("zte")) {
            webView.getSettings().setSaveFormData(false);
            webView.clearFormData();
            return true;
        }
        return false;
    }

    private boolean goBackIfPossible() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true; //skips super call.
        }
        return false;
    }

    private void loadUrl(String urlString, WebView view) {
        try {
            // Parsing with URL rejects malformed input such as "not a url"; in that case the error
            // is printed and nothing loads.
            URL url = new URL(urlString);
            String urlNew = url.toExternalForm();
            view.loadUrl(urlNew);
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    private String readUrlFromIntent() {
        Uri uri = null;
        // getExtras returns null when the intent has no extras, and then the result is null.
        if (getIntent().getExtras() != null) {
            uri = (Uri) getIntent().getExtras().getParcelable(EXTRA_URL);
            // Consume the extra so it is read only once.
            getIntent().removeExtra(EXTRA_URL);
        }
        logger3.verbose("uri: " + uri);
        return (uri != null) ? uri.toString() : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = (WebView) findViewById(R.id.webView);

        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new ProgressChromeClient());

        // Form data is cleared on every device; ZTE devices also have form saving turned off
        // below.
        webView.clearFormData();

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        clearFormDataForZte();

        requestedUrl = readUrlFromIntent();
        logger3.verbose("determined requestedURL = " + requestedUrl);
        if (requestedUrl != null) {
            try {
                // A saved state takes priority over the requested URL, so after recreation the
                // page the user reached is kept and requestedUrl becomes its address.
                if (savedInstanceState != null) {
                    webView.restoreState(savedInstanceState);
                    requestedUrl = webView.getUrl();
                }
                else {
                    //lastly, request focus and set the correct URL
                    webView.requestFocusFromTouch();
                    loadUrl(requestedUrl, webView);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else {
            // Without a URL, only a saved state can put content in the view; a fresh start leaves
            // it empty.
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
                requestedUrl = webView.getUrl();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy, and any exception from destroy is logged rather
        // than thrown.
        webView.removeAllViews();
        try {
            webView.destroy();
        }
        catch (Exception ex) {
            logger3.warn("webview destroy ex: " + ex);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (goBackIfPossible()) {
                // Returning false after stepping back in the history skips super, so the activity
                // stays open.
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The up button follows the same rule as back: use the history first, and finish only
            // when there is none.
            if (webView.canGoBack()) {
                webView.goBack();
            }
            else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {

        // The WebView's history goes into the bundle here, and onCreate restores it.
        webView.saveState(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
    }

    class PageClient extends WebViewClient {

        /**
         * One Runnable is reused for every page. The isFinishing check stops it from touching the
         * progress bar once the activity is finishing.
         */
        private Runnable hideProgressTask = new Runnable() {
            @Override
            public void run() {
                if (!(isFinishing())) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        };

        @Override
        public void onPageFinished(WebView view, String url) {
            getSupportActionBar().setTitle(view.getTitle());
            // Setting 100 here fills the bar even if the last progress callback reported less.
            progressBar.setProgress(100);
            webView.requestFocusFromTouch();
            //hide the spinner half a second after the page loads.
            webView.getHandler().postDelayed(hideProgressTask, 500);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The bar is shown again at every page start, including links followed inside the
            // WebView.
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

    }

    public class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs from 0 to 100, which matches a ProgressBar's default maximum of
            // 100.
            progressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }
}
