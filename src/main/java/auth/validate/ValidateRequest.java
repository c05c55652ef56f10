/*
 * Describes the POST that validates a typed code. The URL is the SSO base builder plus
 * v1/api/validate. The body holds type, data and code, and adds factor only when a factor id was
 * given. Headers and content type are left null here.
 */
package auth.validate;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import auth.sso2.SsoEndpoint;
import networking.request.HttpMethod;

/**
 * A POST to the validate endpoint: the code the user typed for a challenge (its type and the
 * challenge id as data), and the chosen factor when there is one.
 */
public class ValidateRequest extends SsoEndpoint {

    private final String type;
    private final String data;
    private final String code;
    private final String factorId;

    /**
     * The short form passes a null factor id, so no "factor" key is sent.
     */
    public ValidateRequest(String type, String data, String code) {
        this(type, data, code, null);
    }

    public ValidateRequest(String type, String data, String code, String factorId) {
        this.type = type;
        this.data = data;
        this.code = code;
        this.factorId = factorId;
    }

    @Override
    public String getURL() {
        // Segments are appended in this order, giving for example <base>/v1/api/validate.
        Uri.Builder uriBuilder = createBaseUriBuilder();
        uriBuilder.appendPath("v1");
        uriBuilder.appendPath("api");
        uriBuilder.appendPath("validate");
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
        params.put("type", type);
        params.put("data", data);
        params.put("code", code);
        // The null check keeps the key out of the map rather than sending a null value.
        if (factorId != null) params.put("factor", factorId);
        return params;
    }

    @Override
    public String getContentType() {
        return null;
    }
}
