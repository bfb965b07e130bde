/*
 * Turns accelerometer readings into shake callbacks. The constructor subscribes to the lifecycle
 * of a LifecycleOwner context, so onResume and onPause start and stop the sensor. Any other
 * context needs the caller to call start and stop itself. onSensorChanged keeps the last accepted
 * reading and its time in fields shared across calls. It compares each new reading, taken at least
 * UPDATE_INTERVAL_MS later, with that one, and calls the listener only when the rate of change
 * passes threshold.
 */
package velmetia.demo.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * 摇一摇: listens to the accelerometer while its screen is resumed (a LifecycleOwner context) and
 * calls the listener when the summed acceleration changes faster than the threshold.
 */
public class ShakeSensor implements SensorEventListener, DefaultLifecycleObserver {

    public interface ShakeListener {
        void onShake(SensorEvent event);
    }

    /** Readings closer together than this are skipped. */
    private static final int UPDATE_INTERVAL_MS = 70;

    /**
     * Null when the system service is missing; start and stop then do nothing.
     */
    private final SensorManager sensorManager;
    private final int threshold;
    /**
     * May be null; a shake is then measured but not reported.
     */
    private ShakeListener listener;
    /**
     * Zero marks "no reading yet". start resets it, so the first reading after a resume only sets
     * the baseline and is never compared with values from before the pause.
     */
    private long lastTime;
    private float lastX, lastY, lastZ;

    public ShakeSensor(Context context, int threshold) {
        this.threshold = threshold;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (context instanceof LifecycleOwner) {
            ((LifecycleOwner) context).getLifecycle().addObserver(this);
        }
    }

    public void setShakeListener(ShakeListener listener) {
        this.listener = listener;
    }

    public void start() {
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            lastTime = 0;
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        start();
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        stop();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long now = SystemClock.uptimeMillis();
        float x = event.values[0], y = event.values[1], z = event.values[2];
        long interval = now - lastTime;
        // A skipped reading leaves the stored values and time untouched, so the next interval is
        // still measured from the last accepted reading.
        if (lastTime != 0 && interval < UPDATE_INTERVAL_MS) {
            return;
        }
        boolean first = lastTime == 0;
        // Compares only the sum of the three axes. For example, a sum change from 9.8 to 13.8 over
        // 100 ms gives 4 / 100 * 10000 = 400, a shake when threshold is below 400.
        float delta = Math.abs(x + y + z - lastX - lastY - lastZ);
        lastTime = now;
        lastX = x;
        lastY = y;
        lastZ = z;
        // speed of change, scaled so that the threshold is given in the usual units (x10000 / ms)
        if (!first && delta / interval * 10000 > threshold && listener != null) {
            listener.onShake(event);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
