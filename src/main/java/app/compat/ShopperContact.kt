/*
 * Holds one contact id and its contact text, which Gson reads from contact_id and contact_info. It
 * is a Parcelable, so it can be passed between Android components, with CREATOR rebuilding it from
 * a Parcel.
 */
package app.compat

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ShopperContact(@field:SerializedName("contact_id")
                          val contact_id: String, @field:SerializedName("contact_info")
                          val contact_info: String) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(contact_id)
        parcel.writeString(contact_info)
    }

    override fun describeContents(): Int {
        return 0
    }

    class ShopperContactCreator : Parcelable.Creator<ShopperContact?> {
        override fun createFromParcel(parcel: Parcel): ShopperContact? {
            // The strings are read in the same order writeToParcel wrote them. If either read
            // returns null, the !! check throws.
            return ShopperContact(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ShopperContact?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @kotlin.jvm.JvmField
        val CREATOR: Parcelable.Creator<ShopperContact?> = ShopperContactCreator()
    }
}
