package p5;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import auth.sso2.SsoEndpoint;
import networking.request.HttpMethod;

/**
 * A GET of the second factors of the user a sign-in challenge belongs to; the challenge id is
 * the token of the sso-jwt Authorization header.
 */
public class FactorDetailsRequest extends SsoEndpoint {

    private final String challengeId;

    public FactorDetailsRequest(String challengeId) {
        this.challengeId = challengeId;
    }

    @Override
    public String getURL() {
        Uri.Builder uriBuilder = createBaseUriBuilder();
        uriBuilder.appendPath("v1");
        uriBuilder.appendPath("api");
        uriBuilder.appendPath("factors");
        return uriBuilder.build().toString();
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.GET;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "sso-jwt " + challengeId);
        return headers;
    }

    @Override
    public Map<String, Object> getParams() {
        return null;
    }

    @Override
    public String getContentType() {
        return null;
    }
}
