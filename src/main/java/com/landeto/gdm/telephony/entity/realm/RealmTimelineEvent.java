package com.landeto.gdm.telephony.entity.realm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.account.TimelineEventType;

/**
 * Timeline event object for Realm
 */
public class RealmTimelineEvent extends RealmObject {

    @PrimaryKey
    @Required
    private String timelineEventId;
    /**
     * Indexed, like the two timestamps below, so Realm queries can filter or sort on it.
     */
    @Index
    private boolean dummy;
    private String clientTag;
    private String timelineThreadId;
    /**
     * Holds TimelineEventType.name() or null; written only through setType and read only through
     * getType.
     */
    private String type;
    private String text;
    private String transcription;
    private String textStatus;
    private String error;

    @Index
    @Required
    private Date createTimeUtc;
    @Index
    @Required
    private Date editTimeUtc;

    private String endpoint;
    private int callDuration;
    private int mediaDuration;          // duration of an multimedia message
    /**
     * Created empty in the constructor, so getMultimedia callers and toString can call size() and
     * iterate without a null check.
     */
    private RealmList<RealmMultiMediaItem> multimedia;

    public RealmTimelineEvent() {
        multimedia = new RealmList<>();
    }

    public int getCallDuration() {
        return callDuration;
    }

    public String getClientTag() {
        return clientTag;
    }

    public Date getCreateTimeUtc() {
        return createTimeUtc;
    }

    public Date getEditTimeUtc() {
        return editTimeUtc;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getError() {
        return error;
    }

    public int getMediaDuration() {
        return mediaDuration;
    }

    /**
     * Returns the field itself rather than a copy, so adding or removing items through it changes
     * this event's attachments.
     */
    public List<RealmMultiMediaItem> getMultimedia() {
        return multimedia;
    }

    public String getText() {
        return text;
    }

    public String getTextStatus() {
        return textStatus;
    }

    public String getTimelineEventId() {
        return timelineEventId;
    }

    public String getTimelineThreadId() {
        return timelineThreadId;
    }

    public String getTranscription() {
        return transcription;
    }

    public TimelineEventType getType() {
        // Mapping of the stored name, including null, to a constant is left entirely to
        // TimelineEventType.fromString.
        return TimelineEventType.fromString(type);
    }

    /**
     * Check if this is a temporary (dummy) or real event.
     * @return true if this is a dummy event
     */
    public boolean isDummy() {
        return dummy;
    }

    /**
     * An event is a placeholder if it is a dummy or its client tag equals its event id.
     */
    public boolean isPlaceholder() {
        // For dummies the result is already true, so the tag comparison is skipped; it is also
        // skipped when there is no client tag.
        final boolean isDummy = isDummy();
        boolean clientTagMatch = false;

        if (!isDummy && getClientTag() != null) {
            // compareTo returns 0 only for equal strings. For example, tag "a1" with event id "a1"
            // makes this a placeholder, but tag "a1" with id "b2" does not.
            if (getClientTag().compareTo(getTimelineEventId()) == 0) {
                clientTagMatch = true;
            }
        }
        return isDummy || clientTagMatch;
    }

    public void setCallDuration(int callDuration) {
        this.callDuration = callDuration;
    }

    public void setClientTag(String clientTag) {
        this.clientTag = clientTag;
    }

    public void setCreateTimeUtc(Date createTimeUtc) {
        this.createTimeUtc = createTimeUtc;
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

    public void setError(String error) {
        this.error = error;
    }

    public void setMediaDuration(int mediaDuration) {
        this.mediaDuration = mediaDuration;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextStatus(String textStatus) {
        this.textStatus = textStatus;
    }

    public void setTimelineEventId(String timelineEventId) {
        this.timelineEventId = timelineEventId;
    }

    public void setTimelineThreadId(String timelineThreadId) {
        this.timelineThreadId = timelineThreadId;
    }

    public void setTranscription(String transcription) {
        this.transcription = transcription;
    }

    public void setType(TimelineEventType type) {
        // Stores the enum's name so the column stays a plain string; passing null clears the type.
        this.type = (type != null) ? type.name() : null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("RealmTimelineEvent");
        sb.append("[");
        sb.append(getTimelineEventId());
        // Prints the tag in parentheses, or "(no client tag)" when it is null.
        sb.append((getClientTag() != null) ? String.format(Locale.getDefault(), "(%s)", getClientTag()) : "(no client tag)");
        sb.append("] type: ");
        sb.append(getType());
        // Uses isPlaceholder, so both dummy events and events whose tag matches their id are
        // labelled <dummy>.
        sb.append((isPlaceholder()) ? " <dummy>" : "");
        sb.append(" textStatus: ");
        sb.append(getTextStatus());
        sb.append(" error: " + getError());
        sb.append(" text: ");
        sb.append((getText() != null ? getText() : "<null>"));
        sb.append(" created: ");
        sb.append(getCreateTimeUtc());
        sb.append("(");
        // Adds the epoch milliseconds after the date, or "-" when the date is null; the edit time
        // below is formatted the same way.
        sb.append((getCreateTimeUtc() != null ? getCreateTimeUtc().getTime() : "-"));
        sb.append(")");
        sb.append(" edited: ");
        sb.append(getEditTimeUtc());
        sb.append("(");
        sb.append((getEditTimeUtc() != null ? getEditTimeUtc().getTime() : "-"));
        sb.append(")");
        sb.append(" call duration: ");
        sb.append(getCallDuration());
        sb.append(" mediaDuration: ");
        sb.append(getMediaDuration());
        sb.append(" endpoint: ");
        sb.append(getEndpoint());
        sb.append(" multimedia: ");
        sb.append(" (" + getMultimedia().size() + " items): ");
        for (RealmMultiMediaItem multiMediaItem : getMultimedia()) {
            sb.append(" [");
            sb.append(multiMediaItem);
            sb.append(" ],");
        }

        return sb.toString();
    }

}
