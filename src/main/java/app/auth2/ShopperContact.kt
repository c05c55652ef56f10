/*
 * Pairs a contact id with its info text and moves the pair through an Android Parcel.
 */
package app.auth2

import android.os.Parcel
import android.os.Parcelable

data class ShopperContact(val id: String, val info: String): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes id before info; createFromParcel reads them back in this same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(info)
    }

    companion object CREATOR : Parcelable.Creator<ShopperContact> {
        override fun createFromParcel(parcel: Parcel): ShopperContact {
            // A null in either slot makes !! throw NullPointerException.
            return ShopperContact(parcel.readString()!!,parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ShopperContact?> {
            return arrayOfNulls(size)
        }
    }
}
