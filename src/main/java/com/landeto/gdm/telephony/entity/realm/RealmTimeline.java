/*
 * Keeps summary state for one timeline in Realm: its unread event count and last edit time, keyed
 * by id. The id field has no accessor and package-level visibility, so only code in this package
 * can set or read it directly.
 */
package com.landeto.gdm.telephony.entity.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.Date;

/**
 * Timeline object for Realm
 */
public class RealmTimeline extends RealmObject {

    @PrimaryKey
    @Required
    String id;
    private int unreadEventCount;
    private Date editTimeUtc;

    public Date getEditTimeUtc() {
        return editTimeUtc;
    }

    public int getUnreadEventCount() {
        return unreadEventCount;
    }

    public void setEditTimeUtc(Date editTimeUtc) {
        this.editTimeUtc = editTimeUtc;
    }

    public void setUnreadEventCount(int unreadEventCount) {
        this.unreadEventCount = unreadEventCount;
    }

}
