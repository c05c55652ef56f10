/*
 * Enumerates authentication methods, each holding a key string that SerializedName also uses as
 * its JSON name. Instances pass through an Android Parcel by constant name.
 */
package app.auth2

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

enum class AuthMethod(val value: String): Parcelable {
    /**
     * Gson reads and writes this annotation, not the value property, so both strings must stay
     * equal.
     */
    @SerializedName("k_pw")
    PASSWORD("k_pw"),
    @SerializedName("k_apikey")
    API_KEY("k_apikey"),
    @SerializedName("k_pin")
    PIN("k_pin"),
    @SerializedName("k_fed")
    FEDERATION("k_fed"),
    @SerializedName("k_oauth")
    OAUTH("k_oauth"),
    @SerializedName("k_fb")
    FACEBOOK("k_fb"),
    @SerializedName("k_wechat")
    WECHAT("k_wechat"),
    @SerializedName("k_amazon")
    AMAZON("k_amazon"),
    @SerializedName("k_google")
    GOOGLE("k_google"),
    @SerializedName("k_tac")
    TAC("k_tac"),
    @SerializedName("p_sms")
    SMS("p_sms"),
    @SerializedName("p_auth")
    AUTHENTICATOR_APP("p_auth"),
    @SerializedName("p_okta")
    OKTA("p_okta"),
    @SerializedName("p_cert")
    CERT("p_cert"),
    @SerializedName("p_u2f")
    U2F("p_u2f"),
    @SerializedName("p_fido2")
    FIDO2("p_fido2");

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the constant name, not value; createFromParcel turns it back with valueOf, so
     * renaming a constant breaks reading parcels that hold the old name.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<AuthMethod> {
        override fun createFromParcel(parcel: Parcel): AuthMethod {
            // A null string fails the !! with NullPointerException, and an unknown name makes
            // valueOf throw IllegalArgumentException.
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<AuthMethod?> {
            return arrayOfNulls(size)
        }
    }
}
