/*
 * Describes a POST that sends a username and password to a token path keyed by the client id. The
 * constructors check and store the values, getURL appends the client id to the path from
 * createBaseUriBuilder, and getParams hands back the body fields.
 */
package app.auth3;

import android.net.Uri;

import com.landeto.gdm.auth.core.GdmAuthRuntimeException;

import java.util.HashMap;
import java.util.Map;

import networking.request.HttpMethod;

import auth.sso2.SsoEndpoint;

public class TokenRequest extends SsoEndpoint {

    private String username;
    private String password;
    private boolean perValue;
    private String appId;


    /**
     * Sends per as true when the caller gives no flag.
     */
    public TokenRequest(final String username, final String password, final String clientId) {

        this(username, password, true, clientId);
    }


    public TokenRequest(
            final String username, final String password, final boolean perToken, final String clientId) {

        // Each check throws GdmAuthRuntimeException before any field is assigned, so a built
        // instance always holds a non-empty username, password and client id.
        if (username == null || username.isEmpty()) {

            throw new GdmAuthRuntimeException("username null or empty !!!");
        }

        if (password == null || password.isEmpty()) {

            throw new GdmAuthRuntimeException("password null or empty !!!");
        }

        if (clientId == null || clientId.isEmpty()) {

            throw new GdmAuthRuntimeException("appId null or empty !!!");
        }

        this.username = username;
        this.password = password;
        this.perValue = perToken;
        this.appId = clientId;
    }


    @Override
    public String getURL() {

        // With client id abc the path ends in v1/api/native/abc/token after whatever base the
        // builder starts with; appendPath encodes each segment.
        Uri.Builder uriBuilder = createBaseUriBuilder();

        uriBuilder.appendPath("v1");
        uriBuilder.appendPath("api");
        uriBuilder.appendPath("native");
        uriBuilder.appendPath(appId);
        uriBuilder.appendPath("token");

        return uriBuilder.build().toString();
    }


    @Override
    public HttpMethod getRequestMethod() {

        return HttpMethod.POST;
    }


    @Override
    public String getContentType() {

        return null;
    }


    @Override
    public Map<String, String> getHeaders() {

        return null;
    }


    @Override
    public Map<String, Object> getParams() {

        // A new map is made on every call; infotoken is always true, while per follows the
        // constructor flag.
        Map<String, Object> params = new HashMap<>();

        params.put("username", username);
        params.put("password", password);
        params.put("infotoken", Boolean.TRUE);
        params.put("per", perValue);

        return params;
    }
}
