/*
 * Gson-mapped summary of timeline changes: the ids of deleted threads and an edit time. The id
 * array carries Realm's Ignore, which keeps a field out of Realm storage while Gson still reads
 * it.
 */
package app.account;

import com.google.gson.annotations.SerializedName;

import io.realm.annotations.Ignore;

import java.util.Date;

public class ThreadChanges {
    @Ignore
    @SerializedName("DeletedThreadIds")
    private String[] deletedThreadIds;

    @SerializedName("EditTimeUtc")
    private Date editTimeUtc;

    public String[] getDeletedThreadIds() {
        return deletedThreadIds;
    }

    public Date getEditTimeUtc() {
        return editTimeUtc;
    }

    public void setEditTimeUtc(Date editTimeUtc) {
        this.editTimeUtc = editTimeUtc;
    }

}
