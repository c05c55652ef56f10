/*
 * Keeps message threads as Realm rows and hands them to the sync layer through the
 * AbstractSyncStore overrides. Most public methods open the default realm and close it in finally,
 * and the writes also run between openRealm and finishRealm. Private helpers run the queries and
 * copy fields between MessageThread payloads and RealmTimelineThread rows. Rows carry two flags:
 * dummy, which is false for regular threads and true for placeholders written by removeEvent, and
 * markedDeleted, which updateSyncFlag can set on placeholders. One RealmTimeline row keyed "1"
 * holds the edit time that serves as the last sync date, and each thread's localEditTime serves as
 * that thread's sync date.
 */
package app.telephony.timeline;

import android.content.Context;
import android.net.Uri;

import app.account.MessageThread;
import app.account.TimelineEventType;
import app.realm2.RealmHandle;
import app.realm2.ResultList;
import app.timeline.AbstractSyncStore;
import app.timeline.SyncState;
import app.timeline.TimelineModels;

import com.landeto.gdm.telephony.core.RealmManager;
import com.landeto.gdm.telephony.entity.realm.RealmTimeline;
import com.landeto.gdm.telephony.entity.realm.RealmTimelineThread;

import io.realm.Sort;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import log.Logger2;
import log.Logs;

/**
 * Of the public methods, only insertEvent is synchronized on the instance. The rest rely on
 * whatever RealmManager does with the handle.
 */
public class RealmThreadStore extends AbstractSyncStore {

    private static Logger2 log = Logs.getLogger(RealmThreadStore.class);

    /**
     * The first row whose timelineThreadId equals threadId is returned, or null when none does.
     */
    private RealmTimelineThread findThread(RealmHandle realm, String threadId) {
        // anyOf with a one-element array acts as an equality match on timelineThreadId.
        RealmTimelineThread result = realm
                .where(RealmTimelineThread.class)
                .anyOf("timelineThreadId", new String[]{threadId})
                .findFirst();
        return result;
    }

    /**
     * Returns null when row "1" does not exist yet, that is, before the first upsert or
     * setLastSyncDate.
     */
    private Date readTimelineEditTime(RealmHandle realm) {
        RealmTimeline result = realm
                .where(RealmTimeline.class)
                .anyOf("id", new String[]{"1"})
                .findFirst();
        Date timelineEditDate = result != null ? result.getEditTimeUtc() : null;
        return timelineEditDate;
    }

    /**
     * Matches only dummy rows whose timelineThreadId contains the given text as a substring, so
     * "12" also matches "123". Callers pass a thread id here, not an endpoint.
     */
    private void setThreadsMarkedDeleted(RealmHandle realm, String endpoint, boolean flag) {
        ResultList<RealmTimelineThread> result = realm.where(RealmTimelineThread.class)
                .contains("timelineThreadId", endpoint)
                .equalTo("dummy", true)
                .findAll();

        // With flag true the rows stay and are flagged markedDeleted, so hasActiveThread stops
        // counting them and isEventSynced starts doing so.
        if (flag) {
            for (RealmTimelineThread thread : result) {
                thread.setMarkedDeleted(true);
            }
        } else {
            // With flag false the matched placeholder rows are deleted from the realm, not just
            // unflagged.
            result.clear();
        }
    }

    /**
     * Creates or updates one thread row and pushes the timeline edit time to that thread's edit
     * time. When a dummy placeholder with a matching endpoint exists and no active placeholder has
     * this id, the matching placeholders are deleted. A null payload only logs a warning.
     */
    private void upsertThread(RealmHandle realm, MessageThread payloadThread) {
        if (payloadThread != null) {
            String payloadThreadId = payloadThread.getThreadId();
            RealmTimelineThread realmThread = findThread(realm, payloadThreadId);
            if (realmThread == null) {
                // A new row is keyed by the payload id. copyPayloadToThread never writes the id,
                // so the key set here stays as it is.
                realmThread = realm.createObjectWithKey(RealmTimelineThread.class, payloadThread.getThreadId());
            }

            // The copy must come first so that the next line reads the payload's edit time, not
            // the row's old one.
            copyPayloadToThread(payloadThread, realmThread);
            // This overwrites the shared last sync date on every upsert. insertEvents with threads
            // edited at 09:00 and then 08:00 leaves 08:00 stored, because the last one wins. A
            // null edit time stores null.
            updateTimelineEditTime(realm, realmThread.getEditTimeUtc());

            String threadId = realmThread.getTimelineThreadId();
            String endpoint = realmThread.getEndpoint();
            // The endpoint comes from the row after the copy, so it is the payload's endpoint. The
            // lookup only considers dummy rows.
            String existingId = findThreadIdByEndpoint(realm, endpoint);
            if (existingId != null) {
                // Placeholders are deleted only when none of them is both dummy and not marked
                // deleted under this thread's id. An active placeholder keeps everything in place.
                if (!hasActiveThread(realm, threadId)) {
                    setThreadsMarkedDeleted(realm, existingId, false);
                }
            }

            realm.copyToRealm(realmThread);

        } else {
            log.warn("updateThread - payloadThread is null");
        }
    }

