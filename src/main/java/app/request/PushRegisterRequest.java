/*
 * Registers a push token for a system by POSTing to the URL and params built in PushRequest.
 */
package app.request;

import networking.request.HttpMethod;

public class PushRegisterRequest extends PushRequest {
    public PushRegisterRequest(String systemId, String token) {
        super(systemId, token);
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.POST;
    }
}
