/*
 * Parses a raw authentication HTTP response and reports it through one AuthCallbacks method,
 * chosen by the integer 'code' field in the JSON body. Positive codes are parsed as
 * AuthSuccessResponse and all others as AuthErrorResponse. Code 1 also decodes a JWT and stores it
 * in AccountStore before reporting success. Each outcome is wrapped in an AuthResponse carrying
 * the code, a diagnostic text, a SignInStatus, an ErrorMessages entry, a flag and the raw body.
 * Null arguments throw GdmAuthRuntimeException before any callback runs.
 */
package auth.response2;

import com.landeto.gdm.auth.core.GdmAuthRuntimeException;
import com.landeto.gdm.auth.core.GdmAuthSsoToken;
import com.landeto.gdm.auth.persistence.AccountStore;

import auth.callback.AuthCallbacks;
import auth.model.AuthErrorResponse;
import auth.model.AuthSuccessResponse;
import auth.sso2.AuthResponse;
import auth.sso2.SignInStatus;

import app.json2.GsonHelper;

import networking.request.HttpResponse;

import resources.ids.ErrorMessages;

import org.json.JSONObject;

public class AuthResponseRouter {

    /**
     * Accepts a raw auth response and routes it to the appropriate
     * callback, based on its result code.
     * @param response complete raw response
     * @param callbacks callback sink to handle results
     */
    public static void handleAuthResponse(HttpResponse response, AuthCallbacks callbacks) throws GdmAuthRuntimeException {
        // Each call reaches at most one callback, because every branch below returns or breaks
        // right after invoking it.
        if ( response == null ) {
            throw new GdmAuthRuntimeException("response is null !!!");
        }

        if ( callbacks == null ) {
            throw new GdmAuthRuntimeException("callbacks is null !!!");
        }

        // A null, empty or whitespace-only body counts as empty and is reported as a network error
        // with code 0, without being parsed.
        if ( response.isBodyEmpty() )
        {
            callbacks.onEmptyResponse(new AuthResponse(0,
                    "response was empty, likely offline situation?",
                    SignInStatus.NETWORK_ERROR,
                    ErrorMessages.networkError,
                    false,
                    response.getBody()
            ));
            return;
        }


        // -9999 stays as the reported code when the body is not valid JSON or lacks an integer
        // 'code'. Once the code has been read, a later Gson failure is reported with the real
        // code.
        int code = -9999;
        AuthSuccessResponse successResponse = null;
        AuthErrorResponse authErrorResponse = null;
        try {
            JSONObject jsonObject = new JSONObject(response.getBody());
            code = jsonObject.getInt("code");
            // Only one of the two parsed objects is set, and the other stays null. For example,
            // code -1 fills authErrorResponse and leaves successResponse null.
            if (code > 0) {
                successResponse = GsonHelper.fromJson(response.getBody(), AuthSuccessResponse.class);
            } else {
                authErrorResponse = GsonHelper.fromJson(response.getBody(), AuthErrorResponse.class);
            }
        } catch( Exception e ) {
            // Any parse failure, from JSON or from Gson, becomes a server error with a null
            // payload.
            callbacks.onError(new AuthResponse<AuthSuccessResponse, AuthErrorResponse>(code,
                    "failed to parse json response: " + response.getBody(),
                    SignInStatus.SERVER_ERROR,
                    ErrorMessages.genericError,
                    true,
                    response.getBody()
            ), null );
            return;
        }


        // A positive code other than 1, such as 2, falls to default and is reported as a server
        // error with a null error object, since only the success object was parsed.
        switch(code){
            // success
            case 1:
                // A code-1 response whose data cannot be decoded as a JWT is reported as a client
                // error, and nothing is stored.
                GdmAuthSsoToken token = null;
                try {
                    token = GdmAuthSsoToken.fromJwtString(successResponse.getData());
                } catch (Exception e){
                    callbacks.onError(new AuthResponse<AuthSuccessResponse, AuthErrorResponse>(code,
                            "Problem with JwtString parsing !!!",
                            SignInStatus.CLIENT_ERROR,
                            ErrorMessages.genericError,
                            true,
                            response.getBody()
                    ),null);
                    return;
                }

                // The token and info token are saved before onSuccess runs, so code in the
                // callback already finds them in AccountStore.
                AccountStore.getInstance().saveToken(token, successResponse.getInfoToken(), true);

                callbacks.onSuccess(new AuthResponse<AuthSuccessResponse, AuthErrorResponse>(code,
                        "User is authenticated, no additional data needed. Data element will be a signed JWT",
                        SignInStatus.SIGN_IN_SUCCESS,
                        ErrorMessages.signInSuccess,
                        false,
                        response.getBody()
                ), successResponse);
                break;

            // invalid validation code
            case -1:
                callbacks.onInvalidValidationCode(new AuthResponse<AuthSuccessResponse, AuthErrorResponse>(code,
                        "Invalid validation code",
                        SignInStatus.INVALID_VALIDATION_CODE,
                        ErrorMessages.invalidValidationCode,
                        false,
                        response.getBody()
                ), authErrorResponse);
                break;

            // second factor locked
            case -12:
                // Codes -12, -11, -93 and -92 all go to onAuthFailed. The last three share
                // INVALID_TOKEN and differ only in their diagnostic text.
                callbacks.onAuthFailed(new AuthResponse<AuthSuccessResponse, AuthErrorResponse>(code,
                        "second factor locked. The user has failed entering a 2nd factor code, too many times (limit is 5). Re-auth with password to clear the lock." ,
                        SignInStatus._2ND_FACTOR_LOCKED,
                        ErrorMessages.secondFactorLocked,
                        false,
                        response.getBody()
                ), authErrorResponse);
                break;

            // invalid or expired token
            case -11:
                callbacks.onAuthFailed(new AuthResponse<AuthSuccessResponse, AuthErrorResponse>(code,
                        "bad token. The JWT sent on the token parameter was invalid, or expired.",
                        SignInStatus.INVALID_TOKEN,
                        ErrorMessages.invalidToken,
                        false,
                        response.getBody()
                ), authErrorResponse);
                break;

            // invalid token
            case -93:
                callbacks.onAuthFailed(new AuthResponse<AuthSuccessResponse, AuthErrorResponse>(code,
                        "bad token. The JWT sent on the token parameter was invalid.",
                        SignInStatus.INVALID_TOKEN,
                        ErrorMessages.invalidToken,
                        false,
                        response.getBody()
                ), authErrorResponse);
                break;

            // expired token
            case -92:
                callbacks.onAuthFailed(new AuthResponse<AuthSuccessResponse, AuthErrorResponse>(code,
                        "bad token. The JWT sent on the token parameter was expired.",
                        SignInStatus.INVALID_TOKEN,
                        ErrorMessages.invalidToken,
                        false,
                        response.getBody()
                ), authErrorResponse);
                break;

            // bad arguments
            case -4:
                // Codes -4 and -91 are treated as client errors and sent to onError along with the
                // error object.
                callbacks.onError(new AuthResponse<AuthSuccessResponse, AuthErrorResponse>(code,
                        "Bad arguments sent to API, token, factor, or value were not part of the request",
                        SignInStatus.CLIENT_ERROR,
                        ErrorMessages.genericError,
                        true,
                        response.getBody()
                ), authErrorResponse);
                break;

            // missing auth header
            case -91:
                callbacks.onError(new AuthResponse<AuthSuccessResponse, AuthErrorResponse>(code,
                        "missing auth header.",
                        SignInStatus.CLIENT_ERROR,
                        ErrorMessages.genericError,
                        true,
                        response.getBody()
                ), authErrorResponse);
                break;

            default:
                // Covers 0, negative codes not listed above and positive codes other than 1, all
                // reported as server errors.
                callbacks.onError(new AuthResponse<AuthSuccessResponse, AuthErrorResponse>(code,
                        "unsupported error code",
                        SignInStatus.SERVER_ERROR,
                        ErrorMessages.genericError,
                        true,
                        response.getBody()
                ), authErrorResponse);
                break;
        }
    }
}
