/*
 * Models one conversation thread: Gson fills the annotated fields from JSON, and create builds an
 * outgoing SMS thread locally. Transient fields carry client-side data that never goes through
 * Gson. The sender field has no annotation, so Gson maps it by its Java name. equals and hashCode
 * cover the same set of fields, so instances can serve as keys in hash-based collections. Every
 * field has a setter or is reachable through create, and no method checks its input.
 */
package app.account;

import android.net.Uri;

import app.contacts2.PhoneUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;

public class MessageThread {
  private ReplySuggestions sender;
  @SerializedName("TimelineThreadId")
  private String threadId;

  @SerializedName("UnreadEventCount")
  private int unreadEventCount;

  @SerializedName("RepeatedEventCount")
  private int repeatedEventCount;

  @SerializedName("EventType")
  private TimelineEventType eventType;

  @SerializedName("EditTimeUtc")
  private Date editTimeUtc;

  @SerializedName("LastEventCreateTimeUtc")
  private Date lastEventCreateTimeUtc;

  @SerializedName("Endpoint")
  private String endpoint;

  @SerializedName("Transcription")
  private String transcription;

  @SerializedName("Text")
  private String text;

  /**
   * A primitive, so a missing "IsBlocked" leaves it false rather than null.
   */
  @SerializedName("IsBlocked")
  private boolean isBlocked;
  /**
   * Boxed, so getIsSpam returns null when the JSON omits "IsSpam".
   */
  @SerializedName("IsSpam")
  private Boolean isSpam;

  @SerializedName("LastEventMediaType")
  private String lastEventMediaType;

  /**
   * Boxed like isSpam, so it is null when absent from the JSON, while create sets it to true.
   */
  @SerializedName("IsDialable")
  private Boolean isDialable;

  @SerializedName("DeletedEventIds")
  private String[] deletedEventIds;

  /**
   * Gson skips transient fields in both directions, so these four hold only what the setters put
   * there and are lost on any JSON round trip.
   */
  private transient Uri mediaUri;
  private transient String localPath;
  private transient String organizationName;
  private transient Uri avatar;

  public void setOrganizationName(String organizationName) {
    this.organizationName = organizationName;
  }

  public void setAvatar(Uri avatar) {
    this.avatar = avatar;
  }

  /**
   * The new thread gets a random id and both timestamps set to now, so two calls with the same
   * arguments are not equal.
   */
  public static MessageThread create(String number, String message) {
    MessageThread t = new MessageThread();
    t.initialize(number, message);
    return t;
  }

  public void setSender(ReplySuggestions sender) {
    this.sender = sender;
  }

  public void setRepeatedEventCount(int repeatedEventCount) {
    this.repeatedEventCount = repeatedEventCount;
  }

  public void setText(String text) {
    this.text = text;
  }

  public void setThreadId(String threadId) {
    this.threadId = threadId;
  }

  public void setTranscription(String transcription) {
    this.transcription = transcription;
  }

  public void setUnreadEventCount(int unreadEventCount) {
    this.unreadEventCount = unreadEventCount;
  }

  public List<String> getDeletedEventIds() {
    // Arrays.asList gives a fixed-size view backed by the array, so add or remove on the result
    // throws. When the JSON had no "DeletedEventIds" the result is null, not an empty list.
    return (deletedEventIds != null) ? Arrays.asList(deletedEventIds) : null;
  }

  public Uri getMediaUri() {
    return mediaUri;
  }

  public String getLocalPath() {
    return localPath;
  }

  public Date getEditTimeUtc() {
    return editTimeUtc;
  }

