/*
 * Gson-mapped response that pairs the list under "Events" with one MessageThread under
 * "TimelineThread".
 */
package app.account;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EventsResponse {
  @SerializedName("Events")
  public List<TimelineEvent> events;

  @SerializedName("TimelineThread")
  public MessageThread timelineThread;
}
