package com.landeto.gdm.authui.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;

import networking.request.Environment2;

import org.json.JSONObject;

import com.landeto.gdm.auth.persistence.AccountStore;
import com.landeto.gdm.auth.persistence.AuthSession;

import app.util2.ResourceStrings;

/**
 * This view is a simple wrapper around the details associated with the use of the authentication
 * details (cookies) and generic browser access.
 */
public class AuthWebView extends WebView {

    /**
     * Read the URL-decoded value of the named cookie for the auth domain.
     *
     * @param name of the cookie.
     * @return the cookie value or {@code null} if none could be read.
     */
    private static String getCookieValue(final String name) {
        // Any failure, including no cookies at all (getCookie gives null), ends in a null return.
        try {
            // Must name the same host as getCookieDomain, or cookies set there are not found here.
            String url = "https://." + Environment2.getCurrent().toString() + "service.example";
            final String cookies = CookieManager.getInstance().getCookie(url);

            for (String cookie : cookies.split(";")) {
                // A substring match: the first cookie containing name= anywhere is taken.
                if (cookie.contains(name + "=")) {
                    // we want whatever is right of '='
                    final String aSplit[] = cookie.split("=");
                    // if no url encoded pieces then this call has no impact
                    // info_idp is written as raw JSON (see setAuthCookies), so it is returned as is
                    final String value = "info_idp".equals(name) ? aSplit[1] : URLDecoder.decode(aSplit[1], "utf8");
                    return value;
                }
            }
        } catch (Exception de) {
            // ignore errors
        }

        return null;
    }

    private void setCookie(final String domain, final String value) {
        try {
            final CookieManager manager = CookieManager.getInstance();
            manager.setCookie(domain, value);
        } catch (final Exception ex) {
            // Only NameNotFoundException is swallowed; every other exception propagates to the
            // caller.
            if (!(ex instanceof PackageManager.NameNotFoundException)) {
                throw ex;
            }
        }
    }

    /**
     * Get the auth_idp cookie if one is present or provide {@code null} in
     * response to being unable to access a cookie by that name.
     * @return the auth_idp cookie or {@code null} if none could be found.
     */
    public static String getAuthIdpCookie() {
        return AuthWebView.getCookieValue("auth_idp");
    }

    /**
     * Get the info_idp cookie if one is present or provide {@code null} in
     * response to being unable to access a cookie by that name.
     * @return the info_idp cookie or {@code null} if none could be found.
     */
    public static String getInfoIdpCookie() {
        return AuthWebView.getCookieValue("info_idp");
    }

    /**
     * Get the username from the info_idp cookie or return null if there is
     * none to retrieve.
     * @return the username as requested or {@code null} if none could be found.
     */
    public static String getUsernameFromInfoIdpCookie() {
        try {
            final String value2 = AuthWebView.getCookieValue("info_idp");
            // A missing cookie, malformed JSON or a missing username all end in null.
            final String boing = new JSONObject(value2).getString("username");
            return boing;
        }
        catch(final Exception nocookie) {
            return null;
        }
    }

    protected void setAuthCookies(boolean suppressMarket) {
        AuthSession currentSession= AccountStore.getInstance().getCurrentSession();

        String cookieDomain=getCookieDomain();

        // Without a session, only the market and redirect cookies are set.
        if(currentSession!=null){
            //set the auth_idp cookie
            String auth_idp_cookie="auth_idp="+ currentSession.getToken().getJwt()+"; path=/; secure; HttpOnly";
            setCookie(cookieDomain, auth_idp_cookie);

            //set the info_idp cookie
            String info_idp_cookie="info_idp="+ currentSession.getInfo().toJson();
            setCookie(cookieDomain, info_idp_cookie);
        }

        //set market cookie
        Context context = this.getContext();
        // suppressMarket or a null context skips the market cookie.
        if (context != null && !suppressMarket) {
            final String market = ResourceStrings.getResourceString(context);
            setCookie(cookieDomain, "market=" + market);
        }

        //set the mobile redirect cookie
        setCookie(cookieDomain,"mobile.redirect.browser=1");
    }

    /**
     * Set the auth cookies and install the given clients with DOM storage and JavaScript enabled.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void configure(final WebViewClient aWebViewClient, final WebChromeClient aWebChromeClient, boolean suppressMarket) {

        // Cookies are set before the clients and JavaScript are enabled, so the first load carries
        // them.
        setAuthCookies(suppressMarket);

        webViewClient = aWebViewClient;
        webChromeClient = aWebChromeClient;

        setWebViewClient(this.webViewClient);
        setWebChromeClient(this.webChromeClient);

        getSettings().setDomStorageEnabled(true);
        getSettings().setJavaScriptEnabled(true);
    }



    /**
     * Get auth cookie domain
     *
     * @return the domain the auth cookies are set on.
     */
    protected String getCookieDomain(){
        return "https://." + Environment2.getCurrent().toString() + "service.example";
    }



    /**
     * The client installed by configure.
     */
    protected WebViewClient webViewClient;

    protected WebChromeClient webChromeClient;

    public AuthWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public AuthWebView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }
}
