/*
 * Stand-in for the map SDK's compass (outside code that no registry serves): between start() and
 * stop() the phone's rotation vector sensor gives the listener the heading, in degrees from north,
 * and the sensor's accuracy.
 */
package com.sankuai.meituan.mapsdk.maps.business;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class CompassManager implements SensorEventListener {
    private final SensorManager sensorManager;
    private final CompassListener listener;

    public CompassManager(Context context, String privacyToken, CompassListener listener) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.listener = listener;
    }

    public void start() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] r = new float[9];
        SensorManager.getRotationMatrixFromVector(r, event.values);
        float[] values = SensorManager.getOrientation(r, new float[3]);
        listener.onCompassChanged((float) ((Math.toDegrees(values[0]) + 360) % 360));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        listener.onCompassAccuracyChange(accuracy);
    }
}
