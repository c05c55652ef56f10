/*
 * Carries the claims of an info token as Serializable string properties filled from JSON keys. Two
 * keys carry an info_ prefix that their property names drop. Every property defaults to an empty
 * string.
 */
package app.auth2

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class InfoToken(
        @SerializedName("typ") val typ: String = "",
        @SerializedName("info_shopperId") val shopperId: String = "",
        @SerializedName("plid") val plid: String = "",
        @SerializedName("plt") val plt: String = "",
        @SerializedName("jti") val jti: String = "",
        @SerializedName("auth") val auth: String = "",
        @SerializedName("iat") val iat: String = "",
        @SerializedName("info_cid") val cid: String = "",
        @SerializedName("vat") val vat: String = "",
        @SerializedName("username") val username: String = "",
        @SerializedName("firstname") val firstname: String = "",
        @SerializedName("lastname") val lastname: String = "") : Serializable
