/*
 * Pairs a week of ServerConfig schedules with a time zone string, both mapped by Gson. Equality
 * compares the two fields, and hashing and printing both go through the JSON that GsonHelper
 * produces.
 */
package app.account;

import app.json2.GsonHelper;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class ScheduleConfig {
  public ServerConfig getSchedules() {
    return schedules;
  }

  public String getTimeZone() {
    return timeZone;
  }

  public void setSchedules(ServerConfig schedules) {
    this.schedules = schedules;
  }

  public void setTimeZone(String timeZone) {
    this.timeZone = timeZone;
  }

  @SerializedName("Schedules")
  private ServerConfig schedules;

  @SerializedName("TimeZone")
  private String timeZone;

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ScheduleConfig)) {
      return false;
    }

    ScheduleConfig other = (ScheduleConfig) o;

    // Objects.equals treats two null values as equal, so two configs with no schedules and no zone
    // are equal.
    if (!Objects.equals(other.schedules, this.schedules)
            || !Objects.equals(other.timeZone, this.timeZone)) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Hashes the serialised JSON text, so each call serialises the whole object graph, nested
    // ServerConfig included.
    return toString().hashCode();
  }

  @Override
  public String toString() {
    return GsonHelper.toJson(this);
  }
}
