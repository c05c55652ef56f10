/*
 * Maps an HTTP response from the auth service to exactly one ResultHandler callback carrying an
 * AuthResponse. handleResponse rejects null arguments, then treats an empty body as a
 * cancellation. Otherwise it reads the integer "code" field from the JSON body and deserializes
 * the body with GsonHelper: as a BaseResult when the code is 1, or as an ApiResult for any other
 * code. A switch on that code then picks the status, the message constant and the callback:
 * handleRequest for success, handleResult for the listed codes from 1002 to 1036 except 1008, and
 * handleError for -1, 1008, unknown codes and parse failures.
 */
package auth.response;

import com.landeto.gdm.auth.core.GdmAuthRuntimeException;

import app.base.BaseResult;
import app.base.ApiResult;
import app.callback.ResultHandler;
import app.json2.GsonHelper;
import auth.sso2.AuthResponse;
import auth.sso2.CreateUserStatus;
import auth.sso2.SignInStatus;
import networking.request.HttpResponse;
import resources.ids.ErrorMessages;

import org.json.JSONObject;

public class AuthResponseHandler {

    /**
     * Static with no shared state. It throws GdmAuthRuntimeException for a null response or null
     * callbacks before any callback is invoked, so callers get an exception rather than a callback
     * in those cases.
     */
    public static void handleResponse(HttpResponse response, ResultHandler callbacks) throws GdmAuthRuntimeException {
        if (response == null)
            throw new GdmAuthRuntimeException("response is null !!!");
        if (callbacks == null)
            throw new GdmAuthRuntimeException("callbacks is null !!!");
        // An empty body goes to cancel, not handleError, with code 0 and NETWORK_ERROR. It returns
        // before JSON parsing, which would otherwise throw on the empty text and be reported as a
        // server error.
        if (response.isBodyEmpty()) {
            callbacks.cancel(new AuthResponse(
                    0,
                    "response was empty, likely offline situation?",
                    SignInStatus.NETWORK_ERROR,
                    ErrorMessages.OFFLINE,
                    false,
                    response.getBody()));
            return;
        }

        // Only one of result and errors is assigned below, depending on the code. handleRequest
        // receives the BaseResult, while the error callbacks receive the ApiResult, or null after
        // a parse failure.
        ApiResult errors = null;
        BaseResult result = null;
        // -9999 is the code reported by the parse-failure callback when the body is not JSON or
        // lacks an integer code field, because code is only overwritten once getInt succeeds. If
        // Gson fails afterwards, the real code is reported instead.
        int code = -9999;

        // first find out if it's a success or an error result
        try {
            // The body is parsed twice: here only to read the code, then again by GsonHelper into
            // the type that the code selects.
            JSONObject json = new JSONObject(response.getBody());
            code = json.getInt("code");
            // Only code 1 counts as success; every other value, including 0 and negative codes, is
            // deserialized as an ApiResult.
            if (code == 1) {
                result = GsonHelper.fromJson(response.getBody(), BaseResult.class);
            }
            else {
                errors = GsonHelper.fromJson(response.getBody(), ApiResult.class);
            }
        }
        catch (Exception ex) {
            // Any exception from either parse ends here with SERVER_ERROR and a null payload. The
            // method then returns, so the switch only ever sees a code that was read successfully.
            callbacks.handleError(new AuthResponse(
                    code,
                    "failed to parse json response: " + response.getBody(),
                    SignInStatus.SERVER_ERROR,
                    ErrorMessages.UNEXPECTED_RESPONSE,
                    true,
                    response.getBody()), null);
            return;
        }

        // Each case breaks, so one callback fires per response. Example: a body with code 1018 was
        // parsed as an ApiResult above and reaches handleResult with PASSWORD_INVALID_TOO_SHORT
        // and that ApiResult.
        switch (code) {
            // -1 goes to handleError, like 1008 and unknown codes, rather than to handleResult.
            case -1:
                callbacks.handleError(new AuthResponse(
                        code,
                        "Unknown error",
                        SignInStatus.SERVER_ERROR,
                        ErrorMessages.SERVICE_FAILURE,
                        true,
                        response.getBody()), errors);
                break;
            // This is the only branch that uses handleRequest and the only one that passes the
            // BaseResult. The fifth AuthResponse argument is false here and on the empty-body
            // path, and true on every other path.
            case 1: // SUCCESS
                callbacks.handleRequest(new AuthResponse(
                        code,
                        "New User created. JWT is set",
                        CreateUserStatus.CREATE_USER_SUCCESS,
                        ErrorMessages.CREATE_USER_SUCCESS,
                        false,
                        response.getBody()), result);
                break;
            // 1002 and 1004 share one outcome, so the caller can tell them apart only through the
            // code carried in the AuthResponse.
            case 1002:
            case 1004:
                callbacks.handleResult(new AuthResponse(
                        code,
                        "There is a problem with the specified email address",
                        CreateUserStatus.EMAIL_INVALID,
                        ErrorMessages.EMAIL_INVALID,
                        true,
                        response.getBody()), errors);
                break;
            case 1003:
                callbacks.handleResult(new AuthResponse(
                        code,
                        "There is a problem with the specified private label",
                        CreateUserStatus.PRIVATE_LABEL_INVALID,
                        ErrorMessages.PRIVATE_LABEL_INVALID,
                        true,
                        response.getBody()), errors);
                break;
            // 1005 and 1006 report the same USERNAME_INVALID status and differ only in the message
            // constant.
            case 1005:
                callbacks.handleResult(new AuthResponse(
                        code,
                        "There is a problem with the specified username",
                        CreateUserStatus.USERNAME_INVALID,
                        ErrorMessages.USERNAME_INVALID_1005,
                        true,
                        response.getBody()), errors);
                break;
            case 1006:
                callbacks.handleResult(new AuthResponse(
                        code,
                        "There is a problem with the specified username",
                        CreateUserStatus.USERNAME_INVALID,
                        ErrorMessages.USERNAME_INVALID_1006,
                        true,
                        response.getBody()), errors);
                break;
            // This code carries SignInStatus.SERVER_ERROR but is delivered through handleResult,
            // unlike -1 and 1008, which use handleError.
            case 1007:
                callbacks.handleResult(new AuthResponse(
                        code,
                        "ECOMM Service failure",
                        SignInStatus.SERVER_ERROR,
                        ErrorMessages.SERVICE_FAILURE,
                        true,
                        response.getBody()), errors);
                break;
            case 1008:
                callbacks.handleError(new AuthResponse(
                        code,
                        "XSD schema error",
                        SignInStatus.SERVER_ERROR,
                        ErrorMessages.SCHEMA_ERROR,
                        true,
                        response.getBody()), errors);
                break;
            case 1014:// HINT_MATCHES_PASSWORD
                callbacks.handleResult(new AuthResponse(
                        code,
                        "ECOMM Service failure",
                        CreateUserStatus.HINT_MATCHES_PASSWORD,
                        ErrorMessages.HINT_MATCHES_PASSWORD,
                        true,
                        response.getBody()), errors);
                break;
            case 1016:
                callbacks.handleResult(new AuthResponse(
                        code,
                        "Reserved password error",
                        CreateUserStatus.PASSWORD_INVALID,
                        ErrorMessages.PASSWORD_RESERVED,
                        true,
                        response.getBody()), errors);
                break;
            case 1017:
                callbacks.handleResult(new AuthResponse(
                        code,
                        "Invalid password, blacklisted",
                        CreateUserStatus.PASSWORD_INVALID_BLACKLISTED,
                        ErrorMessages.PASSWORD_BLACKLISTED,
                        true,
                        response.getBody()), errors);
                break;
            case 1018:
                callbacks.handleResult(new AuthResponse(
                        code,
                        "Invalid password, too short",
                        CreateUserStatus.PASSWORD_INVALID_TOO_SHORT,
                        ErrorMessages.PASSWORD_TOO_SHORT,
                        true,
                        response.getBody()), errors);
                break;
            case 1019:
                callbacks.handleResult(new AuthResponse(
                        code,
                        "Invalid password, too long",
                        CreateUserStatus.PASSWORD_INVALID_TOO_LONG,
                        ErrorMessages.PASSWORD_TOO_LONG,
                        true,
                        response.getBody()), errors);
                break;
            case 1020:
                callbacks.handleResult(new AuthResponse(
                        code,
                        "Invalid password, must have at least one uppercase letter",
                        CreateUserStatus.PASSWORD_INVALID_MISSING_CAP,
                        ErrorMessages.PASSWORD_MISSING_CAP,
                        true,
                        response.getBody()), errors);
                break;
            case 1021:
                callbacks.handleResult(new AuthResponse(
                        code,
                        "Invalid password, must contain at least one number",
                        CreateUserStatus.PASSWORD_INVALID_MISSING_DIGIT,
                        ErrorMessages.PASSWORD_MISSING_DIGIT,
                        true,
                        response.getBody()), errors);
                break;
            case 1022:
                callbacks.handleResult(new AuthResponse(
                        code,
                        "Invalid password, same as last password",
                        CreateUserStatus.PASSWORD_INVALID_LAST_X_DAYS,
                        ErrorMessages.PASSWORD_SAME_AS_LAST,
                        true,
                        response.getBody()), errors);
                break;
            case 1023:
                callbacks.handleResult(new AuthResponse(
                        code,
                        "Invalid PASSWORD, used recently",
                        CreateUserStatus.PASSWORD_INVALID_LAST_X_PASSWORD,
                        ErrorMessages.PASSWORD_USED_RECENTLY,
                        true,
                        response.getBody()), errors);
                break;
            case 1032:
                callbacks.handleResult(new AuthResponse(
                        code,
                        "Invalid PIN",
                        CreateUserStatus.INVALID_PIN_RESERVED,
                        ErrorMessages.PIN_RESERVED,
                        true,
                        response.getBody()), errors);
                break;
            case 1033:
                callbacks.handleResult(new AuthResponse(
                        code,
                        "Invalid PIN, must be 4 numeric characters",
                        CreateUserStatus.INVALID_PIN_LENGTH,
                        ErrorMessages.PIN_LENGTH,
                        true,
                        response.getBody()), errors);
                break;
            case 1034:
                callbacks.handleResult(new AuthResponse(
                        code,
                        "Invalid PIN, non-numeric characters",
                        CreateUserStatus.INVALID_PIN_NONNUMERIC,
                        ErrorMessages.PIN_NONNUMERIC,
                        true,
                        response.getBody()), errors);
                break;
            case 1035:
                callbacks.handleResult(new AuthResponse(
                        code,
                        "Invalid PIN, sequential",
                        CreateUserStatus.INVALID_PIN_SEQUENTIAL,
                        ErrorMessages.PIN_SEQUENTIAL,
                        true,
                        response.getBody()), errors);
                break;
            case 1036:
                callbacks.handleResult(new AuthResponse(
                        code,
                        "Invalid PIN, repeated character",
                        CreateUserStatus.INVALID_PIN_SINGLE_NUMBER,
                        ErrorMessages.PIN_REPEATED,
                        true,
                        response.getBody()), errors);
                break;
            // Any code without a case, such as 0, 1001, 1009 to 1013, 1015 or 1024 to 1031, lands
            // here and goes to handleError with UNEXPECTED_RESPONSE and the ApiResult parsed
            // above.
            default:
                callbacks.handleError(new AuthResponse(
                        code,
                        "unsupported error code",
                        SignInStatus.SERVER_ERROR,
                        ErrorMessages.UNEXPECTED_RESPONSE,
                        true,
                        response.getBody()), errors);
        }
    }
}
