/*
 * Describes the SSO token heartbeat call for one app. It is a POST to the native token heartbeat
 * path under the base SSO URL, sending the app name and an infotoken flag as parameters. The
 * constructor rejects a null or empty app name or app id with GdmAuthRuntimeException, so
 * getParams and getURL can rely on both values being present.
 */
package auth.heartbeat2;

import android.net.Uri;

import com.landeto.gdm.auth.core.GdmAuthRuntimeException;
import com.landeto.gdm.auth.core.GdmAuthSsoToken;

import auth.sso2.SsoRequest;

import java.util.HashMap;
import java.util.Map;

import networking.request.HttpMethod;

public class HeartbeatRequest extends SsoRequest {
    private String appId;
    private String appName;
    /**
     * Nothing in this class changes it after construction, so the parameters always carry
     * infotoken true.
     */
    private boolean infoToken = true;

    public HeartbeatRequest(String appName, GdmAuthSsoToken token, String appId) {
        super(token);
        if (appName == null || appName.isEmpty()) {
            throw new GdmAuthRuntimeException("appName null or empty !!!");
        }
        if (appId == null || appId.isEmpty()) {
            throw new GdmAuthRuntimeException("appId null or empty !!!");
        }
        this.appName = appName;
        this.appId = appId;
    }

    /*
     *  app=<app name>
     *  infotoken=true
     */
    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<>();
        map.put("app", appName);
        map.put("infotoken", infoToken);
        return map;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.POST;
    }

    /*
     *  <base sso url>/v1/api/native/<app id>/token/heartbeat
     */
    @Override
    public String getURL() {
        // For app id abc the result is the base URL followed by
        // /v1/api/native/abc/token/heartbeat. appendPath encodes each segment, so an id that
        // contains a slash stays one segment.
        Uri.Builder uriBuilder = createBaseUriBuilder();
        uriBuilder.appendPath("v1");
        uriBuilder.appendPath("api");
        uriBuilder.appendPath("native");
        uriBuilder.appendPath(appId);
        uriBuilder.appendPath("token");
        uriBuilder.appendPath("heartbeat");
        return uriBuilder.build().toString();
    }
}
