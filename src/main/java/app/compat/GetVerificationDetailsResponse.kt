/*
 * Carries the "data" list of an ApiResponse, filled in by Gson from the "data" field. Equality and
 * the hash code depend only on that list, and a null list hashes to 0.
 */
package app.compat

import auth.sso2.ApiResponse
import com.google.gson.annotations.SerializedName

class GetVerificationDetailsResponse : ApiResponse() {

    @SerializedName("data")
    var data: List<ShopperContact>? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GetVerificationDetailsResponse) return false
        return if (data != other.data) false else true
    }

    override fun hashCode(): Int {
        return data?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "GdmAuthSuccessResponseGetVerificationDetails(data=$data)"
    }

}
