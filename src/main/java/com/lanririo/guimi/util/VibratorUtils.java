/*
 * Drives the phone's vibrator in six looping patterns scaled by a unit time, and reacts to shakes
 * through an accelerometer listener. A screen starts a mode with its unit and later calls cancel
 * to end the loop. It registers ShakeSensorListener through registerShakeListener and pairs that
 * with unregisterShakeListener when done.
 */
package com.lanririo.guimi.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

/** The phone's own vibration, standing in for the toy in the simulation. */
public class VibratorUtils {

    /** Acceleration beyond gravity (m/s²) that counts as a shake. */
    private static final float SHAKE_THRESHOLD = 3f;

    private static Vibrator vibrator(Context context) {
        return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /** Vibrates the pattern (pauses and pulses in units of {@code unit} ms) until cancelled. */
    private static void vibrate(Context context, long unit, long... pattern) {
        // Scales every step: pattern (0, 3, 2) with unit 100 becomes a 0 ms wait, 300 ms on, then
        // 200 ms off.
        long[] times = new long[pattern.length];
        for (int i = 0; i < pattern.length; i++) {
            times[i] = pattern[i] * unit;
        }
        // Repeat index 0 loops the whole array, the initial wait included, until cancel.
        vibrator(context).vibrate(times, 0);
    }

    public static void vibrateMode1(Context context, long unit) {
        // There is no off step, so each loop is one long pulse and the vibration feels continuous.
        vibrate(context, unit, 0, 10);
    }

    public static void vibrateMode2(Context context, long unit) {
        // One unit on, one unit off: an even beat.
        vibrate(context, unit, 0, 1, 1);
    }

    public static void vibrateMode3(Context context, long unit) {
        vibrate(context, unit, 0, 3, 2);
    }

    public static void vibrateMode4(Context context, long unit) {
        // Two one-unit pulses one unit apart, then a five-unit pause.
        vibrate(context, unit, 0, 1, 1, 1, 5);
    }

    public static void vibrateMode5(Context context, long unit) {
        // Pulses of 1, 2 and 4 units, each followed by 2 units off.
        vibrate(context, unit, 0, 1, 2, 2, 2, 4, 2);
    }

    public static void vibrateMode6(Context context, long unit) {
        // A five-unit pulse and a five-unit pause, then a one-unit pulse and a one-unit pause.
        vibrate(context, unit, 0, 5, 5, 1, 1);
    }

    public static void cancel(Context context) {
        vibrator(context).cancel();
    }

    public static void registerShakeListener(Context context, SensorEventListener listener) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Asks for readings at the game rate, which is faster than the default rate for the UI.
        sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * Removes the listener from every sensor it is registered for.
     */
    public static void unregisterShakeListener(Context context, SensorEventListener listener) {
        ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(listener);
    }

    /** Vibrates the phone while it is shaken. */
    public static class ShakeSensorListener implements SensorEventListener {

        private final Context context;

        public ShakeSensorListener(Context context) {
            // Keeps the application context, so a listener held by the sensor service does not
            // hold on to an activity.
            this.context = context.getApplicationContext();
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] v = event.values;
            double acceleration = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
            // Compares the size of the reading with gravity: at rest (0, 0, 9.8) the difference is
            // about 0, while (0, 0, 14) differs by about 4.2 and vibrates; a near-zero reading, as
            // in free fall, also passes.
            if (Math.abs(acceleration - SensorManager.GRAVITY_EARTH) > SHAKE_THRESHOLD) {
                // Each reading over the threshold starts a fresh 200 ms vibration, so continued
                // shaking keeps the phone buzzing.
                vibrator(context).vibrate(200);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}
