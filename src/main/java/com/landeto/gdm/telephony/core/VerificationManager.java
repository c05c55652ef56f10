/*
 * Drives phone sign-in verification: requesting a code for an identifier, checking a typed code
 * against a server-provided pattern, normalizing a phone number to a +1-prefixed form, and
 * validating a code with the server. Both server calls go through AuthDispatcher with ApiClient.
 * Their auth outcomes are converted into the app's own types: ResultCallback with ApiErrorResponse
 * for the code request, and ResponseListener with HttpResponse for validation. User-facing
 * messages come from string resources read through a context held as a static weak reference set
 * by initialize. getInstance returns null until initialize runs.
 */
package com.landeto.gdm.telephony.core;

import android.content.Context;

import com.landeto.gdm.auth.signin.responses.GdmAuthSuccessResponsePostSignIn;
import com.landeto.gdm.smartline.R;

import networking.ApiClient;
import callback.ResultCallback;
import app.auth.phone.PhoneChallengeRequest;
import app.contacts2.PhoneUtils;
import auth.dispatch.AuthDispatcher;
import log.Logger2;
import log.LoggerFactory;
import app.api.model.ApiErrorResponse;
import networking.request.HttpResponse;
import networking.request.ResponseListener;
import signin.callback.SignInListener;
import auth.sso2.AuthResponse;
import auth.sso2.BaseResultCallback;
import auth.validate.ValidateRequest;
import auth.callback.AuthCallbacks;
import auth.model.AuthErrorResponse;
import auth.model.AuthSuccessResponse;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerificationManager {

    private static Logger2 log = LoggerFactory.getLogger(VerificationManager.class);

    private static VerificationManager instance;
    private static WeakReference<Context> contextRef;

    /**
     * isCodeValid reassigns this whenever init data is present, so it holds the last pattern
     * compiled.
     */
    protected Pattern codePattern;

    private VerificationManager(Context context) {
        contextRef = new WeakReference<>(context);
    }

    public static VerificationManager getInstance() {
        return instance;
    }

    public static void initialize(Context context) {
        instance = new VerificationManager(context);
    }

    /**
     * callback may be null, in which case every outcome is dropped. On success it gets the success
     * data; on failure or error it gets an ApiErrorResponse whose message is already localized.
     */
    public void requestVerificationCode(final String acceleratorId,
                                        final ResultCallback<String> callback) {

        AuthDispatcher.sendPhoneChallengeRequest(
                "espresso-signin",
                ApiClient.getInstance(),
                new PhoneChallengeRequest(acceleratorId), new SignInListener() {
                    @Override
                    public void onFailure(AuthResponse response, BaseResultCallback error) {

                        if (callback != null) {
                            // Stays empty when the response is null, unless the server-error match
                            // below sets it.
                            String message = "";
                            if (response != null) {
                                int code = response.getCode();

                                // These codes point to a number that cannot be used
                                switch (code) {
                                    case -5:
                                    case -4:
                                    case -3:
                                    case -1:
                                        message = contextRef.get().getString(R.string.text_code_invalid_number);
                                        break;
                                    // Any other code, such as 0 or -2, gets the generic text.
                                    default:
                                        message = contextRef.get().getString(R.string.text_code_generic_error);
                                }
                            }

                            // This runs after the switch, so when the error's message equals this
                            // resource's text, it replaces the code-based message.
                            if(error !=null
                                    && contextRef.get().getString(R.string.text_code_invalid_number_server_error).equals(error.getMessage())) {
                                message = contextRef.get().getString(R.string.error_code_400_1001);
                            }

                            // When no error object is given, these defaults are used: -1, -1 and
                            // "unknown".
                            int code = -1;
                            int extendedCode = -1;
                            String status = "unknown";

                            if(error != null) {
                                code = error.getCode();
                                extendedCode = error.getStatus();
                                status = error.getType();
                            }

                            callback.onFailure(new ApiErrorResponse(code, extendedCode, status, message));
                        }
                    }

                    @Override
                    public void onSuccess(AuthResponse response, GdmAuthSuccessResponsePostSignIn success) {

                        if (callback != null) {
                            callback.onSuccess(success.getData());
                        }

                    }

                    @Override
                    public void onError(AuthResponse response, BaseResultCallback error) {

                        if (callback != null) {
                            // The response's user-message resource is formatted with the response
                            // code as its argument; error must be non-null here, unlike in
                            // onFailure.
                            callback.onFailure(new ApiErrorResponse(error.getCode(), error.getStatus(), error.getType(), contextRef.get().getString(response.getUserMessage(), response.getCode())));
                        }

                    }
                });
    }

    /**
     * Recompiles the pattern from init data on each call when init data is available; otherwise
     * reuses the last compiled pattern, and returns false when none was ever compiled. matches
     * requires the whole code to fit: with a six-digit pattern, "123456" passes and "1234567"
     * fails.
     */
    public boolean isCodeValid(String code) {
        if (InitDataProvider.INSTANCE.getInitData() != null) {
            codePattern = Pattern.compile(InitDataProvider.INSTANCE.getInitData().getCodeVerificationRegex());
        }

        if (codePattern != null) {
            Matcher matcher = codePattern.matcher(code);
            return matcher.matches();
        }
        return false;
    }

    /**
     * After non-dialable characters are stripped, input starting with "+" is kept as is. Eleven
     * characters starting with "1" get a "+" ("15551234567" becomes "+15551234567"), and anything
     * else gets "+1" ("5551234567" becomes "+15551234567").
     */
    public String normalizePhoneNumber(String phoneNumber) {
        phoneNumber = PhoneUtils.stripNonDialable(phoneNumber);

        if (!phoneNumber.startsWith("+")) {
            if (phoneNumber.length() == 11 && phoneNumber.startsWith("1")) {
                phoneNumber = "+" + phoneNumber;
            } else if (!phoneNumber.startsWith("+1")) {
                phoneNumber = "+1" + phoneNumber;
            }
        }
        return phoneNumber;
    }

    /**
     * Each auth outcome becomes an HttpResponse carrying the response code and, on failure, a
     * localized message as its body. callbacks may be null, in which case nothing is reported.
     */
    public void verifyCode(String annId, String phone, final ResponseListener callbacks) {

        ValidateRequest request = new ValidateRequest("p_sms", annId, phone);
        AuthDispatcher.sendValidateRequest("espresso-signin",
                ApiClient.getInstance(),
                request,
                new AuthCallbacks() {
                    @Override
                    public void onError(AuthResponse response, AuthErrorResponse error) {
                        if (callbacks != null) {
                            HttpResponse httpResponse =
                                    new HttpResponse(
                                            response.getCode(),
                                            contextRef.get().getString(response.getUserMessage(), response.getCode()),
                                            null);
                            callbacks.onFailure(httpResponse);
                        }
                    }

                    // The invalid-code and too-many-tries outcomes use fixed messages instead of
                    // the response's message resource.
                    @Override
                    public void onInvalidCode(AuthResponse response, AuthErrorResponse error) {

                        if (callbacks != null) {
                            HttpResponse httpResponse =
                                    new HttpResponse(
                                            response.getCode(),
                                            contextRef.get().getString(R.string.text_code_invalid_code),
                                            null);
                            callbacks.onFailure(httpResponse);
                        }
                    }

                    @Override
                    public void onTooManyTries(AuthResponse response, AuthErrorResponse error) {

                        if (callbacks != null) {
                            HttpResponse httpResponse =
                                    new HttpResponse(
                                            response.getCode(),
                                            contextRef.get().getString(R.string.text_code_too_many_tries),
                                            null);
                            callbacks.onFailure(httpResponse);
                        }
                    }

                    @Override
                    public void onFailure(AuthResponse response) {
                        if (callbacks != null) {
                            HttpResponse httpResponse =
                                    new HttpResponse(
                                            response.getCode(),
                                            contextRef.get().getString(response.getUserMessage(), response.getCode()),
                                            null);
                            callbacks.onFailure(httpResponse);
                        }
                    }

                    @Override
                    public void onSuccess(AuthResponse response, AuthSuccessResponse success) {
                        if (callbacks != null) {
                            // Success passes the success object's own code and data instead of the
                            // auth response's code.
                            HttpResponse httpResponse = new HttpResponse(success.getCode(), success.getData(), null);
                            callbacks.onSuccess(httpResponse);
                        }
                    }
                });
    }
}
