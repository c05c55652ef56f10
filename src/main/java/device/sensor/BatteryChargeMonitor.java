/*
 * Runs a caller-supplied Runnable five minutes after a battery-changed broadcast leaves the
 * plugged flag set, using a broadcast receiver and a Handler. start registers the receiver and
 * schedules from the current flag. Each broadcast is re-posted to the handler thread, updates the
 * flag and, while registered, cancels and reschedules, so every battery broadcast restarts the
 * five-minute wait. stop cancels everything pending and unregisters.
 */
package device.sensor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;

public final class BatteryChargeMonitor {

    private final Context context;
    private final BroadcastReceiver receiver;
    private Runnable callback;
    private Handler handler;
    private boolean plugged;
    private boolean registered = false;

    public BatteryChargeMonitor(Context context, Runnable callback) {
        this.context = context;
        this.callback = callback;
        this.receiver = new BatteryReceiver();
        // A no-argument Handler binds to the constructing thread's Looper, so the monitor must be
        // built on a thread that has one; flag updates and the callback run there.
        this.handler = new Handler();
    }

    private void cancelPending() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Reschedules only while registered, so a broadcast handled after stop cannot arm the callback
     * again.
     */
    private void onPluggedChanged(boolean plugged) {
        this.plugged = plugged;
        if (registered) {
            scheduleCallback();
        }
    }

    private void registerReceiver() {
        if (!registered) {
            context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            registered = true;
        }
    }

    private void unregisterReceiver() {
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }

    public void scheduleCallback() {
        // Removing all pending work first means at most one delayed callback is ever queued.
        cancelPending();
        if (plugged) {
            // 5 * 60 * 1000 = 300000 ms, five minutes; the callback fires only if no later
            // reschedule or stop cancels it first.
            handler.postDelayed(callback, 5 * 60 * 1000);
        }
    }

    public void stop() {
        cancelPending();
        unregisterReceiver();
    }

    public void start() {
        registerReceiver();
        scheduleCallback();
    }

    private final class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // EXTRA_PLUGGED is 0 on battery power and defaults to -1 when the extra is absent;
                // either makes this true, and that value is what gets stored in plugged, so the
                // callback is armed when the device is not on external power.
                final boolean unplugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) <= 0;
                handler.post(new Runnable() {
                    public void run() {
                        onPluggedChanged(unplugged);
                    }
                });
            }
        }
    }
}
