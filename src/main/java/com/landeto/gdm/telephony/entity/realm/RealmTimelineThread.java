/*
 * Persists a summary of one conversation thread in Realm, keyed by timelineThreadId. It holds the
 * endpoint and details of the last event: its creation time, type, text, media type and
 * transcription. It also keeps unread and repeated event counts, draft text and image, and
 * blocked, spam, dummy and deleted flags. The event type is stored as the enum's name and read
 * back through TimelineEventType.fromString. blocked is a primitive behind a Boolean getter and
 * setter, while isSpam is a nullable Boolean throughout.
 */
package com.landeto.gdm.telephony.entity.realm;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.Date;

import app.account.TimelineEventType;

/**
 * Timeline thread object for Realm
 */
public class RealmTimelineThread extends RealmObject {

    @PrimaryKey
    @Required
    private String timelineThreadId;
    /**
     * Indexed, like markedDeleted and lastEventCreateTimeUtc, for use in Realm queries.
     */
    @Index
    private boolean dummy;
    /**
     * Primitive, so isBlocked never returns null. setBlocked unboxes its Boolean argument, so
     * passing null throws a NullPointerException.
     */
    private boolean blocked;
    private Date localEditTime;
    private String draftMessageText;
    private String draftImageUri;
    @Index
    private boolean markedDeleted;
    private int repeatedEventCount;     // number of repeated events

    /**
     * Required, as are lastEventCreateTimeUtc and editTimeUtc, so Realm will not store a null
     * value in these fields.
     */
    @Required
    private String endpoint;

    @Index
    @Required
    private Date lastEventCreateTimeUtc;
    @Required
    private Date editTimeUtc;

    private String text;
    private String eventType;
    private String lastEventMediaType;                 // media type of the last event

    /**
     * Boxed, so unlike blocked it can hold null, and isSpam returns that null as is.
     */
    private Boolean isSpam;                         // true for marked spam numbers
    private int unreadEventCount;
    private String transcription;

    public String getDraftImageUri() {
        return draftImageUri;
    }

    public String getDraftMessageText() {
        return draftMessageText;
    }

    public Date getEditTimeUtc() {
        return editTimeUtc;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public TimelineEventType getEventType() {
        // Uses the same name-based conversion as RealmTimelineEvent.getType.
        return TimelineEventType.fromString(eventType);
    }

    public Date getLastEventCreateTimeUtc() {
        return lastEventCreateTimeUtc;
    }

    public String getLastEventMediaType() {
        return lastEventMediaType;
    }

    public Date getLocalEditTime() {
        return localEditTime;
    }

    public int getRepeatedEventCount() {
        return repeatedEventCount;
    }

    public String getText() {
        return text;
    }

    public String getTimelineThreadId() {
        return timelineThreadId;
    }

    public String getTranscription() {
        return transcription;
    }

    public int getUnreadEventCount() {
        return unreadEventCount;
    }

    public Boolean isBlocked() {
        return blocked;
    }

    /**
     * Check if this is a temporary (dummy) or real thread.
     *
     * @return true if this is a dummy thread
     */
    public boolean isDummy() {
        return dummy;
    }

    public boolean isMarkedDeleted() {
        return markedDeleted;
    }

    public Boolean isSpam() {
        return isSpam;
    }

    public void setBlocked(Boolean blocked) {
        this.blocked = blocked;
    }

    public void setDraftImageUri(String draftImageUri) {
        this.draftImageUri = draftImageUri;
    }

    public void setDraftMessageText(String draftMessageText) {
        this.draftMessageText = draftMessageText;
    }

    public void setDummy(boolean dummy) {
        this.dummy = dummy;
    }

    public void setEditTimeUtc(Date editTimeUtc) {
        this.editTimeUtc = editTimeUtc;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setEventType(TimelineEventType eventType) {
        // Passing null clears the stored type.
        this.eventType = (eventType != null) ? eventType.name() : null;
    }

    public void setIsSpam(Boolean spam) {
        isSpam = spam;
    }

    public void setLastEventCreateTimeUtc(Date lastEventCreateTimeUtc) {
        this.lastEventCreateTimeUtc = lastEventCreateTimeUtc;
    }

    public void setLastEventMediaType(String lastEventMediaType) {
        this.lastEventMediaType = lastEventMediaType;
    }

    public void setLocalEditTime(Date localEditTime) {
        this.localEditTime = localEditTime;
    }

    public void setMarkedDeleted(boolean markedDeleted) {
        this.markedDeleted = markedDeleted;
    }

    public void setRepeatedEventCount(int repeatedEventCount) {
        this.repeatedEventCount = repeatedEventCount;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTimelineThreadId(String timelineThreadId) {
        this.timelineThreadId = timelineThreadId;
    }

    public void setTranscription(String transcription) {
        this.transcription = transcription;
    }

    public void setUnreadEventCount(int unreadEventCount) {
        this.unreadEventCount = unreadEventCount;
    }

    @Override
    public String toString() {
        // Short debug form that leaves out the counts, drafts and flags.
        return "Thread[" + getTimelineThreadId() + "]"
                + " " + getEventType()
                + " lastEventCreated: " + getLastEventCreateTimeUtc()
                + " endpoint: " + getEndpoint();
    }
}
