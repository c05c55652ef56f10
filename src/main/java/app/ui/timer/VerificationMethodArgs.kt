/*
 * Carries a token and a list of contact methods between Android components as a Parcelable.
 * writeToParcel and createFromParcel must keep the same order: token, then the list size, then
 * each contact as a nested Parcelable.
 */
package app.ui.timer

import android.os.Parcel
import android.os.Parcelable
import app.compat.ShopperContact

data class VerificationMethodArgs(
    val token: String,
    val contactMethods: List<ShopperContact>
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(token)

        // The count goes first so the reader knows how many parcelables follow. Reading in any
        // other order misaligns the parcel.
        out.writeInt(contactMethods.size)
        contactMethods.forEach {
            out.writeParcelable(it, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<VerificationMethodArgs> {
        override fun createFromParcel(parcel: Parcel): VerificationMethodArgs {
            val token = parcel.readString()!!
            val size = parcel.readInt()
            val contactMethods = ArrayList<ShopperContact>(size)

            for (i in 0 until size) {
                // Each ShopperContact is rebuilt with this class's loader, and the !! turns a null
                // entry into a NullPointerException.
                contactMethods.add(parcel.readParcelable(VerificationMethodArgs::class.java.classLoader)!!)
            }

            return VerificationMethodArgs(token, contactMethods)
        }

        override fun newArray(size: Int): Array<VerificationMethodArgs?> {
            return arrayOfNulls(size)
        }
    }
}
