/*
 * Reads and writes reply suggestions stored per message thread as RealmSuggestion records keyed by
 * thread id. Reads take the first record whose thread id matches and convert it to
 * ReplySuggestions. An empty ReplySuggestions comes back when no record exists. storeSuggestion
 * writes only for incoming SMS events that carry suggestions, updating the thread's record or
 * creating one. getSuggestions opens and closes its own realm, while loadSuggestions and
 * storeSuggestion work in a realm the caller supplies.
 */
package app.telephony.timeline;

import android.content.Context;

import com.landeto.gdm.telephony.core.RealmManager;
import com.landeto.gdm.telephony.entity.realm.RealmSuggestion;

import java.util.TreeMap;

import app.account.MessageThread;
import app.account.ReplySuggestions;
import app.account.TimelineEvent;
import app.account.TimelineEventType;

import app.realm2.RealmHandle;

import log.Logger2;
import log.Logs;

public class SuggestionCache {

  public static class SuggestionKeys {
      /**
       * Field name used in every thread-id query on RealmSuggestion.
       */
      public static String threadIdKey = "timelineThreadId";
  }

  private Logger2 logger = Logs.getLogger(SuggestionCache.class);
    protected TreeMap<String, String> suggestionsByThread = new TreeMap<>();

  private ReplySuggestions toSuggestions(RealmSuggestion entity) {
    // A missing record becomes an empty ReplySuggestions, so this conversion never returns null.
    if (entity == null) {
      return new ReplySuggestions();
    } 
    
    ReplySuggestions payload = new ReplySuggestions();
    for (String suggestion : entity.getSuggestions()) {
      payload.addSuggestion(suggestion);
    }
    // The tag holds the timeline event id, and the prefix holds the thread id.
    payload.setTag(entity.getTimelineEventId());
    payload.setPrefix(entity.getTimelineThreadId());
    return payload;
  }

  /**
   * Overwrites only the event id and the suggestion list. The thread-id key is left untouched.
   */
  private void applyPayload(TimelineEvent payload, RealmSuggestion entity) {
    entity.setTimelineEventId(payload.getId());
    entity.setSuggestion(payload.getSuggestions());
  }

  private RealmSuggestion findSuggestion(RealmHandle realm, String threadId) {
      RealmSuggestion entity = realm.where(RealmSuggestion.class).anyOf(SuggestionKeys.threadIdKey, new String[]{threadId}).findFirst();
      if (entity != null) {
          logger.verbose("getRealmSuggestion ("+threadId+") found " + entity);
      }
    return entity;
  }

  private boolean hasSuggestions(TimelineEvent event) {
    // True only when the event has at least one suggestion.
    return event.getSuggestions().size() > 0;
  }


  public void loadSuggestions(RealmHandle realm, MessageThread thread) {
    // The converted suggestions are handed to setSender. They are empty when nothing is stored for
    // the thread.
    thread.setSender(toSuggestions(findSuggestion(realm, thread.getThreadId())));

  }

  public ReplySuggestions getSuggestions(String threadId) {

      RealmHandle realm = RealmManager.getInstance().openDefaultRealm();
      // Returns null when no realm could be opened. This differs from the empty result returned
      // when the thread has no record.
      if (realm == null) return null;
      try {
          return toSuggestions(findSuggestion(realm, threadId));
      } finally {
          // The finally block releases the realm even if the lookup throws.
          RealmManager.getInstance().closeRealm(realm);
      }
  }

  public void verifyConnection(Context context) {
    RealmHandle realm = RealmManager.getInstance().openDefaultRealm();
    try {

      logger.info("Put in code to fill up latestEventThreadMaps here");
      // Only logs. An empty realm is reported as not connected.
      if (!realm.isEmpty())
      {
        logger.info("got the realm connection");
      } else {
        logger.info("did not get the realm connection");
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      // After cancelRealm runs, the finally block still closes the realm.
      RealmManager.getInstance().cancelRealm(realm);
    } finally {
      RealmManager.getInstance().closeRealm(realm);
    }
  }

  public void storeSuggestion(TimelineEvent event, RealmHandle realm) {

    // Events of any other type are ignored entirely.
    if (event.getType() == TimelineEventType.IncomingSms) {
      if (hasSuggestions(event)) {
          RealmSuggestion entity = realm.where(RealmSuggestion.class).anyOf(SuggestionKeys.threadIdKey, new String[]{event.getThreadId()}).findFirst();
        if (entity != null) {
          applyPayload(event, entity);
        } else {
          // A new record uses the thread id as its key, so each thread holds at most one record
          // created here.
          entity = realm.createObjectWithKey(RealmSuggestion.class, event.getThreadId());
          applyPayload(event, entity);
        }
        // The entity is written back whether it was updated or newly created.
        realm.copyToRealm(entity);
      } else {
          logger.info("payload did not carry suggestions");
          logger.info(event.toString());
          // Random suggestions are set on the event object only. Nothing is written to realm in
          // this branch.
          event.setSuggestions(new ReplySuggestions(ReplySuggestions
                  .getRandomSuggestions()));
      }
    }

  }
}
