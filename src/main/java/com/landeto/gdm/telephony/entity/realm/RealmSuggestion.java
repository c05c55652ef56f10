/*
 * Stores reply suggestions in Realm, one row per timeline thread because the thread id is the
 * primary key. The indexed event id records which event of that thread the suggestions belong to.
 * setSuggestion copies the suggestion strings into a new RealmList, replacing any earlier list.
 */
package com.landeto.gdm.telephony.entity.realm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import app.account.ReplySuggestions;

public class RealmSuggestion extends RealmObject {

    @PrimaryKey
    @Required
    private String timelineThreadId;
    @Index
    @Required
    private String timelineEventId;

    private RealmList<String> suggestions;

    public RealmList<String> getSuggestions() {
        return suggestions;
    }

    public String getTimelineEventId() {
        return timelineEventId;
    }

    public String getTimelineThreadId() {
        return timelineThreadId;
    }

    public void setSuggestion(ReplySuggestions replySuggestions) {
        // The array is presized from replySuggestions.size(); toArray allocates a larger one if
        // the collection holds more elements.
        String[] suggestionsList = replySuggestions.getSuggestions().toArray(new String[replySuggestions.size()]);
        this.suggestions = new RealmList<>(suggestionsList);
    }

    public void setTimelineEventId(String timelineEventId) {
        this.timelineEventId = timelineEventId;
    }

    public void setTimelineThreadId(String timelineThreadId) {
        this.timelineThreadId = timelineThreadId;
    }

}