    /**
     * Package-private. Returns the id of the first dummy row whose endpoint contains the given
     * text, or null when none does.
     */
    String findThreadIdByEndpoint(RealmHandle realm, String endpoint) {
        RealmTimelineThread result = realm
                .where(RealmTimelineThread.class)
                .contains("endpoint", endpoint)
                .equalTo("dummy", true)
                .findFirst();
        return result != null ? result.getTimelineThreadId() : null;
    }

    /**
     * Finds or creates the row keyed "1" and writes the edit time to it. A null editTime clears
     * the stored date.
     */
    private void updateTimelineEditTime(RealmHandle realm, Date editTime) {
        RealmTimeline timelineThread = realm
                .where(RealmTimeline.class)
                .anyOf("id", new String[]{"1"})
                .findFirst();
        if (timelineThread == null) {
            timelineThread = realm.createObjectWithKey(RealmTimeline.class, "1");
        }

        timelineThread.setEditTimeUtc(editTime);
        log.verbose("updating timeline edittime in realm: " + timelineThread.getEditTimeUtc());
        realm.copyToRealm(timelineThread);
    }

    /**
     * Returns null for a null row. The sender is not set here; getEventById and getEventsForSync
     * fill it in afterwards through loadSuggestions.
     */
    private MessageThread toPayload(RealmTimelineThread realmThread) {
        MessageThread result = null;
        if (realmThread != null) {
            result = new MessageThread();
            result.setThreadId(realmThread.getTimelineThreadId());
            result.setEditTimeUtc(realmThread.getEditTimeUtc());
            result.setEndpoint(realmThread.getEndpoint());
            result.setEventType(realmThread.getEventType());
            result.setLastEventCreateTimeUtc(realmThread.getLastEventCreateTimeUtc());
            result.setRepeatedEventCount(realmThread.getRepeatedEventCount());
            result.setText(realmThread.getText());
            result.setTranscription(realmThread.getTranscription());
            result.setUnreadEventCount(realmThread.getUnreadEventCount());
            result.setLastEventMediaType(realmThread.getLastEventMediaType());
            result.setBlocked(realmThread.isBlocked());
            result.setSpam(realmThread.isSpam());

            // The draft image path becomes mediaUri only when one is stored. This mirrors
            // copyPayloadToThread, which writes draftImageUri only from a non-null mediaUri.
            if (realmThread.getDraftImageUri() != null) {
                Uri draftImageUri= Uri.parse(realmThread.getDraftImageUri());
                result.setMediaUri(draftImageUri);
            }
            // draftMessageText maps to localPath in both directions, the reverse of the copy at
            // the end of copyPayloadToThread.
            result.setLocalPath(realmThread.getDraftMessageText());
        }
        return result;
    }

    /**
     * Keeps the iteration order of the results, so a sorted query stays sorted in the list. A row
     * that maps to null would add a null entry.
     */
    private List<MessageThread> toPayloads(ResultList<RealmTimelineThread> results) {
        List<MessageThread> list = new ArrayList<>();
        for (RealmTimelineThread result : results) {
            MessageThread thread = toPayload(result);
            list.add(thread);
        }
        return list;
    }

