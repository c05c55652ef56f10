/*
 * Describes a POST to the SSO service that starts a phone challenge for one number, with
 * remember_me set to true as its only parameter. getURL builds the path on the base from
 * createBaseUriBuilder: phone "5551234" gives .../v1/api/idp/phone/5551234/challenge.
 */
package app.auth.phone;

import android.net.Uri;

import com.landeto.gdm.auth.core.GdmAuthRuntimeException;

import java.util.HashMap;
import java.util.Map;

import networking.request.HttpMethod;

import auth.sso2.SsoEndpoint;

public class PhoneChallengeRequest extends SsoEndpoint {

    private String phone;

    public PhoneChallengeRequest(String phone) {

        // Rejects null or empty numbers up front, since getURL needs the number as a path segment.
        if (phone==null || phone.isEmpty()) {
            throw new GdmAuthRuntimeException("phone null or empty !!!");
        }
        this.phone = phone;
    }

    @Override
    public Map<String, String> getHeaders() {
        return null;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("remember_me", true);
        return params;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getURL() {
        Uri.Builder uriBuilder = createBaseUriBuilder();
        uriBuilder.appendPath("v1");
        uriBuilder.appendPath("api");
        uriBuilder.appendPath("idp");
        uriBuilder.appendPath("phone");
        // appendPath encodes the segment, so characters such as + or spaces in the number do not
        // break the path.
        uriBuilder.appendPath(phone);
        uriBuilder.appendPath("challenge");
        return uriBuilder.build().toString();
    }

    @Override
    public String getContentType() {
        return null;
    }
}
