/*
 * Registers itself with the system SensorManager for the default accelerometer when hook is given
 * an activity, and stores each reading's x, y and z in DataKeeper. hookedActivityName records
 * which activity is hooked; unhook clears it and also unregisters the listener. On a device
 * without an accelerometer, hook registers nothing but still records the activity name.
 */
package com.meituan.android.yoda.model.behavior.tool;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.meituan.android.yoda.model.behavior.collection.DataKeeper;

/**
 * Records the accelerometer while one activity is in front.
 */
final class SensorHookTool implements SensorEventListener {
    String hookedActivityName;
    private SensorManager sensorManager;

    void hook(Activity activity) {
        hookedActivityName = activity.getClass().getName();
        sensorManager = (SensorManager) activity.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    void unhook() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            // Cleared so that a second unhook does nothing.
            sensorManager = null;
        }
        hookedActivityName = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        DataKeeper.getInstance().addAccelerator(event.values[0], event.values[1], event.values[2]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
