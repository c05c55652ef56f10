/*
 * Stores timeline events in realm and converts RealmTimelineEvent and RealmMultiMediaItem entities
 * to and from TimelineEvent and MediaAttachment objects. Every write goes through upsertEvent. It
 * deletes any event whose id equals an unmatched client tag, stores suggestions through the
 * summary model, moves the thread's local edit-time cursor forward, and then creates the event or
 * overwrites it. An existing event is overwritten only when the incoming edit time is later.
 * Public operations print exceptions and do not rethrow them, so callers see no failure, and
 * getEvents returns null in that case.
 */
package app.telephony.timeline;

import android.content.Context;

import com.landeto.gdm.telephony.core.RealmManager;
import com.landeto.gdm.telephony.entity.realm.RealmMultiMediaItem;
import com.landeto.gdm.telephony.entity.realm.RealmTimelineEvent;

import app.timeline.AbstractEventStore;
import app.timeline.SyncState;
import app.timeline.TimelineModels;

import io.realm.Sort;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import app.account.MediaAttachment;
import app.account.TimelineEvent;

import log.Logger2;
import log.Logs;

import app.realm2.RealmHandle;
import app.realm2.ResultList;

/**
 * Realm-backed event store. Each public Realm operation opens the default realm and works between
 * openRealm and finishRealm. It calls cancelRealm if anything throws and closes the realm in
 * finally.
 */
public class TimelineEventStore extends AbstractEventStore {
  public static class TimelineKeys {
    /**
     * Field name used in thread-id queries on RealmTimelineEvent.
     */
    public static String threadIdKey = "timelineThreadId";
  }

  private Map<String, Date> editTimes = new HashMap<>();
  private Logger2 logger7 = Logs.getLogger(TimelineEventStore.class);

  /**
   * tempId maps to the local path and tempImageUri maps to the uri. The reverse mapping in
   * copyMediaFields uses the same pairs.
   */
  private MediaAttachment toMediaDto(RealmMultiMediaItem entity) {
    MediaAttachment payload = new MediaAttachment();
    payload.setMediaId(entity.getId());
    payload.setMediaName(entity.getName());
    payload.setMediaSize(entity.getSize());
    payload.setLocalPath(entity.getTempId());
    payload.setUri(entity.getTempImageUri());
    payload.setMediaType(entity.getType());
    return payload;
  }

  private TimelineEvent toEventDto(RealmTimelineEvent event) {
    TimelineEvent payload = new TimelineEvent();
    payload.setCallDuration(event.getCallDuration());
    payload.setClientTag(event.getClientTag());
    payload.setCreateTime(event.getCreateTimeUtc());
    payload.setEditTime(event.getEditTimeUtc());
    payload.setEndpoint(event.getEndpoint());
    payload.setError(event.getError());
    payload.setMediaDuration(event.getMediaDuration());
    payload.setThreadId(event.getTimelineThreadId());
    // When the entity's media list is null, the result has no attachments.
    if (event.getMultimedia() != null) {
      for (RealmMultiMediaItem item : event.getMultimedia()) {
        payload.addMultimedia(toMediaDto(item));
      }
    }
    payload.setText(event.getText());
    payload.setTextStatus(event.getTextStatus());
    payload.setId(event.getTimelineEventId());
    payload.setTranscription(event.getTranscription());
    payload.setType(event.getType());
    return payload;
  }

  /**
   * The media id is not copied, because findOrCreateMedia already keyed the record by that id.
   */
  private void copyMediaFields(RealmMultiMediaItem entity, MediaAttachment payload) {
    entity.setName(payload.getMediaName());
    entity.setTempId(payload.getLocalPath());
    entity.setSize(payload.getMediaSize());
    entity.setType(payload.getMediaType());
    entity.setTempImageUri(payload.getUri());
  }