    /**
     * Writes every payload field except the thread id onto the row. A row that reports itself
     * invalid is left untouched and only a warning is logged, so callers still go on to
     * copyToRealm it.
     */
    public static void copyPayloadToThread(MessageThread payloadThread, RealmTimelineThread result) {
        if (result.isValid()) {
            result.setEditTimeUtc(payloadThread.getEditTimeUtc());
            result.setEndpoint(payloadThread.getEndpoint());
            result.setEventType(payloadThread.getEventType());
            result.setLastEventCreateTimeUtc(payloadThread.getLastEventCreateTimeUtc());
            result.setRepeatedEventCount(payloadThread.getRepeatedEventCount());
            result.setText(payloadThread.getText());
            result.setTranscription(payloadThread.getTranscription());
            result.setUnreadEventCount(payloadThread.getUnreadEventCount());
            result.setLastEventMediaType(payloadThread.getLastEventMediaType());
            result.setBlocked(payloadThread.isBlocked());
            result.setIsSpam(payloadThread.getIsSpam());

            // A null mediaUri leaves any stored draft image in place, while draft text below is
            // always overwritten, even with null.
            if (payloadThread.getMediaUri() != null) {
                result.setDraftImageUri(payloadThread.getMediaUri().toString());
            }
            result.setDraftMessageText(payloadThread.getLocalPath());
        }
        else{
            log.warn("realmThread is NOT valid.  payload thread id: "+payloadThread.getThreadId());
        }
    }

    /**
     * Only a dummy row that is not marked deleted counts. A regular thread row with the same id
     * gives false.
     */
    private boolean hasActiveThread(RealmHandle realm, String threadId) {
        RealmTimelineThread realmThread = realm
                .where(RealmTimelineThread.class)
                .anyOf("timelineThreadId", new String[]{threadId})
                .equalTo("dummy", true)
                .equalTo("markedDeleted", false)
                .findFirst();
        return realmThread != null;
    }

    /**
     * Returns null both when the row is missing and when its localEditTime was never set or was
     * cleared by reset.
     */
    Date getThreadLocalEditTime(RealmHandle realm, String threadId) {
        RealmTimelineThread result = findThread(realm,threadId);
        Date time = (result != null) ? result.getLocalEditTime() : null;

        return time;
    }

    /**
     * An empty realm is reported as NoSnapshot and anything else as SyncIdle. The handle
     * is closed either way.
     */
    public void updateSyncState(Context context) {
        // Only reads the realm, so there is no openRealm or finishRealm around the check. The
        // result goes into the inherited syncState field.
        RealmHandle realm = RealmManager.getInstance().openDefaultRealm();
        try {
            if (realm.isEmpty()) {
                syncState = SyncState.NoSnapshot;
            } else {
                syncState = SyncState.SyncIdle;
            }

        } catch (Exception e) {
            e.printStackTrace();
            RealmManager.getInstance().cancelRealm(realm);
        }
        finally {
            RealmManager.getInstance().closeRealm(realm);
        }
    }

    /**
     * Does nothing when no row has this id, so setSyncDate on an unknown thread leaves no trace.
     */
    void setLocalEditTime(RealmHandle realm, String threadId, Date date) {
        RealmTimelineThread result = findThread(realm,threadId);
        if (result != null) {
            result.setLocalEditTime(date);
        }
    }

    @Override
    public void clearAll() {
        log.info("resetModel: ");

        // Each write path below follows the same order: openDefaultRealm, openRealm, the work,
        // then finishRealm. On an exception cancelRealm runs, and closeRealm always runs in
        // finally. Exceptions are printed, not rethrown, so callers cannot tell failure from
        // success.
        RealmHandle realm = RealmManager.getInstance().openDefaultRealm();
        try {

            RealmManager.getInstance().openRealm(realm);

            // Removes every stored object, the timeline row "1" among them, so getLastSyncDate
            // afterwards has no row to read.
            realm.deleteAll();

            RealmManager.getInstance().finishRealm(realm);

        } catch (Exception e) {
            e.printStackTrace();
            RealmManager.getInstance().cancelRealm(realm);
        }
        finally {
            RealmManager.getInstance().closeRealm(realm);
        }
    }

    @Override
    public void setSyncDate(String threadId, Date date) {
        RealmHandle realm = RealmManager.getInstance().openDefaultRealm();
        try {
            RealmManager.getInstance().openRealm(realm);

            // Stores the per-thread sync date that getThreadSyncDate later returns through
            // getThreadLocalEditTime.
            setLocalEditTime(realm, threadId, date);

            RealmManager.getInstance().finishRealm(realm);

        } catch (Exception e) {
            e.printStackTrace();
            RealmManager.getInstance().cancelRealm(realm);
        }
        finally {
            RealmManager.getInstance().closeRealm(realm);
        }
    }

