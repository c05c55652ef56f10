/*
 * Gson-mapped record of one recent call: its call id, a state string and the date it was received.
 */
package app.account;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Representation of recent call data.
 */
public class CallRecord {
    @SerializedName("CallId")
    public String callId;

    @SerializedName("State")
    public String state;

    @SerializedName("ReceiveDate")
    public Date receiveDate;

}
