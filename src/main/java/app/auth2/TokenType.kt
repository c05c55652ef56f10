package app.auth2

/**
 * The serialized form must equal value. Some forms contain a space, e.g. "signed jwt".
 */
enum class TokenType(private val value: String) {
    @serialization.SerialValue("error")
    ERROR("error"),

    @serialization.SerialValue("jwt")
    JWT("jwt"),

    @serialization.SerialValue("signed jwt")
    SIGNED_JWT("signed jwt"),

    @serialization.SerialValue("encrypted jwt")
    ENCRYPTED_JWT("encrypted jwt"),

    @serialization.SerialValue("collection")
    COLLECTION("collection"),

    @serialization.SerialValue("challenge")
    CHALLENGE("challenge"),

    ;
}