    @Override
    synchronized public void insertEvent(MessageThread thread) {
        RealmHandle realm = RealmManager.getInstance().openDefaultRealm();
        try {
            RealmManager.getInstance().openRealm(realm);

            // A null payload is not an error here; upsertThread logs it and the transaction still
            // finishes.
            upsertThread(realm, thread);

            RealmManager.getInstance().finishRealm(realm);

        } catch (Exception e) {
            e.printStackTrace();
            RealmManager.getInstance().cancelRealm(realm);
        }
        finally {
            RealmManager.getInstance().closeRealm(realm);
        }
    }

    @Override
    public void insertEvents(List<MessageThread> threads) {
        RealmHandle realm = RealmManager.getInstance().openDefaultRealm();
        try {

            RealmManager.getInstance().openRealm(realm);

            // All upserts share one openRealm and finishRealm pair, so an exception on any thread
            // skips finishRealm and goes to cancelRealm. A null list throws inside the try and
            // takes the same path.
            for (MessageThread payloadThread : threads) {
                upsertThread(realm, payloadThread);
            }
            RealmManager.getInstance().finishRealm(realm);

        } catch (Exception e) {
            e.printStackTrace();
            RealmManager.getInstance().cancelRealm(realm);
        }
        finally {
            RealmManager.getInstance().closeRealm(realm);
        }
    }

    @Override
    public List<MessageThread> getQueuedEvents() {
        RealmHandle realm = RealmManager.getInstance().openDefaultRealm();
        List<MessageThread> result = null;

        // An empty realm yields null rather than an empty list, so callers must
        // tell the two apart.
        if (realm.isEmpty()) {
            // The handle is closed here by hand, because this early return comes before the try
            // and its finally.
            RealmManager.getInstance().closeRealm(realm);
            return null;
        }

        try {
            // Selects non-deleted rows whose eventType ends with the Empty name, newest last event
            // first. Dummy rows are not excluded. On an exception the result stays null.
            ResultList<RealmTimelineThread> realmThreads = realm.where(RealmTimelineThread.class)
                    .equalTo("markedDeleted", false)
                    .endsWith("eventType", TimelineEventType.Empty.name())
                    .sortBy("lastEventCreateTimeUtc", Sort.DESCENDING)
                    .findAll();

            result = toPayloads(realmThreads);

        } catch (Exception e) {
            e.printStackTrace();
            RealmManager.getInstance().cancelRealm(realm);
        }
        finally {
            RealmManager.getInstance().closeRealm(realm);
        }
        return result;
    }

    @Override
    public boolean containsThread(String threadId) {
        RealmHandle realm = RealmManager.getInstance().openDefaultRealm();
        boolean result = false;
        try {
            // Runs without an openRealm and finishRealm pair, and returns false on any failure.
            result = hasActiveThread(realm, threadId);
        } catch (Exception e) {
            e.printStackTrace();
            RealmManager.getInstance().cancelRealm(realm);
        }
        finally {
            RealmManager.getInstance().closeRealm(realm);
        }
        return result;
    }

    @Override
    public void markEventsSynced(String[] threadIds, Date updateDate) {
        if (threadIds == null || updateDate == null) {
            return;
        }

        if (threadIds.length <= 0) {
            return;
        }

        Date lastSyncDate = getLastSyncDate();
        // When a last sync date is stored, nothing is cleared unless updateDate is strictly later
        // than it. An equal date is ignored.
        if (lastSyncDate != null && updateDate.compareTo(lastSyncDate) <= 0) {
            return;
        }

        RealmHandle realm = RealmManager.getInstance().openDefaultRealm();
        try {

            RealmManager.getInstance().openRealm(realm);
            // Deletes every row whose id is in the array, regular or placeholder alike. It does
            // not store updateDate as the new last sync date; setLastSyncDate does that
            // separately.
            ResultList<RealmTimelineThread> results = realm.where(RealmTimelineThread.class)
                    .anyOf("timelineThreadId", threadIds)
                    .findAll();
            results.clear();

            RealmManager.getInstance().finishRealm(realm);

        } catch (Exception e) {
            e.printStackTrace();
            RealmManager.getInstance().cancelRealm(realm);
        }
        finally {
            RealmManager.getInstance().closeRealm(realm);
        }
    }

    @Override
    public Date getLastSyncDate() {
        RealmHandle realm = RealmManager.getInstance().openDefaultRealm();
        Date timelineEditDate = null;
        try {
            RealmManager.getInstance().openRealm(realm);
            // Read inside an openRealm and finishRealm pair, unlike the other plain reads in this
            // class. A missing row or a failure both return null.
            timelineEditDate = readTimelineEditTime(realm);
            RealmManager.getInstance().finishRealm(realm);

        } catch (Exception e) {
            e.printStackTrace();
            RealmManager.getInstance().cancelRealm(realm);
        }
        finally {
            RealmManager.getInstance().closeRealm(realm);
        }
        return timelineEditDate;
    }