  private void copyEventFields(RealmHandle realm,TimelineEvent payload, RealmTimelineEvent entity) {
    entity.setCallDuration(payload.getCallDuration());
    entity.setClientTag(payload.getClientTag());
    entity.setCreateTimeUtc(payload.getCreateTime());
    // The dummy flag records whether the payload's client tag matched.
    entity.setDummy(payload.hasMatchingClientTag());
    entity.setEditTimeUtc(payload.getEditTime());
    entity.setEndpoint(payload.getEndpoint());
    entity.setError(payload.getError());
    entity.setMediaDuration(payload.getMediaDuration());
    entity.setTimelineThreadId(payload.getThreadId());
    // A null payload list keeps the stored attachments as they are. A non-null list replaces them
    // entirely, so two incoming attachments leave exactly two stored, even if three were stored
    // before.
    if (payload.getMultimedia() != null) {
      // The list is emptied before re-adding, so attachments are not appended twice.
      if (!entity.getMultimedia().isEmpty()) {
        entity.getMultimedia().clear();
      }
      for (MediaAttachment attachment : payload.getMultimedia()) {
        RealmMultiMediaItem item = findOrCreateMedia(realm,attachment.getMediaId());
        copyMediaFields(item, attachment);
        entity.getMultimedia().add(item);
      }
    }

    entity.setText(payload.getText());
    entity.setTextStatus(payload.getTextStatus());
    entity.setTranscription(payload.getTranscription());
    entity.setType(payload.getType());
  }

  /**
   * Looks up the media record by id and creates a keyed one if none exists, so a repeated media id
   * reuses one record.
   */
  private RealmMultiMediaItem findOrCreateMedia(RealmHandle realm, String mediaId) {
      RealmMultiMediaItem entity = realm.where(RealmMultiMediaItem.class).anyOf("mediaId", new String[]{mediaId}).findFirst();
    if (entity==null) {
        entity = realm.createObjectWithKey(RealmMultiMediaItem.class, mediaId);
    }
    return entity;
  }

  /**
   * Matching is by event id alone, and threadId plays no part in the query. Clearing the result
   * list is how matching events are removed.
   */
  private void deleteEvent(RealmHandle realm, String threadId, String eventId) {
    ResultList<RealmTimelineEvent> results = realm.where(RealmTimelineEvent.class).anyOf("timelineEventId", new String[]{eventId}).findAll();
    if (!results.isEmpty()) {
      results.clear();
    }
  }

  private void upsertEvent(RealmHandle realm, String threadId,
      TimelineEvent payload) {
    // A payload whose client tag is set but not matched causes any event stored under the tag as
    // its id to be deleted before the payload is written.
    String tag = payload.getClientTag();
    if (tag != null) {
      if (!payload.hasMatchingClientTag()) {
        deleteEvent(realm, threadId, tag);
      }
    }

    String eventId = payload.getId();
      RealmTimelineEvent event = realm.where(RealmTimelineEvent.class).anyOf("timelineEventId", new String[]{eventId}).findFirst();
    Date eventEditTime = payload.getEditTime();
    // The cast throws ClassCastException if the events model is another type. The callers' catch
    // blocks then cancel the realm.
    RealmThreadStore eventModel = (RealmThreadStore) TimelineModels.getInstance().getEventsModel();
    // Suggestions are stored through the same realm handle before the event itself.
    TimelineModels.getInstance().getSummaryModel().storeSuggestion(payload, realm);

    // The thread cursor only moves forward. With a cursor at 7000 ms and an event at 5000 ms, the
    // cursor stays at 7000. A null cursor is always set.
    Date oldCursor = eventModel.getThreadLocalEditTime(realm, threadId);
    if (oldCursor == null || oldCursor.before(eventEditTime)) {
      eventModel.setLocalEditTime(realm, threadId,
          eventEditTime);
    }

    if (event != null) {
      // only update realm entity for later event editTime
      if( eventEditTime.compareTo(event.getEditTimeUtc()) > 0){
          copyEventFields(realm, payload, event);
          realm.copyToRealm(event);
          // Each linked attachment is also written through copyToRealm.
          for (RealmMultiMediaItem item : event.getMultimedia()) {
              realm.copyToRealm(item);
          }
      }
      else {
          logger7.verbose("NOT UPDATING EVENT " + eventId);
          logger7.verbose("Payload editTime: " + payload.getEditTime().toString());
          logger7.verbose("Cached editTime: " + event.getEditTimeUtc().toString());
          // This warning is also logged when the two edit times are equal.
          logger7.warn("Cached EditTimeUtc > Payload EditTimeUtc for eventId: " + eventId);
      }

    } else {
        logger7.verbose(String.format(
          "EventId %s was not found in the model. Will add event to the thread",
          eventId));
        // A new record is keyed by the payload's id.
        RealmTimelineEvent entity = realm.createObjectWithKey(RealmTimelineEvent.class, payload.getId());


      copyEventFields(realm, payload, entity);
      realm.copyToRealm(entity);
      for (RealmMultiMediaItem item : entity.getMultimedia()) {
        realm.copyToRealm(item);
      }

    }
  }

