/*
 * Stores one multimedia attachment as a Realm row keyed by mediaId. An item can start under a
 * temporary id. setRealId then installs the final id and moves the old one into tempId, so both
 * ids stay available on the same row. The temporary image location is stored as a string and
 * turned back into a Uri on read.
 */
package com.landeto.gdm.telephony.entity.realm;

import android.net.Uri;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.Locale;

public class RealmMultiMediaItem extends RealmObject {

    @PrimaryKey
    @Required
    private String mediaId;
    private String tempId;
    private String name;
    private String type;
    private String tempImageUri;
    private int size;

    public String getId() {
        return mediaId;
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    public String getTempId() {
        return tempId;
    }

    public Uri getTempImageUri() {
        // Returns null when no URI string is stored or when parsing throws; the exception is only
        // printed, never rethrown.
        Uri uri = null;
        try {
            if (tempImageUri != null) {
                uri = Uri.parse(tempImageUri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uri;
    }

    public String getType() {
        return type;
    }

    public void setId(String id) {
        this.mediaId = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Assigns the given id to this media item and preserves the previous
     * (temporary) id in the tempId field.
     */
    public void setRealId(String mmsId) {
        // at this point we have a temp id
        tempId = mediaId; // preserve it

        // A second call overwrites tempId with the id set by the first call, so only the most
        // recent previous id is kept.
        this.mediaId = mmsId;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setTempId(String tempId) {
        this.tempId = tempId;
    }

    public void setTempImageUri(Uri uri) {
        // A null uri leaves the stored value unchanged rather than clearing it.
        if (uri != null) {
            tempImageUri = uri.toString();
        }
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(),
                "(%s) %s %s %d bytes uri: %s",
                mediaId, name, type, size, tempImageUri);
    }
}
