/*
 * Base for the app's API requests, built on SsoTokenRequest. It adds the app identification header
 * to whatever headers the parent returns and declares a JSON content type. It returns null params,
 * so subclasses that add nothing send no params. Subclasses override these methods to add params
 * or headers, or to change the content type.
 */
package app.request;

import com.landeto.gdm.gdnetworking.SsoTokenRequest;

import java.util.Map;

abstract public class TelephonyRequest extends SsoTokenRequest {

        public static final String HTTP_APP_HEADER_KEY = "X-GD-App";
        public static final String HTTP_APP_HEADER_VALUE = "smartline-android-4.36.14";

        @Override
        public Map<String, String> getHeaders() {
                // The parent's map is changed in place, so it must be mutable.
                Map<String, String> headers = super.getHeaders();
                headers.put(HTTP_APP_HEADER_KEY, HTTP_APP_HEADER_VALUE);
                return headers;
        }

        @Override
        public String getContentType() {
                return "application/json; charset=utf-8";
        }

        @Override
        public Map<String, Object> getParams() {
                // Subclasses that send params build their own map instead of extending this null.
                return null;
        }
}