  @Override
  public void clearAll() {
      logger7.info("resetModel ");
      // Only the inherited threadStates are cleared. Stored events stay in realm.
      threadStates.clear();
  }


  @Override
  public  void removeEvent(String threadId, String eventId) {
    RealmHandle realm = RealmManager.getInstance().openDefaultRealm();
    try {
      // openRealm comes before the work and finishRealm after it succeeds. An exception skips
      // finishRealm and calls cancelRealm instead.
      RealmManager.getInstance().openRealm(realm);
      deleteEvent(realm, threadId, eventId);
      RealmManager.getInstance().finishRealm(realm);
    } catch (Exception ex) {
      ex.printStackTrace();
      RealmManager.getInstance().cancelRealm(realm);
    } finally {
      RealmManager.getInstance().closeRealm(realm);
    }
  }

  @Override
  public TreeSet<TimelineEvent> getEvents(String threadId) {
      RealmHandle realm = RealmManager.getInstance().openDefaultRealm();
    try {
      RealmManager.getInstance().openRealm(realm);
      // The query sorts by createTimeUtc, but the TreeSet reorders the events by the inherited
      // comparator. Events the comparator treats as equal collapse into one.
      ResultList<RealmTimelineEvent> entities = realm
              .where(RealmTimelineEvent.class).anyOf(TimelineKeys.threadIdKey, new String[]{threadId})
              .sortBy("createTimeUtc", Sort.DESCENDING).findAll();
      TreeSet<TimelineEvent> events = new TreeSet<>(comparator);
      for (RealmTimelineEvent event : entities) {

        events.add(toEventDto(event));
      }
        RealmManager.getInstance().finishRealm(realm);
      return events;
    } catch (Exception ex) {
      ex.printStackTrace();
      RealmManager.getInstance().cancelRealm(realm);
    } finally {
      RealmManager.getInstance().closeRealm(realm);
    }
    // Reached only when an exception was caught.
    return null;
  }


  @Override
  public synchronized void addEvent(String threadId, TimelineEvent event) {
    // initializeEventModel only logs.
    initializeEventModel(threadId);
    RealmHandle realm = RealmManager.getInstance().openDefaultRealm();
    try {
      RealmManager.getInstance().openRealm(realm);
      upsertEvent(realm, threadId, event);
      RealmManager.getInstance().finishRealm(realm);
    } catch (Exception ex) {
      ex.printStackTrace();
      RealmManager.getInstance().cancelRealm(realm);
    } finally {
      RealmManager.getInstance().closeRealm(realm);
    }

  }

  @Override
  public synchronized void removeEventIds( String threadId, List<String> eventIds) {
    // An empty id list returns without opening a realm.
    if (!eventIds.isEmpty()) {
        RealmHandle realm = RealmManager.getInstance().openDefaultRealm();
      try {
        RealmManager.getInstance().openRealm(realm);

          ResultList<RealmTimelineEvent> events = realm
                  .where(RealmTimelineEvent.class)
                  .anyOf("timelineEventId", eventIds.toArray(new String[eventIds.size()])).findAll();

        // All matching ids are removed in one open and finish cycle.
        events.clear();

        RealmManager.getInstance().finishRealm(realm);
      } catch (Exception ex) {
        ex.printStackTrace();
        RealmManager.getInstance().cancelRealm(realm);
      } finally {
          RealmManager.getInstance().closeRealm(realm);
      }
    }
  }

