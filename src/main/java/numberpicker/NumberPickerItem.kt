/*
 * Holds one inventory phone number that Gson maps from the capitalized JSON keys, plus a local
 * selected flag.
 */
package numberpicker

import com.google.gson.annotations.SerializedName

data class NumberPickerItem (
  @SerializedName("PhoneNumber")
  val phoneNumber: String = "",

  @SerializedName("DisplayNumber")
  val displayNumber: String = "",

  @SerializedName("CityState")
  val cityState: String = "",

  @SerializedName("IsTollFree")
  val isTollFree: Boolean = false,

  // UI selection state, not serialized
  @Transient
  var selected: Boolean = false
)