    @Override
    public void flush() {
        // Only logs; nothing is buffered, because each store method writes in its own transaction.
        log.debug("initializeThreadsModel: ");
    }

    @Override
    public void setLastSyncDate(Date time) {
        RealmHandle realm = RealmManager.getInstance().openDefaultRealm();
        try {

            RealmManager.getInstance().openRealm(realm);
            // Shares row "1" with upsertThread, so a later insert can overwrite the date set here.
            updateTimelineEditTime(realm, time);
            RealmManager.getInstance().finishRealm(realm);

        } catch (Exception e) {
            e.printStackTrace();
            RealmManager.getInstance().cancelRealm(realm);
        }
        finally {
            RealmManager.getInstance().closeRealm(realm);
        }
    }

    @Override
    public Set<String> getThreadIds() {
        Set<String> result = new HashSet<>();
        RealmHandle realm = RealmManager.getInstance().openDefaultRealm();
        try {
            // Collects ids from every row, including dummy and deleted placeholders. An empty
            // realm or a failure returns an empty set, never null.
            ResultList<RealmTimelineThread> realmThreads = realm.where(RealmTimelineThread.class)
                    .distinct("timelineThreadId")
                    .findAll();

            for (RealmTimelineThread t : realmThreads) {
                result.add(t.getTimelineThreadId());
            }
        }
        catch (Exception e){
            e.printStackTrace();
            RealmManager.getInstance().cancelRealm(realm);
        }
        finally {
            RealmManager.getInstance().closeRealm(realm);
        }

        return result;
    }

    @Override
    public Date getThreadSyncDate(String threadId) {
        RealmHandle realm = RealmManager.getInstance().openDefaultRealm();
        Date time = null;
        try {
            RealmManager.getInstance().openRealm(realm);
            // A thread with no row and a thread whose sync date was reset both return null.
            time = getThreadLocalEditTime(realm, threadId);
            RealmManager.getInstance().finishRealm(realm);
        } catch (Exception e) {
            e.printStackTrace();
            RealmManager.getInstance().cancelRealm(realm);
        }
        finally {
            RealmManager.getInstance().closeRealm(realm);
        }

        return time;
    }

    @Override
    public void reset() {
        RealmHandle realm = RealmManager.getInstance().openDefaultRealm();
        try {
            RealmManager.getInstance().openRealm(realm);
            // Clears localEditTime on every row but keeps the rows and the timeline date, so each
            // getThreadSyncDate then returns null while getLastSyncDate is unchanged.
            ResultList<RealmTimelineThread> realmThreads = realm.where(RealmTimelineThread.class).findAll();
            for (RealmTimelineThread t : realmThreads) {
                t.setLocalEditTime(null);
            }
            RealmManager.getInstance().finishRealm(realm);
        } catch (Exception e) {
            e.printStackTrace();
            RealmManager.getInstance().cancelRealm(realm);
        }
        finally {
            RealmManager.getInstance().closeRealm(realm);
        }
    }

    @Override
    public MessageThread getEventById(String threadId) {
        RealmHandle realm = RealmManager.getInstance().openDefaultRealm();
        MessageThread result = null;
        try {

            RealmManager.getInstance().openRealm(realm);

            // findThread ignores the dummy and markedDeleted flags, so a placeholder can be
            // returned as an event.
            RealmTimelineThread realmThread = findThread(realm, threadId);

            result = toPayload(realmThread);


            // Called even when no row matched and result is null. The payload is returned whether
            // or not suggestions were loaded, unless this call throws.
            TimelineModels.getInstance().getSummaryModel().loadSuggestions(realm, result);

            RealmManager.getInstance().finishRealm(realm);

        } catch (Exception e) {
            e.printStackTrace();
            RealmManager.getInstance().cancelRealm(realm);
        }
        finally {
            RealmManager.getInstance().closeRealm(realm);
        }
        return result;
    }

    @Override
    public void updateSyncFlag(String threadId, boolean flag) {
        RealmHandle realm = RealmManager.getInstance().openDefaultRealm();
        try {
            RealmManager.getInstance().openRealm(realm);

            // true flags the matching dummy rows as deleted and false deletes them. Matching is by
            // substring of the id, as described on setThreadsMarkedDeleted.
            setThreadsMarkedDeleted(realm, threadId, flag);

            RealmManager.getInstance().finishRealm(realm);

        } catch (Exception e) {
            e.printStackTrace();
            RealmManager.getInstance().cancelRealm(realm);
        }
        finally {
            RealmManager.getInstance().closeRealm(realm);
        }
    }

