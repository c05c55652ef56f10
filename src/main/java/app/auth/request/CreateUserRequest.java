/*
 * An SSO request that creates a new account. It checks and stores an email, a username, a
 * password, a pin and a plid value. It sends them as POST parameters to the v1/api/mobile/idp/user
 * path, which is appended to the base URI from createBaseUriBuilder. It returns null for the
 * content type and the headers.
 */
package app.auth.request;

import android.net.Uri;

import com.landeto.gdm.auth.core.GdmAuthRuntimeException;

import java.util.HashMap;
import java.util.Map;

import auth.sso2.SsoEndpoint;

import networking.request.HttpMethod;

/**
 * Create new account
 */
public class CreateUserRequest extends SsoEndpoint {
    private String email;
    private String username;
    private String password;
    private String pin;
    private String plid;

    public CreateUserRequest(String email, String username, String password, String pin) {
        // The four-argument form sets plid to "1".
        this(email, username, password, pin, "1");
    }

    /**
     * Each argument must be non-null and non-empty, or a GdmAuthRuntimeException is thrown. The
     * checks run in order, so only the first bad field is reported.
     */
    public CreateUserRequest(String email, String username, String password, String pin, String pilidInput){

        if(email == null || email.isEmpty()){
            throw new GdmAuthRuntimeException("email address is null or empty");
        }

        if(username == null || username.isEmpty()){
            throw new GdmAuthRuntimeException("username is null or empty");
        }

        if(password == null || password.isEmpty()){
            throw new GdmAuthRuntimeException("password null or empty !!!");
        }

        if(pin == null || pin.isEmpty()){
            throw new GdmAuthRuntimeException("pin null or empty !!!");
        }

        if (pilidInput == null || pilidInput.isEmpty()) {
            throw new GdmAuthRuntimeException("plid null or empty !!!");
        }

        this.email = email;
        this.username = username;
        this.password = password;
        this.pin = pin;
        this.plid = pilidInput;
    }

    @Override
    public Map<String, Object> getParams() {
        // getParams builds a new map on each call. The first four keys carry the create_ prefix,
        // while plid is sent under its own name.
        Map<String, Object> params = new HashMap<>();
        params.put("create_email", this.email);
        params.put("create_username", this.username);
        params.put("create_password", this.password);
        params.put("create_pin", this.pin);
        params.put("plid", this.plid);

        return params;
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
    public String getURL() {
        Uri.Builder uriBuilder = createBaseUriBuilder();
        // ie: v1/api/mobile/idp/user
        uriBuilder.appendPath("v1");
        uriBuilder.appendPath("api");
        uriBuilder.appendPath("mobile");
        uriBuilder.appendPath("idp");
        uriBuilder.appendPath("user");

        return uriBuilder.build().toString();
    }

    @Override
    public Map<String, String> getHeaders() {
        return null;
    }


}
