/*
 * Models one timeline item, such as a call, voicemail or message, with its kind given by
 * TimelineEventType and its fields mapped by Gson. createPending builds a local event whose fresh
 * UUID serves as both id and client tag, with a Pending text status. hasMatchingClientTag stays
 * true until either value changes, and toString marks such events '<dummy>'. Attachment counts per
 * media type are cached in a transient map that getMediaCount builds on first use and
 * addMultimedia clears. Both the build and the add lock on the event.
 */
package app.account;

import app.message.MessageStatus;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class TimelineEvent {
    @SerializedName("TimelineEventId")
    private String id;

    @SerializedName("ClientTag")
    private String clientTag;

    @SerializedName("Type")
    private TimelineEventType type;

    @SerializedName("Error")
    private String error;

    @SerializedName("CreateTimeUtc")
    private Date createTime;

    @SerializedName("ReadTimeUtc")
    private Date readTime;

    @SerializedName("EditTimeUtc")
    private Date editTime;

    @SerializedName("CallDuration")
    private int callDuration;

    @SerializedName("MediaDuration")
    private int mediaDuration;

    @SerializedName("Endpoint")
    private String endpoint;

    @SerializedName("TimelineThreadId")
    private String threadId;

    @SerializedName("Transcription")
    private String transcription;

    @SerializedName("Text")
    private String text;

    @SerializedName("TextStatus")
    private String textStatus;

    /**
     * Events built with new start with an empty list, but getMediaCount and toString still check
     * for null.
     */
    @SerializedName("Multimedia")
    private List<MediaAttachment> multimedia = new ArrayList<>();

    @SerializedName("Suggestions")
    private List<String> suggestions;

    /**
     * Maps media type to attachment count, and null means the map must be rebuilt. Being transient
     * keeps it out of Java serialization and Gson's default output.
     */
    protected transient HashMap<String, Integer> mediaCountCache;
    /**
     * Builds the count map once from multimedia and reuses it until addMultimedia sets it back to
     * null. Capacity equals the attachment count with load factor 1.0, so the map never resizes,
     * since it cannot hold more keys than there are attachments. For example, types image, image,
     * video give {image=2, video=1}.
     */
    private HashMap<String, Integer> buildMediaCountIndex() {
        // Locks on the event itself, so counting works whether or not type is set.
        synchronized (this) {
            if (mediaCountCache == null) {
                mediaCountCache = new HashMap<>(multimedia.size(), 1.0f);

                for (MediaAttachment mediaAttachment : multimedia) {
                    Integer count = mediaCountCache.get(mediaAttachment.getMediaType());
                    mediaCountCache.put(mediaAttachment.getMediaType(), count == null ? 1 : count + 1);
                }
            }

            return mediaCountCache;
        }
    }

    /**
     * Builds a not-yet-sent event in this order: identifiers, then text, then thread, then the
     * Pending status name as textStatus.
     */
    public static TimelineEvent createPending(final String threadId, final TimelineEventType type, final String text) {
        TimelineEvent event = new TimelineEvent();
        event.setType(type);
        event.initIdentifiers();
        event.setText(text);
        event.setThreadId(threadId);
        event.setTextStatus(MessageStatus.Pending.name());
        return event;
    }
    public String getId() {
        return id;
    }

    /**
     * Uses one random UUID for both id and clientTag, which makes hasMatchingClientTag true, and
     * sets editTime to epoch zero.
     */
    private void initIdentifiers() {
        this.id = UUID.randomUUID().toString();
        this.clientTag = this.id;
        this.editTime = new Date(0);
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

    /**
     * Stores the list held by the given ReplySuggestions itself, not a copy. A null argument
     * throws NullPointerException.
     */
    public void setSuggestions(ReplySuggestions suggestions) {
        this.suggestions = suggestions.getSuggestions();
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextStatus(String textStatus) {
        this.textStatus = textStatus;
    }

    /**
     * Replacing the id with any value other than the client tag makes hasMatchingClientTag false.
     */
    public void setId(String tag) {
        this.id = tag;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public void setTranscription(String transcription) {
        this.transcription = transcription;
    }

    public void setType(TimelineEventType type) {
        this.type = type;
    }

    /**
     * Clears the cached counts under the same lock as the rebuild, so the next getMediaCount
     * recounts and includes the new attachment.
     */
    public synchronized void addMultimedia(MediaAttachment attachment) {
        multimedia.add(attachment);
        mediaCountCache = null;
    }

    public int getCallDuration() {
        return callDuration;
    }

    public String getClientTag() {
        return clientTag;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public Date getEditTime() {
        return editTime;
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
     * Returns 0 for a null or empty list or a null type without touching the cache. It also
     * returns 0 for a type with no attachments, so with {image=2} a query for video gives 0.
     */
    public int getMediaCount(final String type) {
        if (multimedia == null || multimedia.isEmpty() || type == null) {
            return 0;
        }

        // Counts come from the cache, which addMultimedia clears so the next call rebuilds it.
        Integer count = buildMediaCountIndex().get(type);

        if (count == null) {
            return 0;
        }

        return count;
    }

    public List<MediaAttachment> getMultimedia() {
        return multimedia;
    }

    public Date getReadTime() {
        return readTime;
    }

    /**
     * Returns a fresh wrapper on each call that shares the stored list, so addSuggestion on it
     * changes this event. When no list is stored, it gets a new empty list that is not kept.
     */
    public ReplySuggestions getSuggestions() {
        if(suggestions == null) {
            return new ReplySuggestions(new ArrayList<String>());
        }
        return new ReplySuggestions(suggestions);
    }

    public String getText() {
        return text;
    }

    public String getTextStatus() {
        return textStatus;
    }

    public String getThreadId() {
        return threadId;
    }

    public String getTranscription() {
        return transcription;
    }

    public TimelineEventType getType() {
        return type;
    }

    /**
     * True when the client tag equals the id, which holds for events made by createPending until
     * setId or setClientTag changes either value.
     */
    public boolean hasMatchingClientTag() {
        return clientTag != null && clientTag.compareTo(id) == 0;
    }

    @Override
    public String toString() {
        // Each date is followed by its epoch millis in parentheses, or '-' when the date is null.
        // Suggestions are joined with a trailing '|', and a null attachment list prints 'NULL'.
        StringBuilder msg = new StringBuilder("TimelineEvent");
        msg.append("[");
        msg.append(id);
        msg.append(clientTag != null ? String.format(Locale.getDefault(), "(%s)", clientTag) : "(no client tag)");
        msg.append(" threadId: ");
        msg.append(threadId);
        msg.append("]");
        msg.append(" type: ");
        msg.append(type);
        msg.append(hasMatchingClientTag() ? " <dummy>" : "");
        msg.append(" textStatus: " + textStatus);
        msg.append(" error: " + error);
        msg.append(" text: ");
        msg.append(text == null ? "<null>" : text);
        msg.append(" created: ");
        msg.append(createTime);
        msg.append("(");
        msg.append(createTime != null ? createTime.getTime() : "-");
        msg.append(")");
        msg.append(" read: ");
        msg.append(readTime);
        msg.append("(");
        msg.append(readTime != null ? readTime.getTime() : "-");
        msg.append(")");
        msg.append(" edited: ");
        msg.append(editTime);
        msg.append("(");
        msg.append(editTime != null ? editTime.getTime() : "-");
        msg.append(")");
        msg.append(" call duration: ");
        msg.append(callDuration);
        msg.append(" mediaDuration: ");
        msg.append(mediaDuration);
        msg.append(" endpoint: ");
        msg.append(endpoint);
        if (suggestions != null) {
            msg.append(" suggestions: ");
            for (String suggestion : suggestions) {
                msg.append(suggestion + "|");
            }
        }

        if (multimedia != null) {
            msg.append(" (" + multimedia.size() + " items): ");
            for (MediaAttachment attachment : multimedia) {
                msg.append(" [");
                msg.append(attachment);
                msg.append(" ],");
            }
        } else {
            msg.append("NULL");
        }

        return msg.toString();
    }

    public void setCallDuration(int callDuration) {
        this.callDuration = callDuration;
    }

    public void setClientTag(String clientTag) {
        this.clientTag = clientTag;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setEditTime(Date editTime) {
        this.editTime = editTime;
    }
}
