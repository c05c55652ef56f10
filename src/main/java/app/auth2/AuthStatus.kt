package app.auth2

/**
 * Each entry's SerialValue string must equal its value. Zero and positive codes mean sign-in
 * succeeded or needs another step; every negative code is an error (see isError). The numbering
 * has gaps, e.g. nothing between -10 and -13.
 */
enum class AuthStatus(val value: Int) {
    @serialization.SerialValue("0")
    INVALID(0),

    @serialization.SerialValue("1")
    SUCCESS(1),

    @serialization.SerialValue("2")
    SMS(2),

    @serialization.SerialValue("3")
    AUTHENTICATOR_APP(3),

    @serialization.SerialValue("4")
    TAC_REQUIRED(4),

    @serialization.SerialValue("-1")
    INCORRECT_USERNAME_OR_PASSWORD(-1),

    @serialization.SerialValue("-2")
    ACCOUNT_LOCKED(-2),

    @serialization.SerialValue("-3")
    AUTH_IP_BLOCKED(-3),

    @serialization.SerialValue("-4")
    BAD_ARGUMENTS(-4),

    @serialization.SerialValue("-5")
    UNKNOWN_REALM(-5),

    @serialization.SerialValue("-6")
    ADMIN_LOCKED(-6),

    @serialization.SerialValue("-7")
    INVALID_PLID(-7),

    @serialization.SerialValue("-8")
    RESELLER_RESTRICTION(-8),

    @serialization.SerialValue("-9")
    TIMER_LOCKED(-9),

    @serialization.SerialValue("-10")
    BLOCKED_IP(-10),

    @serialization.SerialValue("-13")
    SMS_PHONE_QUOTE_REACHED(-13),

    @serialization.SerialValue("-14")
    SMS_EXTERNAL_ERROR(-14),

    @serialization.SerialValue("-15")
    INVALID_MFA(-15),

    @serialization.SerialValue("-16")
    SHOPPER_NOT_ACTIVE(-16),

    @serialization.SerialValue("-17")
    BLOCKED_COUNTRY(-17),

    @serialization.SerialValue("-20")
    INVALID_ROUTE(-20),

    @serialization.SerialValue("-101")
    PASSWORD_EXPIRED(-101),

    @serialization.SerialValue("-102")
    PASSWORD_RETIRED(-102),

    @serialization.SerialValue("-103")
    TEMPORARY_PASSWORD(-103),

    @serialization.SerialValue("-104")
    TEMPORARY_PASSWORD_EXPIRED(-104),

    @serialization.SerialValue("-105")
    USER_TIMER_LOCKED(-105),

    /**
     * Employee
     */
    @serialization.SerialValue("-201")
    EMPLOYEE_AUTH_FAILED(-201),

    @serialization.SerialValue("-202")
    EMPLOYEE_TIMER_LOCKED(-202),
    ;
}
