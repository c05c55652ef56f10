package app.base;

import auth.sso2.ApiResponse;

/**
 * The body of a refused create-user call: its code and message.
 */
public class ApiResult extends ApiResponse {
}
