/*
 * Lists the token kinds, each serialized by Gson as the matching SerializedName string. The
 * private value duplicates that string and is not exposed.
 */
package app.auth2

import com.google.gson.annotations.SerializedName

enum class TokenType(private val value: String) {
    @SerializedName("error")
    ERROR("error"),

    @SerializedName("jwt")
    JWT("jwt"),

    @SerializedName("signed jwt")
    SIGNED_JWT("signed jwt"),

    @SerializedName("encrypted jwt")
    ENCRYPTED_JWT("encrypted jwt"),

    @SerializedName("collection")
    COLLECTION("collection"),

    @SerializedName("challenge")
    CHALLENGE("challenge"),

    ;
}
