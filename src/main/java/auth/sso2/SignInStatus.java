/*
 * Enumerates sign-in outcomes: network, client and server errors, token and quota problems, and
 * success. It also covers second-factor and app verification requirements, lock states, and the
 * results of validation, resend and token heartbeat calls. Each constant keeps a readable message,
 * and Enum's own name() fulfils StatusCode.
 */
package auth.sso2;

public enum SignInStatus implements StatusCode {
    NETWORK_ERROR("Network error"),
    CLIENT_ERROR("Client error"),
    SERVER_ERROR("Server error"),
    INVALID_TOKEN("Invalid token"),
    PHONE_QUOTA_REACHED("Phone quota reached"),
    SIGN_IN_SUCCESS("Sign in success"),
    REQUIRED_2ND_FACTOR_SMS("SMS 2nd factor required"),
    REQUIRED_2ND_FACTOR_APP("App 2nd factor required"),
    TAC_VERIFICATION_REQUIRED("App verification required"),
    INVALID_PASSWORD("Invalid password"),
    ACCOUNT_TEMPORARILY_LOCKED("Account temporarily locked"),
    ACCOUNT_LOCKED("Account locked"),
    SIGN_IN_ERROR("Sign in error"),
    INVALID_VALIDATION_CODE("Invalid validation code"),
    _2ND_FACTOR_LOCKED("2nd factor locked"),
    FACTOR_ERROR("Factor error"),
    VALIDATION_FACTOR_DETAILS_SUCCESS("Validation factor details success"),
    VERIFICATION_DETAILS_SUCCESS("Verification details success"),
    VALIDATION_RESEND_SUCCESS("Validation resend success"),
    TOKEN_HEARTBEAT_SUCCESS("Token heartbeat success"),
    SMS_SENT("SMS sent."),
    BAD_SETUP("There is a problem with account setup.");
    
    /**
     * Message text from the declaration; for example, SMS_SENT carries "SMS sent.".
     */
    private String statusMessage;

    private SignInStatus(String statusMessage) {
        this.statusMessage = statusMessage;
    }
}
