package com.landeto.gdm.storage.queue;

import io.realm.RealmObject;

/**
 * One entry held in order by a RealmQueue.
 */
public class RealmQueueEntry extends RealmObject {
}
