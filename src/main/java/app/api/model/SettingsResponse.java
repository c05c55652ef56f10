/*
 * Gson model of a system's settings. Each field is filled from the JSON key named in its
 * SerializedName, and the response body text is kept next to it. Both list fields start as empty
 * lists through the default constructor, so a body that leaves out the key still yields an empty
 * list.
 */
package app.api.model;

import app.account.ScheduleConfig;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Every setting of a system as FetchAllSettingsRequest returns it.
 */
public class SettingsResponse {
    @SerializedName("DoNotDisturb")
    private boolean doNotDisturb;
    @SerializedName("SpamFilter")
    private boolean spamFilter;
    @SerializedName("EmailEnabled")
    private boolean emailNotificationsEnabled;
    @SerializedName("MailAddresses")
    private List<String> emailNotificationsAddresses = new ArrayList<>();
    @SerializedName("BlockedNumbers")
    private List<String> blockedNumbers = new ArrayList<>();
    @SerializedName("BusinessHours")
    private ScheduleConfig businessHours;

    /**
     * transient keeps Gson from reading or writing this field, so it stays null until a caller
     * sets it with setRawBody.
     */
    private transient String rawBody;

    public boolean isDoNotDisturbEnabled() { return doNotDisturb; }

    public boolean isSpamFilter() { return spamFilter; }

    public boolean getEmailNotificationsEnabled() { return emailNotificationsEnabled; }

    public List<String> getEmailNotificationsAddresses() { return emailNotificationsAddresses; }

    public List<String> getBlockedNumbers() { return blockedNumbers; }

    public ScheduleConfig getBusinessHours() { return businessHours; }

    /**
     * Returns the same businessHours object as getBusinessHours.
     */
    public ScheduleConfig getScheduleConfig() { return businessHours; }

    public void setRawBody(String rawBody) { this.rawBody = rawBody; }

    /** The body as the server sent it, for the log. */
    public String getSummary() { return rawBody; }
}
