/*
 * Skips to the next song when the accelerometer reports a shake, through one static instance tied
 * to a MusicService. The service calls attach when it starts, which replaces any earlier instance
 * and registers the sensor or not, depending on the flag. setEnabled later turns that registration
 * on or off, and detach unregisters and clears the instance. Each reading is turned into a
 * g-force, compared with the threshold, and repeated shakes are debounced on elapsed real time.
 */
package com.free.music.mp3.player.pservices;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Shake to change song: while enabled and MusicService runs, a shake of the phone skips to the
 * next song.
 */
public class ShakeController implements SensorEventListener {

    /**
     * Acceleration, in g, that counts as a shake.
     */
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;

    /**
     * Shakes closer together than this count once.
     */
    private static final long SHAKE_INTERVAL_MS = 1000;

    /**
     * Null until attach and again after detach; setEnabled does nothing while it is null.
     */
    private static ShakeController instance;

    private final MusicService service;
    private final SensorManager sensorManager;
    /**
     * Tracks whether the sensor is registered, so a start or stop repeated twice is harmless.
     */
    private boolean listening = false;
    private long lastShakeTime = 0;

    private ShakeController(MusicService service) {
        this.service = service;
        this.sensorManager = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Called by MusicService when it starts.
     */
    static void attach(MusicService service, boolean enabled) {
        // The old instance is unregistered first, so two listeners never answer one shake.
        detach();
        instance = new ShakeController(service);
        setEnabled(enabled);
    }

    /**
     * Called by MusicService when it ends.
     */
    static void detach() {
        if (instance != null) {
            instance.stopListening();
            instance = null;
        }
    }

    /**
     * Turns the shake listener on or off (the setting itself is AppPreferences.setShakeHand).
     */
    public static void setEnabled(boolean enabled) {
        if (instance == null) {
            return;
        }
        if (enabled) {
            instance.startListening();
        } else {
            instance.stopListening();
        }
    }

    private void startListening() {
        if (listening || sensorManager == null) {
            return;
        }
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            // registerListener returns false when registration fails, which leaves listening false
            // so that a later setEnabled(true) tries again.
            listening = sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    private void stopListening() {
        if (listening) {
            sensorManager.unregisterListener(this);
            listening = false;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Dividing by earth gravity turns m/s² into g. A phone at rest reading (0, 0, 9.81) gives
        // a magnitude of about 1.0, so only a jolt above 2.7 g counts.
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        if (gForce > SHAKE_THRESHOLD_GRAVITY) {
            long now = SystemClock.elapsedRealtime();
            // elapsedRealtime does not follow clock changes. lastShakeTime starts at 0, so the
            // first shake passes. A later one arriving 400 ms after the last accepted shake is
            // ignored, while one at 1000 ms passes.
            if (now - lastShakeTime >= SHAKE_INTERVAL_MS) {
                lastShakeTime = now;
                service.playNextSong(true);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