  /**
   * Compares the Gson-mapped fields except isSpam; sender and the transient fields are also left
   * out. hashCode uses the same fields, which keeps the two consistent.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof MessageThread)) return false;
    MessageThread that = (MessageThread) o;
    return unreadEventCount == that.unreadEventCount &&
            repeatedEventCount == that.repeatedEventCount &&
            isBlocked == that.isBlocked &&
            Objects.equals(threadId, that.threadId) &&
            eventType == that.eventType &&
            Objects.equals(editTimeUtc, that.editTimeUtc) &&
            Objects.equals(lastEventCreateTimeUtc, that.lastEventCreateTimeUtc) &&
            Objects.equals(endpoint, that.endpoint) &&
            Objects.equals(transcription, that.transcription) &&
            Objects.equals(text, that.text) &&
            Arrays.equals(deletedEventIds, that.deletedEventIds) &&
            Objects.equals(lastEventMediaType, that.lastEventMediaType) &&
            Objects.equals(isDialable, that.isDialable);
  }

  public String getEndpoint() {
    return endpoint;
  }

  public TimelineEventType getEventType() {
    return eventType;
  }

  public Date getLastEventCreateTimeUtc() {
    return lastEventCreateTimeUtc;
  }

  @Override
  public int hashCode() {
    // Objects.hash would hash the array by identity, so deletedEventIds is folded in separately
    // with Arrays.hashCode, the same content check that equals uses.
    int result = Objects.hash(threadId, unreadEventCount, repeatedEventCount,
            eventType, editTimeUtc, lastEventCreateTimeUtc, endpoint, transcription,
            text, isBlocked, lastEventMediaType, isDialable);
    result = 31 * result + Arrays.hashCode(deletedEventIds);
    return result;
  }

  public String getLastEventMediaType() {
    return lastEventMediaType;
  }

  public ReplySuggestions getSender() {
    return sender;
  }

  private void initialize(String destination, String message) {
    // A random UUID gives each locally created thread its own id before any server id exists.
    threadId = UUID.randomUUID().toString();
    unreadEventCount = 0;
    repeatedEventCount = 0;
    eventType = TimelineEventType.OutgoingSms;
    // A Date is a single instant with no time zone, so the UTC calendar only sets how the clock is
    // read. Both timestamps come from separate calls and can differ by a millisecond.
    editTimeUtc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime();
    lastEventCreateTimeUtc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime();
    // The destination is normalised by PhoneUtils.toE164Number instead of being stored as typed.
    this.endpoint = PhoneUtils.toE164Number(destination);
    // Set to an empty string rather than null.
    transcription = "";
    text = message;
    isBlocked = false;
    lastEventMediaType = null;
    isDialable = true;
  }

  public int getRepeatedEventCount() {
    return repeatedEventCount;
  }

  public String getText() {
    return text;
  }

  public String getThreadId() {
    return threadId;
  }

  public String getTranscription() {
    return transcription;
  }

  public int getUnreadEventCount() {
    return unreadEventCount;
  }

  public Boolean isBlocked() {
    // Autoboxes the primitive field, so the result is never null, unlike getIsSpam.
    return isBlocked;
  }

  public Boolean getIsSpam() {
    return isSpam;
  }

  public void setBlocked(boolean blocked) {
    isBlocked = blocked;
  }

  public void setMediaUri(Uri mediaUri) {
    this.mediaUri = mediaUri;
  }

  public void setLocalPath(String localPath) {
    this.localPath = localPath;
  }

  @Override
  public String toString() {
    // Prints only id, type, edit time and text, so two threads that differ in other fields can
    // print the same.
    return "Thread[" + threadId + "] " + eventType + " editTimeUtc: " + editTimeUtc
            + " text: " + text;
  }

  public void setEditTimeUtc(Date editTimeUtc) {
    this.editTimeUtc = editTimeUtc;
  }

  public void setEndpoint(String endpoint) {
    this.endpoint = endpoint;
  }

  public void setEventType(TimelineEventType eventType) {
    this.eventType = eventType;
  }

  public void setSpam(Boolean isSpam) {
    this.isSpam = isSpam;
  }

  public void setLastEventCreateTimeUtc(Date lastEventCreateTimeUtc) {
    this.lastEventCreateTimeUtc = lastEventCreateTimeUtc;
  }

  public void setLastEventMediaType(String lastEventMediaType) {
    this.lastEventMediaType = lastEventMediaType;
  }
}