    @Override
    public List<MessageThread> getEventsForSync() {
        RealmHandle realm = RealmManager.getInstance().openDefaultRealm();
        List<MessageThread> result = null;
        try {
            // An empty realm, or any failure, yields null. Otherwise the result holds
            // the non-dummy, undeleted rows, each with its sender loaded through the summary
            // model.
            if (realm.isEmpty()) {
                return null;
            }

            ResultList<RealmTimelineThread> results = realm
                    .where(RealmTimelineThread.class)
                    .equalTo("dummy", false)
                    .equalTo("markedDeleted", false)
                    .sortBy("lastEventCreateTimeUtc", Sort.DESCENDING)
                    .findAll();

            // Sorted newest last event first, so the returned list keeps that order.
            result = toPayloads(results);

            // An exception from any entry, in loadSuggestions or in the logging, drops the whole
            // list through the catch, which returns null.
            for (MessageThread h : result) {
                log.verbose(h.getThreadId() + " is the timeline thread id");
                TimelineModels.getInstance().getSummaryModel().loadSuggestions(realm, h);

                log.verbose(h.getSender().getClass().getName());
            }

        } catch (Exception e) {
            e.printStackTrace();
            RealmManager.getInstance().cancelRealm(realm);
            return null;
        }
        finally {
            RealmManager.getInstance().closeRealm(realm);
        }
        return result;

    }

    @Override
    public void removeEvent(MessageThread thread) {
        RealmHandle realm = RealmManager.getInstance().openDefaultRealm();
        try {
            RealmManager.getInstance().openRealm(realm);
            // Always asks for a new row keyed by the thread id and never looks up an existing one
            // first. The placeholder gets dummy true and markedDeleted left unset, so
            // hasActiveThread sees it as active.
            RealmTimelineThread realmThread = realm.createObjectWithKey(RealmTimelineThread.class, thread.getThreadId());
            realmThread.setDummy(true);

            // The placeholder carries the payload's endpoint, which findThreadIdByEndpoint later
            // matches on.
            copyPayloadToThread(thread, realmThread);
            realm.copyToRealm(realmThread);

            RealmManager.getInstance().finishRealm(realm);

        } catch (Exception e) {
            e.printStackTrace();
            RealmManager.getInstance().cancelRealm(realm);
        }
        finally {
            RealmManager.getInstance().closeRealm(realm);
        }
    }


    @Override
    public boolean isEventSynced(MessageThread payloadThread) {
        RealmHandle realm = RealmManager.getInstance().openDefaultRealm();
        try {
            // true only when some dummy row's endpoint contains this payload's endpoint and a
            // dummy row with this payload's id has been flagged deleted through updateSyncFlag(id,
            // true). For example, after removeEvent alone the result is false.
            String existingThreadId = findThreadIdByEndpoint(realm, payloadThread.getEndpoint());
            if (existingThreadId == null) {
                return false;
            }
            ResultList<RealmTimelineThread> results =
                    realm.where(RealmTimelineThread.class)
                            .anyOf("timelineThreadId", new String[]{payloadThread.getThreadId()})
                            .equalTo("markedDeleted", true)
                            .equalTo("dummy", true)
                            .findAll();
            boolean result = !results.isEmpty();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            RealmManager.getInstance().cancelRealm(realm);
            return false;
        }
        finally {
            RealmManager.getInstance().closeRealm(realm);
        }
    }

    @Override
    public boolean isEventStored(String threadId) {
        RealmHandle realm = RealmManager.getInstance().openDefaultRealm();
        boolean result = false;
        try {
            // Counts any row with this id, whatever its dummy or markedDeleted flags. Unlike
            // containsThread, a regular thread row gives true.
            ResultList<RealmTimelineThread> results =
                    realm.where(RealmTimelineThread.class)
                            .anyOf("timelineThreadId", new String[]{threadId})
                            .findAll();
            result = !results.isEmpty();
        } catch (Exception e) {
            e.printStackTrace();
            RealmManager.getInstance().cancelRealm(realm);
            return false;
        }
        finally {
            RealmManager.getInstance().closeRealm(realm);
        }
        return result;
    }

}
