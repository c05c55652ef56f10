/*
 * Gson body with one number under the capitalized JSON key SwitchboardPhoneNumber.
 */
package app.api.model;

import com.google.gson.annotations.SerializedName;

public class SwitchboardPhoneNumberBody
{
    @SerializedName(value = "SwitchboardPhoneNumber") public String switchboardPhoneNumber;
}
