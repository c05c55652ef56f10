/*
 * Realm-persisted queue, identified by a string key and holding a list of RealmQueueEntry objects.
 * getByKey returns the queue stored under a key. When none exists it creates one in its own
 * transaction. If creation fails it looks the queue up again before giving up.
 */
package com.landeto.gdm.storage.queue;

import com.landeto.gdm.storage.core.GdmStorageRuntimeException;

import app.realm2.RealmHandle;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import io.realm.exceptions.RealmException;

public class RealmQueue extends RealmObject {

    static RealmQueue getByKey(RealmHandle realm, String queueKey) {
        // A one-element anyOf array matches exactly the key equal to queueKey.
        RealmQueue result = realm.where(RealmQueue.class)
            .anyOf("key", new String[]{queueKey})
            .findFirst();
        if (result == null) {
            try {
                realm.beginTransaction();
                // Creates the queue with queueKey as its primary key and an empty entry list.
                result = realm.createObjectWithKey(RealmQueue.class, queueKey);
                realm.commitTransaction();
            } catch (RealmException e) {
                // Creation can fail if another thread created the queue first; look it up again.
                realm.cancelTransaction();
                // Refresh brings the handle up to the latest committed state, so a queue another
                // thread committed is visible to the second lookup.
                realm.refresh();
                result = realm.where(RealmQueue.class)
                    .anyOf("key", new String[]{queueKey})
                    .findFirst();
                if (result == null) {
                    // Still missing after the retry: the create failure is passed on as this
                    // exception's cause.
                    throw new GdmStorageRuntimeException("Failed to create new RealmQueue for key " + queueKey, e);
                }
            }
        }
        return result;
    }

    @PrimaryKey
    @Required
    private String key;

    private RealmList<RealmQueueEntry> entries;

    public RealmList<RealmQueueEntry> getEntries() {
        return entries;
    }

    public String getKey() {
        return key;
    }

    public void setEntries(RealmList<RealmQueueEntry> entries) {
        this.entries = entries;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
