/*
 * Creates and hands out the three shared stores used by timeline sync: the events model (a
 * RealmThreadStore), the threads model (a TimelineEventStore) and the summary cache. init builds
 * the instance and then each store in that fixed order. Each store's setup call runs before the
 * store is published to its static field.
 */
package app.timeline;

import android.content.Context;

import app.telephony.timeline.RealmThreadStore;
import app.telephony.timeline.SuggestionCache;
import app.telephony.timeline.TimelineEventStore;

public class TimelineModels {
    private static TimelineModels instance;

    /**
     * The stores are static, so a second init replaces them for every holder of the instance. The
     * getters lock on lock; the initialisers do not.
     */
    private static EventStore threadsModel;
    private static SyncStateStore eventsModel;
    private static SuggestionCache summaryModel;
    private static final Object lock = new Object();

    public static TimelineModels getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance = new TimelineModels();
        initModels(context);
    }

    private void initThreadsModel(Context context) {
        TimelineEventStore model = new TimelineEventStore();
        model.syncAllThreads(context);
        threadsModel = model;
    }

    private static void initModels(Context context) {
        instance.initEventsModel(context);
        instance.initThreadsModel(context);
        instance.initSummaryModel(context);
    }

    private void initSummaryModel(Context context) {
        SuggestionCache model = new SuggestionCache();
        model.verifyConnection(context);
        summaryModel = model;
    }

    private void initEventsModel(Context context) {
        RealmThreadStore model = new RealmThreadStore();
        model.updateSyncState(context);
        eventsModel = model;
    }

    public EventStore getThreadsModel() {
        synchronized (lock) {
            return threadsModel;
        }
    }

    public SuggestionCache getSummaryModel() {
        synchronized (lock) {
            return summaryModel;
        }
    }

    public SyncStateStore getEventsModel() {
        synchronized (lock) {
            return eventsModel;
        }
    }

    /**
     * True for any state except NoSnapshot, including null.
     */
    public boolean hasSnapshot(SyncState state) {
        return state != SyncState.NoSnapshot;
    }
}