  @Override
  public synchronized void updateEvent(String threadId, TimelineEvent event) {
    RealmHandle realm = RealmManager.getInstance().openDefaultRealm();
    try {
      RealmManager.getInstance().openRealm(realm);
      upsertEvent(realm, threadId, event);
      RealmManager.getInstance().finishRealm(realm);
    } catch (Exception ex) {
      ex.printStackTrace();
      RealmManager.getInstance().cancelRealm(realm);
    } finally {
        RealmManager.getInstance().closeRealm(realm);
    }
  }

  @Override
  public synchronized void updateEvents(String threadId,
                                        List<TimelineEvent> events) {
    logger7.verbose("updateEvents threadId: " + threadId + " events: " + events);
    RealmHandle realm = RealmManager.getInstance().openDefaultRealm();
    try {
      RealmManager.getInstance().openRealm(realm);
      // All events share one open and finish cycle. The first exception stops the loop, and
      // cancelRealm runs for the whole batch.
      for (TimelineEvent event : events) {
        upsertEvent(realm, threadId, event);
      }
      RealmManager.getInstance().finishRealm(realm);
    } catch (Exception ex) {
      ex.printStackTrace();
      RealmManager.getInstance().cancelRealm(realm);
    } finally {
      RealmManager.getInstance().closeRealm(realm);
    }
  }

  @Override
  public ArrayList<String> findEventIds(String[] threadId, Date freshest)
  {
    ArrayList<String> timelineEventIds = new ArrayList<>();
    if (threadId.length>0) {
        RealmHandle realm = RealmManager.getInstance().openDefaultRealm();
      try {
        RealmManager.getInstance().openRealm(realm);

          ResultList<RealmTimelineEvent> eventIdsResult = realm
                  .where(RealmTimelineEvent.class)
                  .anyOf(TimelineKeys.threadIdKey, threadId).findAll();

        HashSet<String> eventIdSet = new HashSet<>();
          for (RealmTimelineEvent event : eventIdsResult) {
          // Collects thread ids rather than event ids, deduplicated by the HashSet. Five events in
          // thread T produce the single entry "T".
          eventIdSet.add(event.getTimelineThreadId());
        }

        timelineEventIds.addAll(eventIdSet);

        // The matched events are then removed from realm, and clearThread depends on this.
        eventIdsResult.clear();

        RealmManager.getInstance().finishRealm(realm);
      } catch (Exception ex) {
        ex.printStackTrace();
        RealmManager.getInstance().cancelRealm(realm);
      } finally {
          RealmManager.getInstance().closeRealm(realm);
      }
    }

    return timelineEventIds;
  }

  public void initializeEventModel(String threadId) {
      logger7.verbose("initializeEventModel: threadId: " + threadId);
  }

  /**
   * Deletes every stored event of the thread.
   */
  @Override
  public void clearThread(String threadId) {
    // The returned list is discarded. Only the removal inside findEventIds matters here.
    findEventIds(new String[]{threadId}, null);
  }

  public void syncAllThreads(Context context) {
      // No openRealm or finishRealm is called here, because the realm is only checked for data.
      RealmHandle realm = RealmManager.getInstance().openDefaultRealm();
    try {
      // only mark threads idle when the realm holds data
      if (!realm.isEmpty()) {
        for (String threadId : TimelineModels.getInstance()
            .getEventsModel().getThreadIds()) {
          // Each thread id known to the events model is marked SyncIdle, but only when the realm
          // holds data.
          storeThreadState(threadId, SyncState.SyncIdle);
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      RealmManager.getInstance().cancelRealm(realm);
    } finally {
        RealmManager.getInstance().closeRealm(realm);
    }

  }

}
