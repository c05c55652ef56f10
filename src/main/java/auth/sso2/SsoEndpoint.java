/*
 * Base for SSO HTTP requests that supplies the starting URI builder. One static base URL is shared
 * by every subclass. When it is set, builders start from it; otherwise they start from an https
 * host built from the current environment. Each call returns a new builder, so callers can add to
 * it without affecting later calls.
 */
package auth.sso2;

import android.net.Uri;

import networking.request.Environment2;
import networking.request.HttpRequest;

public abstract class SsoEndpoint implements HttpRequest {
    /**
     * Static, so setBaseUrl changes the starting point for every SsoEndpoint subclass at once; a
     * null value selects the environment-derived host.
     */
    private static String baseUrl;

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    protected Uri.Builder createBaseUriBuilder() {
        if (baseUrl == null) {
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https");
            // The host depends on the current environment; MOCK falls back to PROD.
            StringBuilder hostBuilder = new StringBuilder();
            hostBuilder.append("sso.");
            // The environment is appended through its string form with no separator added. The
            // host therefore reads "sso." plus that text plus "auth-provider.example".
            hostBuilder.append(Environment2.getCurrent().equals(Environment2.MOCK) ? Environment2.PROD : Environment2.getCurrent());
            hostBuilder.append("auth-provider.example");
            builder.authority(hostBuilder.toString());
            return builder;
        }
        // A base URL that has been set keeps its own scheme, host and any path, because buildUpon
        // starts from the parsed URI.
        return Uri.parse(baseUrl).buildUpon();
    }
}
