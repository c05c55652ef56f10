/*
 * Describes one media attachment. Its id, name, type and byte size are mapped by Gson, while its
 * local path and Android Uri exist only on the device. setMediaIdKeepingPrevious swaps in a new id
 * and moves the old one into the local path, and toString prints a one-line summary.
 */
package app.account;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class MediaAttachment {
    @SerializedName("MediaId")
    private String mediaId;

    @SerializedName("MediaName")
    private String mediaName;

    @SerializedName("MediaType")
    private String mediaType;

    @SerializedName("MediaSize")
    private int mediaSize;

    // Unlike actual mediaIds, local paths are not persistent and exempt from serialization.
    private transient String localPath;

    // Unlike actual mediaIds, uris are not persistent and exempt from serialization.
    private transient Uri uri;

    public MediaAttachment() {}


    public String getMediaId() {
        return mediaId;
    }

    public String getMediaName() {
        return mediaName;
    }

    public int getMediaSize() {
        return mediaSize;
    }

    public String getLocalPath() {
        return localPath;
    }

    public Uri getUri() {
        return uri;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaId(final String id) {
        mediaId = id;
    }

    public void setMediaName(final String name) {
        mediaName = name;
    }

    /**
     * The old mediaId is saved into localPath before it is overwritten, and any earlier localPath
     * is lost. For example, replacing id 'a' with 'b' leaves localPath 'a' and mediaId 'b'.
     */
    public void setMediaIdKeepingPrevious(final String id) {
        localPath = mediaId;
        mediaId = id;
    }

    public void setMediaSize(final int size) {
        mediaSize = size;
    }

    public void setLocalPath(final String path) {
        localPath = path;
    }

    public void setUri(final Uri uri) {
        this.uri = uri;
    }

    public void setMediaType(final String type) {
        mediaType = type;
    }

    @Override
    public String toString() {
        // Formats with the default locale, and localPath is not printed.
        return String.format(Locale.getDefault(), "(%s) %s %s %d bytes uri: %s",
                mediaId, mediaName, mediaType, mediaSize, uri);
    }
}
