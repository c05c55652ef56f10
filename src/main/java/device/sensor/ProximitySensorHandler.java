/*
 * Watches the ambient light sensor and reports low-light changes to a LightListener on the Looper
 * of the thread that built this object. register attaches only when the settings enable it and the
 * device has a light sensor. Readings then pass through two thresholds, and unregister detaches
 * and clears the sensor so a later register starts fresh.
 */
package device.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import proximity.LightListener;
import proximity.SensorSettings;

public final class ProximitySensorHandler implements SensorEventListener {

    private Context context;
    private LightListener listener;
    private SensorSettings screenController;
    private Handler handler;
    private Sensor sensor;

    public ProximitySensorHandler(final Context context, LightListener listener, SensorSettings screenController) {
        this.context = context;
        this.listener = listener;
        this.screenController = screenController;
        handler = new Handler();
    }

    public void register() {
        if (screenController.isLightSensorEnabled()) {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    public void unregister() {
        // The sensor field doubles as the registered flag; it stays null when registration was
        // skipped, which makes unregister a no-op.
        if (sensor != null) {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            sensorManager.unregisterListener(this);
            sensor = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The two thresholds give hysteresis: 45 lux or less reports low light and 450 or more
        // reports normal light. A reading in between, such as 100, reports nothing, so the last
        // state stands.
        float value = event.values[0];
        if (listener != null) {
            if (value <= 45) {
                notifyProximity(true);
            } else if (value >= 450) {
                notifyProximity(false);
            }
        }
    }

    private void notifyProximity(final boolean proximity) {
        // Posted to the handler rather than called directly, so the listener always runs on the
        // Looper the handler was created with.
        handler.post(new Runnable() {
            public void run() {
                listener.onLowLightChanged(proximity);
            }
        });
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
