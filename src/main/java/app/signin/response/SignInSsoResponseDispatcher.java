/*
 * Turns the raw HTTP reply to an SSO sign-in request into a call on SignInCallbacks. It follows
 * the same code-driven path as SignInResponseDispatcher but stores an SSO token instead of an
 * account. The integer code field in the body picks the payload type: positive parses as success,
 * zero or negative as failure. The switch then maps each code to a callback, status and message.
 * On code 1, the success data becomes a GdmAuthSsoToken that is saved before success is reported.
 * Null arguments throw, an empty body becomes a network error, and parse failures become server
 * errors.
 */
package app.signin.response;

import com.landeto.gdm.auth.core.GdmAuthRuntimeException;
import com.landeto.gdm.auth.core.GdmAuthSsoToken;
import com.landeto.gdm.auth.signin.responses.GdmAuthFailureResponsePostSignIn;
import com.landeto.gdm.auth.signin.responses.GdmAuthSuccessResponsePostSignIn;

import networking.request.HttpResponse;

import app.json2.GsonHelper;

import org.json.JSONObject;

import auth.sso2.AuthResponse;
import auth.sso2.SignInStatus;

import resources.ids.ErrorMessages;

import signin.SignInCallbacks;

public class SignInSsoResponseDispatcher {
    static public void handleSsoSignInResponse(final HttpResponse response, final SignInCallbacks callbacks) throws GdmAuthRuntimeException {


        // Null arguments throw instead of reaching a callback, so callers must handle
        // GdmAuthRuntimeException.
        if (response == null) throw new GdmAuthRuntimeException("response is null !!!");
        if (callbacks == null) throw new GdmAuthRuntimeException("callbacks is null !!!");


        // An empty body is reported as a network error with code 0, without attempting to parse.
        if (response.isBodyEmpty()) {
            callbacks.onNetworkError(new AuthResponse(0, "response was empty, likely offline situation?",
                    SignInStatus.NETWORK_ERROR, ErrorMessages.NETWORK_ERROR, false, response.getBody()));
            return;
        }


        // Stays -9999 only when the code field cannot be read, and is then passed as the code of
        // the parse-error response.
        int errorCode = -9999;

        GdmAuthSuccessResponsePostSignIn success = null;
        GdmAuthFailureResponsePostSignIn failure = null;


        try {
            errorCode = new JSONObject(response.getBody()).getInt("code");
            // The sign of the code picks the payload class: code 3 fills success, code -2 fills
            // failure, and the other stays null.
            if (errorCode > 0) success = GsonHelper.fromJson(response.getBody(), GdmAuthSuccessResponsePostSignIn.class);
            else failure = GsonHelper.fromJson(response.getBody(), GdmAuthFailureResponsePostSignIn.class);

        } catch (Exception e) {
            // Reached for a missing or non-integer code and for payload mapping failures; the
            // payload argument is null.
            callbacks.onSignInError(new AuthResponse(errorCode, "failed to parse json response: "+response.getBody(),
                    SignInStatus.SERVER_ERROR,
                    ErrorMessages.GENERIC_ERROR, true, response.getBody())  , null);
            return;
        }


        switch (errorCode) {
            case 1: {//success

                GdmAuthSsoToken ssoToken = null;

                // The data must hold a JWT string that GdmAuthSsoToken can read. On failure, a
                // client error is reported, and neither the token save nor the success callback
                // happens.
                try { ssoToken = GdmAuthSsoToken.fromJwtString(success.getData()); }
                catch (Exception e) {
                callbacks.onSignInError(new AuthResponse(errorCode, "Problem with JwtString parsing !!!",
                        SignInStatus.CLIENT_ERROR, ErrorMessages.GENERIC_ERROR, true, response.getBody()), null);
                break;
                }


                // The token is saved through saveToken rather than saveAccount, and before the
                // success callback, so the callback can already find it in the store.
                com.landeto.gdm.auth.persistence.AccountStore.getInstance().saveToken(ssoToken, success.getInfoToken(), true);


                callbacks.onSignInSuccess(new AuthResponse(errorCode, "User is authenticated, no additional data needed. Data element will be a signed JWT",
                        SignInStatus.SIGN_IN_SUCCESS, ErrorMessages.SIGN_IN_SUCCESS, false, response.getBody()), success);
                break;
            }

            case 2:
                // Codes 2 and 3 reach the same callback and differ only in REQUIRED_2ND_FACTOR_SMS
                // versus REQUIRED_2ND_FACTOR_APP and their messages.
                callbacks.onSecondFactorRequired(new AuthResponse(errorCode, "Second factor authentication required. A validation code was sent to users phone.",
                        SignInStatus.REQUIRED_2ND_FACTOR_SMS, ErrorMessages.SMS_CODE_SENT, false, response.getBody()), success);
                break;
            case 3:
                callbacks.onSecondFactorRequired(new AuthResponse(errorCode, "Second factor authentication required. A validation code was generated in the authenticator app",
                        SignInStatus.REQUIRED_2ND_FACTOR_APP, ErrorMessages.VERIFICATION_REQUIRED, false, response.getBody()), success);
                break;
            case 4: {
                // Code 4 is positive, so the verification callback receives the parsed success
                // payload.
                callbacks.onVerificationRequired(new AuthResponse(errorCode, "Verification required for authentication",
                        SignInStatus.TAC_VERIFICATION_REQUIRED, ErrorMessages.VERIFICATION_REQUIRED, false, response.getBody()), success);
                break;
            }
            case -1: {  //credentials were incorrect
                // The false fifth argument here matches the network, success, second-factor and
                // verification outcomes. Every other negative code passes true.
                callbacks.onInvalidCredentials(new AuthResponse(errorCode, "Invalid username or password",
                        SignInStatus.INVALID_PASSWORD, ErrorMessages.INVALID_CREDENTIALS, false, response.getBody()), failure);
                break;
            }
            case -2: {  //account locked:
                callbacks.onSignInError(new AuthResponse(errorCode, "Account is locked. Too many failed login attempts",
                        SignInStatus.ACCOUNT_LOCKED, ErrorMessages.ACCOUNT_LOCKED, true, response.getBody()), failure);
                break;
            }
            case -3: {
                // This is the only negative code with a dedicated lock callback; -2, -6 and -9
                // report ACCOUNT_LOCKED through onSignInError instead.
                callbacks.onAccountTemporarilyLocked(new AuthResponse(errorCode, "Authentication failed, and has failed from the requesting IP many times.",
                        SignInStatus.ACCOUNT_TEMPORARILY_LOCKED, ErrorMessages.ACCOUNT_TEMPORARILY_LOCKED, true, response.getBody()), failure);
                break;
            }
            case -4: {
                callbacks.onSignInError(new AuthResponse(errorCode, "Bad arguments sent to API, username and/or password parameter were not part of the request",
                        SignInStatus.CLIENT_ERROR, ErrorMessages.GENERIC_ERROR, true, response.getBody()), failure);
                break;
            }
            case -5: {
                callbacks.onSignInError(new AuthResponse(errorCode, "unknown realm. The realm request parameter was set to an unrecognized value. We currently only support idp",
                        SignInStatus.CLIENT_ERROR, ErrorMessages.GENERIC_ERROR, true, response.getBody()), failure);
                break;
            }
            case -6: {  //fraud/admin lock
                callbacks.onSignInError(new AuthResponse(errorCode, "fraud or admin locked. The user admin has locked the user or is marked as fraudulent",
                        SignInStatus.ACCOUNT_LOCKED, ErrorMessages.ACCOUNT_LOCKED, true, response.getBody()), failure);
                break;
            }
            case -7: {  //invalid plid
                callbacks.onSignInError(new AuthResponse(errorCode, "invalid plid under current host",
                        SignInStatus.CLIENT_ERROR, ErrorMessages.GENERIC_ERROR, true, response.getBody()), failure);
                break;
            }
            case -8: { //reseller restriction
                callbacks.onSignInError(new AuthResponse(errorCode, "reseller restriction enabled.",
                        SignInStatus.CLIENT_ERROR, ErrorMessages.GENERIC_ERROR, true, response.getBody()), failure);
                break;
            }
            case -9: {  //time locked
                callbacks.onSignInError(new AuthResponse(errorCode, "user has been timer locked",
                        SignInStatus.ACCOUNT_LOCKED, ErrorMessages.ACCOUNT_LOCKED, true, response.getBody()), failure);
                break;
            }
            case -10: {  //request blocked
                callbacks.onSignInError(new AuthResponse(errorCode, "request was made from a blocked IP",
                        SignInStatus.SIGN_IN_ERROR, ErrorMessages.GENERIC_ERROR, true, response.getBody()), failure);
                break;
            }
            case -13: {
                // Phone quota has its own status but shares the generic message.
                callbacks.onSignInError(new AuthResponse(errorCode, "phone quota reached",
                        SignInStatus.PHONE_QUOTA_REACHED, ErrorMessages.GENERIC_ERROR, true, response.getBody()), failure);
                break;
            }
            default: {
                // Catches every unlisted code, such as 0, -11 or 5. For a positive code like 5,
                // failure is null because the body was parsed as success.
                callbacks.onSignInError(new AuthResponse(errorCode, "unsupported error code",
                        SignInStatus.SERVER_ERROR, ErrorMessages.GENERIC_ERROR, true, response.getBody()), failure);
                break;
            }
        }
    }
}
