/*
 * Enables a view again when a Timer fires, doing the work on the UI thread of the given activity.
 */
package app.ui.timer;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.TimerTask;

public class ViewReenableTask extends TimerTask {

    private final View view;
    private AppCompatActivity activity;

    public ViewReenableTask(AppCompatActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        try {
            // Timer tasks run on the timer's background thread, so the view change is posted to
            // the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            });
        } catch (Exception e) {
            // If posting throws, the view is enabled directly from the timer thread instead.
            view.setEnabled(true);
        }
    }
}
