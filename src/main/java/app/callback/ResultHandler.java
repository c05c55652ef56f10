/*
 * Declares callbacks that receive an AuthResponse together with a result, an error or a base
 * result, and a cancel notice for that request.
 */
package app.callback;

import app.base.ApiResult;
import app.base.BaseResult;

import auth.sso2.AuthResponse;

public interface ResultHandler {
    void handleResult(final AuthResponse request, final ApiResult result);

    void handleError(final AuthResponse request, final ApiResult error);

    void handleRequest(final AuthResponse request, final BaseResult result);

    void cancel(final AuthResponse request);
}
