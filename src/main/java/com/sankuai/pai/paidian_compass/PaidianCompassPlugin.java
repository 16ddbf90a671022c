/*
 * Streams a compass heading in degrees over a Flutter event channel, computed from a
 * rotation-vector sensor. The private constructor picks the sensor once, and registerWith attaches
 * an instance as the stream handler. onListen registers a listener that turns each sensor event
 * into a heading, and onCancel unregisters it. A heading is sent only when it moves at least
 * minChangeDegrees from the last sent value. That value is kept in a static field, so a later
 * subscriber immediately gets the most recent heading.
 */
package com.sankuai.pai.paidian_compass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.PluginRegistry;

public final class PaidianCompassPlugin implements EventChannel.StreamHandler {
    /**
     * Threshold in degrees; with 1, a move from 120.0 to 120.6 is dropped but a move from 120.0 to
     * 121.0 is sent.
     */
    private double minChangeDegrees = 1;
    private double heading;

    private final SensorManager sensorManager;
    private final Sensor sensor;
    private SensorEventListener sensorListener;

    /**
     * Static, so it is shared by every instance and survives cancel and relisten; it is null until
     * the first heading is sent.
     */
    private static Double lastHeading;

    //evaluation temp
    private final float[] orientationAngles;
    /**
     * Scratch buffers allocated once in the constructor and overwritten on every sensor event, so
     * no arrays are created per callback.
     */
    private final float[] rotationMatrix;

    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final EventChannel eventChannel =
                new EventChannel(registrar.messenger(), "paidian/paidian_compass");
        eventChannel.setStreamHandler(new PaidianCompassPlugin(registrar.context(), Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR));
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink eventSink) {
        if (sensor != null) {
            sensorListener = createSensorListener(eventSink);
            // SENSOR_DELAY_UI requests a rate suited to UI updates; each new subscription creates
            // a new listener bound to its own sink.
            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);

            // edge case: when new subscription is created after we've received a previous heading
            if (lastHeading != null) {
                eventSink.success(lastHeading);
            }
        } else {
            // no usable sensor on this device: report a null heading
            eventSink.success(null);
        }
    }

    @Override
    public void onCancel(Object arguments) {
        sensorManager.unregisterListener(sensorListener);
    }

    private SensorEventListener createSensorListener(final EventChannel.EventSink eventSink) {
        return new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
                // The azimuth in degrees is shifted into [0, 360), then the roll angle is
                // subtracted and the result is wrapped again. Example: azimuth -90° gives (-90 +
                // 360) % 360 = 270; with roll 10° this becomes (270 - 10 + 360) % 360 = 260.
                heading = ((Math.toDegrees(SensorManager.getOrientation(rotationMatrix, orientationAngles)[0]) + 360) % 360 - Math.toDegrees(SensorManager.getOrientation(rotationMatrix, orientationAngles)[2]) + 360) % 360;
                // The first heading always passes because lastHeading is still null.
                if (lastHeading == null || Math.abs(lastHeading - heading) >= minChangeDegrees) {
                    lastHeading = heading;
                    eventSink.success(heading);
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {
                // ignored for now
            }
        };
    }

    private PaidianCompassPlugin(Context context, int sensorType, int fallbackSensor) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        orientationAngles = new float[3];
        rotationMatrix = new float[9];

        // Prefers the first sensor type and falls back to the second; if neither exists, sensor
        // stays null and onListen reports null instead of registering.
        Sensor defaultSensor = sensorManager.getDefaultSensor(sensorType);
        if (defaultSensor != null) {
            sensor = defaultSensor;
        } else {
            sensor = sensorManager.getDefaultSensor(fallbackSensor);
        }
    }


}
