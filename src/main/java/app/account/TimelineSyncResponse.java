/*
 * Gson-mapped sync response holding the thread list under "Threads" and the changes under
 * "Timeline".
 */
package app.account;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TimelineSyncResponse {
  @SerializedName("Threads")
  public List<MessageThread> threads;

  @SerializedName("Timeline")
  public ThreadChanges timeline;
}
