/*
 * Gson-mapped alert window made of a start time and an end time, both kept as strings, plus an
 * enabled flag. Two schedules are equal only when all three values match. Both hashCode and
 * toString go through the JSON text that GsonHelper produces.
 */
package app.account;

import app.json2.GsonHelper;

import com.google.gson.annotations.SerializedName;

public class AlertSchedule {
    @SerializedName("StartTime")
    private String startTime;

    @SerializedName("EndTime")
    private String endTime;

    @SerializedName("Enabled")
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;

        if (!(obj instanceof AlertSchedule)) return false;

        AlertSchedule alertSchedule = (AlertSchedule) obj;

        return alertSchedule.startTime.equals(this.startTime) &&
                alertSchedule.endTime.equals(this.endTime) &&
                alertSchedule.enabled == this.enabled;
    }

    @Override
    public String toString() {
        return GsonHelper.toJson(this);
    }
}
