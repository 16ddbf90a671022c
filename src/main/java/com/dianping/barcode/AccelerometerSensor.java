/*
 * Tracks whether the device is held steady, using the accelerometer. start lazily fetches the
 * sensor service and registers this listener. Each reading is split by a low-pass filter into
 * gravity and linear acceleration, and the linear magnitude drives the stable flag with
 * hysteresis. stop unregisters the listener, and start must have run first because sensorManager
 * is only set there.
 */
package com.dianping.barcode;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class AccelerometerSensor implements SensorEventListener {

    private static final String TAG = "AccelerometerSensor";

    private Context appContext;

    private SensorManager sensorManager;

    private Sensor accelerometer;

    private boolean initialized = false;

    private float[] gravity = new float[3];

    private float[] linearAcceleration = new float[3];

    /**
     * Starts false, so a newly started sensor reports unsteady until readings settle below the
     * lower threshold.
     */
    private boolean stable = false;

    public AccelerometerSensor(Context context) {
        appContext = context.getApplicationContext();
    }

    private synchronized  void initSensor() {
        if (!initialized) {
            sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            initialized = true;
        }
    }

    public void start() {
        initSensor();
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stop() {
        sensorManager.unregisterListener(this, accelerometer);
    }

    synchronized public float getMagnitude() {
        return (float) Math.sqrt(linearAcceleration[0] * linearAcceleration[0] +
                linearAcceleration[1] * linearAcceleration[1] +
                linearAcceleration[2] * linearAcceleration[2]);
    }

    public boolean isStable() {
        return stable;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // alpha weights the previous gravity estimate. Starting from zero with a steady 9.8 on
            // one axis, gravity becomes 3.92 after one event and 6.272 after two, so the linear
            // part (5.88, then 3.528) decays toward 0 while the phone is still.
            final float alpha = 0.6f;

            gravity[0] = alpha * gravity[0] + (1 - alpha) * sensorEvent.values[0];
            gravity[1] = alpha * gravity[1] + (1 - alpha) * sensorEvent.values[1];
            gravity[2] = alpha * gravity[2] + (1 - alpha) * sensorEvent.values[2];

            linearAcceleration[0] = sensorEvent.values[0] - gravity[0];
            linearAcceleration[1] = sensorEvent.values[1] - gravity[1];
            linearAcceleration[2] = sensorEvent.values[2] - gravity[2];

            float magnitude = getMagnitude();
            // The two thresholds differ, so a magnitude hovering near one of them does not toggle
            // the flag on every event: above 0.25 leaves the stable state, below 0.18 enters it,
            // and values in between keep the current state.
            if (stable && magnitude > 0.25f) {
                Log.d(TAG, "isStable: true -> false");
                stable = false;
            } else if (!stable && magnitude < 0.18f) {
                Log.d(TAG, "isStable: false -> true");
                stable = true;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
