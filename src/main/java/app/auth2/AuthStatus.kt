/*
 * Lists authentication result codes, and for each one Gson reads and writes a string through
 * SerializedName that matches its integer value. Zero and positive codes stand for success or a
 * further step such as SMS or an authenticator app. Negative codes stand for failures. The isError
 * extension relies on that sign split, so a new code's sign decides how callers classify it.
 */
package app.auth2

import com.google.gson.annotations.SerializedName

enum class AuthStatus(val value: Int) {
    @SerializedName("0")
    INVALID(0),

    @SerializedName("1")
    SUCCESS(1),

    @SerializedName("2")
    SMS(2),

    @SerializedName("3")
    AUTHENTICATOR_APP(3),

    @SerializedName("4")
    TAC_REQUIRED(4),

    @SerializedName("-1")
    INCORRECT_USERNAME_OR_PASSWORD(-1),

    @SerializedName("-2")
    ACCOUNT_LOCKED(-2),

    @SerializedName("-3")
    AUTH_IP_BLOCKED(-3),

    @SerializedName("-4")
    BAD_ARGUMENTS(-4),

    @SerializedName("-5")
    UNKNOWN_REALM(-5),

    @SerializedName("-6")
    ADMIN_LOCKED(-6),

    @SerializedName("-7")
    INVALID_PLID(-7),

    @SerializedName("-8")
    RESELLER_RESTRICTION(-8),

    @SerializedName("-9")
    TIMER_LOCKED(-9),

    @SerializedName("-10")
    BLOCKED_IP(-10),

    /**
     * Codes -11, -12, -18 and -19 have no entry. Gson turns an unlisted enum string into null
     * rather than failing, so a parsed status can be null.
     */
    @SerializedName("-13")
    SMS_PHONE_QUOTE_REACHED(-13),

    @SerializedName("-14")
    SMS_EXTERNAL_ERROR(-14),

    @SerializedName("-15")
    INVALID_MFA(-15),

    @SerializedName("-16")
    SHOPPER_NOT_ACTIVE(-16),

    @SerializedName("-17")
    BLOCKED_COUNTRY(-17),

    @SerializedName("-20")
    INVALID_ROUTE(-20),

    @SerializedName("-101")
    PASSWORD_EXPIRED(-101),

    @SerializedName("-102")
    PASSWORD_RETIRED(-102),

    @SerializedName("-103")
    TEMPORARY_PASSWORD(-103),

    @SerializedName("-104")
    TEMPORARY_PASSWORD_EXPIRED(-104),

    @SerializedName("-105")
    USER_TIMER_LOCKED(-105),

    /**
     * Employee
     */
    @SerializedName("-201")
    EMPLOYEE_AUTH_FAILED(-201),

    @SerializedName("-202")
    EMPLOYEE_TIMER_LOCKED(-202),
    ;
}
