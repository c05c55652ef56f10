/*
 * Enumerates the outcomes of creating a user: one success constant, plus failures for email,
 * private label, username, password hint, password rules and PIN rules. Each constant stores a
 * readable message. The enum satisfies StatusCode without extra code because every enum already
 * has name().
 */
package auth.sso2;

public enum CreateUserStatus implements StatusCode {
    CREATE_USER_SUCCESS("Create user success"),
    EMAIL_INVALID("Email address invalid"),
    PRIVATE_LABEL_INVALID("Private Label invalid"),
    USERNAME_INVALID("Username is invalid"),
    HINT_MATCHES_PASSWORD("Hint cannot match password"),
    PASSWORD_INVALID("Invalid Password"),
    PASSWORD_INVALID_BLACKLISTED("Invalid password, blacklisted"),
    PASSWORD_INVALID_TOO_SHORT("Invalid Password, too short"),
    PASSWORD_INVALID_TOO_LONG("Invalid password, too long"),
    PASSWORD_INVALID_MISSING_CAP("Invalid password, must contain capital"),
    PASSWORD_INVALID_MISSING_DIGIT("Invalid password, must contain number"),
    PASSWORD_INVALID_LAST_X_DAYS("Invalid password, X days"),
    PASSWORD_INVALID_LAST_X_PASSWORD("Invalid password, same as last password"),
    INVALID_PIN_RESERVED("PIN reserved"),
    INVALID_PIN_LENGTH("PIN must be 4 numeric characters"),
    INVALID_PIN_NONNUMERIC("PIN must be numeric characters only"),
    INVALID_PIN_SEQUENTIAL("PIN cannot be sequential numbers"),
    INVALID_PIN_SINGLE_NUMBER("PIN cannot be the same number repeated");
    
    /**
     * Message text given in each constant's declaration; for example, PASSWORD_INVALID carries
     * "Invalid Password".
     */
    private String statusMessage;

    private CreateUserStatus(String statusMessage) {
        this.statusMessage = statusMessage;
    }
}
