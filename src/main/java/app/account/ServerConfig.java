/*
 * Holds one AlertSchedule per weekday, each mapped by Gson from a capitalised day name. equals
 * compares all seven days; hashCode and toString both go through GsonHelper.toJson, so two equal
 * instances get the same hash only if they serialise to the same JSON text. A day missing from the
 * JSON stays null, and the getters return it as null without any default.
 */
package app.account;

import app.json2.GsonHelper;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class ServerConfig {
  @SerializedName("Sunday")
  private AlertSchedule sunday;

  @SerializedName("Monday")
  private AlertSchedule monday;

  @SerializedName("Tuesday")
  private AlertSchedule tuesday;

  @SerializedName("Wednesday")
  private AlertSchedule wednesday;

  @SerializedName("Thursday")
  private AlertSchedule thursday;

  @SerializedName("Friday")
  private AlertSchedule friday;

  @SerializedName("Saturday")
  private AlertSchedule saturday;

  public AlertSchedule getFriday() {
    return friday;
  }

  public AlertSchedule getMonday() {
    return monday;
  }

  public AlertSchedule getSaturday() {
    return saturday;
  }

  public AlertSchedule getSunday() {
    return sunday;
  }

  public AlertSchedule getThursday() {
    return thursday;
  }

  /**
   * The seven days are checked in Monday-to-Sunday order, and the first mismatch returns false.
   * Because Objects.equals is used, a null day matches only another null day, and the outcome
   * depends on AlertSchedule.equals.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ServerConfig)) {
      return false;
    }

    ServerConfig other = (ServerConfig) o;

    if (!Objects.equals(other.monday, this.monday)
            || !Objects.equals(other.tuesday, this.tuesday)
            || !Objects.equals(other.wednesday, this.wednesday)
            || !Objects.equals(other.thursday, this.thursday)
            || !Objects.equals(other.friday, this.friday)
            || !Objects.equals(other.saturday, this.saturday)
            || !Objects.equals(other.sunday, this.sunday)) {
      return false;
    }

    return true;
  }

  public AlertSchedule getTuesday() {
    return tuesday;
  }

  public AlertSchedule getWednesday() {
    return wednesday;
  }

  public void setFriday(AlertSchedule friday) {
    this.friday = friday;
  }

  @Override
  public int hashCode() {
    // Serialising on every call makes this cost grow with the schedule contents. If the object
    // changes while it is a key in a HashMap, the map can no longer find it.
    return toString().hashCode();
  }

  public void setMonday(AlertSchedule monday) {
    this.monday = monday;
  }

  public void setSaturday(AlertSchedule saturday) {
    this.saturday = saturday;
  }

  public void setSunday(AlertSchedule sunday) {
    this.sunday = sunday;
  }

  public void setThursday(AlertSchedule thursday) {
    this.thursday = thursday;
  }

  public void setTuesday(AlertSchedule tuesday) {
    this.tuesday = tuesday;
  }

  public void setWednesday(AlertSchedule wednesday) {
    this.wednesday = wednesday;
  }

  @Override
  public String toString() {
    // Returns JSON rather than a readable summary, and both ScheduleConfig.hashCode and this
    // class's hashCode depend on that output.
    return GsonHelper.toJson(this);
  }
}
