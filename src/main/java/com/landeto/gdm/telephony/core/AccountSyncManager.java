package com.landeto.gdm.telephony.core;

import android.content.Context;
import android.os.Handler;

import app.timeline.ResyncTracker;
import app.timeline.TimelineController2;

/**
 * Keeps the selected account's timeline in step with the API while signed in: startSync syncs
 * the threads now and then every SYNC_PERIOD_MS (TimelineController2 skips a sync already running
 * and turns an up-to-date check into no fetch); stopSync (switching accounts) and cancelSync
 * (signing out) end the schedule; resetSync forgets what was synced, so the next start checks
 * every thread again.
 */
public class AccountSyncManager {
    static final long SYNC_PERIOD_MS = 5 * 60 * 1000;

    private static AccountSyncManager instance;

    private final Handler handler;
    private boolean syncing;

    private final Runnable syncTask = new Runnable() {
        @Override
        public void run() {
            TimelineController2.getInstance().syncThreadsIfOutdated();
            handler.postDelayed(this, SYNC_PERIOD_MS);
        }
    };

    private AccountSyncManager(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public static void init(Context context) {
        instance = new AccountSyncManager(context);
    }

    public static AccountSyncManager getInstance() {
        return instance;
    }

    public void startSync() {
        if (!syncing) {
            syncing = true;
            handler.post(syncTask);
        }
    }

    public void stopSync() {
        syncing = false;
        handler.removeCallbacks(syncTask);
    }

    public void cancelSync() {
        stopSync();
    }

    public void resetSync() {
        stopSync();
        ResyncTracker.getInstance().reset();
    }
}
