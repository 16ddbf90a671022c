/*
 * Keeps the latest altitude estimate, derived from barometric pressure, in static state shared by
 * the whole process. One listener instance converts each pressure event into metres and stores it,
 * and getAltitude() returns -1000 until the first pressure event arrives.
 */
package com.meituan.android.common.locate.megrez.library.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class Barometers {
    public final static float DEFAULT_ALTITUDE = -1000;
    private static float Altitude = -1000;
    private static SensorEventListener BaroSensorListener = new BaroSensorEventListener();

    private static class BaroSensorEventListener implements SensorEventListener{

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if(event == null)
                return;

            if(event.sensor.getType() == Sensor.TYPE_PRESSURE){
                Altitude = getAltitude(event.values[0]);
            }
        }
    }

    public static float getAltitude(){
        return Altitude;
    }
    private static float getAltitude(float pressure) {
        // Standard barometric formula with 1013.25 hPa at sea level: a pressure of 1013.25 gives 0
        // m, and 900 hPa gives about 989 m.
        return 44330.0f * (1- (float)Math.pow(pressure / 1013.25f, 0.19029495120048523));
    }

    public static SensorEventListener getSensorEventListener(){
        return BaroSensorListener;
    }

}
