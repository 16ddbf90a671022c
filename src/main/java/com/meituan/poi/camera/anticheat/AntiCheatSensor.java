/*
 * Listener callbacks only copy the latest accelerometer and magnetometer readings, and nothing is
 * derived until snapshot(). snapshot() computes the hold orientation and the attitude angles and
 * stores them, and the getters return them until the next snapshot. initSensors must run before
 * registerSensors, because registering skips any sensor that has not been looked up.
 * unregisterSensors stops all updates. snapshot and the getters share the instance lock, so a
 * getter waits for a running snapshot to finish.
 */
package com.meituan.poi.camera.anticheat;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ExifInterface;

import com.meituan.android.privacy.interfaces.MtSensorManager;

/**
 * The phone's attitude when a shot is taken: the accelerometer and the magnetic field give yaw,
 * pitch and roll (degrees) and the magnetic heading (0 to 360 from north); snapshot() keeps the
 * values of the moment, which the getters then give, with the orientation the phone was held in
 * (an EXIF orientation, normal when upright).
 */
public class AntiCheatSensor implements SensorEventListener {
    private Sensor accelerometer;
    private Sensor magneticField;
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    /**
     * Until a sensor has delivered once, its array holds zeros and snapshot leaves the values that
     * depend on it unchanged.
     */
    private boolean hasGravity;
    private boolean hasGeomagnetic;
    private float yaw;
    private float pitch;
    private float roll;
    private float magneticHeading;
    /**
     * Stays normal, and the angles stay 0, until a first accelerometer reading is followed by a
     * snapshot.
     */
    private int orientation = ExifInterface.ORIENTATION_NORMAL;

    public AntiCheatSensor(Context context) {
    }

    public void initSensors(MtSensorManager sensorManager) {
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magneticField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public void registerSensors(MtSensorManager sensorManager) {
        if (accelerometer != null) {
            // A sensor the device lacks is null here and is skipped; without a magnetometer, only
            // the orientation ever updates.
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
        if (magneticField != null) {
            sensorManager.registerListener(this, magneticField, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void unregisterSensors(MtSensorManager sensorManager) {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Only the x, y and z components are kept, each until the next event of the same type.
            System.arraycopy(event.values, 0, gravity, 0, 3);
            hasGravity = true;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, geomagnetic, 0, 3);
            hasGeomagnetic = true;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /** Keeps the attitude of this moment for the shot. */
    public synchronized void snapshot() {
        if (hasGravity) {
            float x = gravity[0];
            float y = gravity[1];
            // The axis carrying more gravity decides, and ties go to y. Gravity (3, 8) gives
            // normal and (0, -9) gives rotate 180. (-9, 1) gives rotate 90 and (9, 1) gives rotate
            // 270.
            if (Math.abs(y) >= Math.abs(x)) {
                orientation = y >= 0 ? ExifInterface.ORIENTATION_NORMAL : ExifInterface.ORIENTATION_ROTATE_180;
            } else {
                orientation = x > 0 ? ExifInterface.ORIENTATION_ROTATE_270 : ExifInterface.ORIENTATION_ROTATE_90;
            }
        }
        if (hasGravity && hasGeomagnetic) {
            float[] r = new float[9];
            // getRotationMatrix returns false when gravity is too weak, as in free fall; the
            // previous angles are then kept.
            if (SensorManager.getRotationMatrix(r, null, gravity, geomagnetic)) {
                float[] values = SensorManager.getOrientation(r, new float[3]);
                // getOrientation returns radians as azimuth, pitch and roll, with azimuth from -π
                // to π, so yaw runs from -180 to 180.
                yaw = (float) Math.toDegrees(values[0]);
                pitch = (float) Math.toDegrees(values[1]);
                roll = (float) Math.toDegrees(values[2]);
                // Shifts yaw into 0 to 360: -90 gives 270, and 45 gives 405 % 360 = 45.
                magneticHeading = (yaw + 360) % 360;
            }
        }
    }

    public synchronized float getYaw() {
        return yaw;
    }

    public synchronized float getPitch() {
        return pitch;
    }

    public synchronized float getRoll() {
        return roll;
    }

    public synchronized float getMagneticHeading() {
        return magneticHeading;
    }

    public synchronized int getOrientation() {
        return orientation;
    }
}
