/*
 * Gson request body with one phone number under the JSON key phoneNumber.
 */
package app.api.model;

import com.google.gson.annotations.SerializedName;

public class PhoneNumberBody
{
    @SerializedName(value = "phoneNumber") public String phoneNumber;
}
