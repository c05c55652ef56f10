package resend;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import auth.sso2.SsoEndpoint;
import networking.request.HttpMethod;

/**
 * A POST to the resend endpoint: sends the code of the given second factor again, for the
 * sign-in challenge whose token (validation data) is given.
 */
public class ResendRequest extends SsoEndpoint {

    private final String factorId;
    private final String token;

    public ResendRequest(String factorId, String token) {
        this.factorId = factorId;
        this.token = token;
    }

    @Override
    public String getURL() {
        Uri.Builder uriBuilder = createBaseUriBuilder();
        uriBuilder.appendPath("v1");
        uriBuilder.appendPath("api");
        uriBuilder.appendPath("resend");
        return uriBuilder.build().toString();
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.POST;
    }

    @Override
    public Map<String, String> getHeaders() {
        return null;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("factor", factorId);
        params.put("token", token);
        return params;
    }

    @Override
    public String getContentType() {
        return null;
    }
}
