/*
 * Builds the sampling configuration for each sensor, keyed 0 accelerometer, 1 magnetometer, 2
 * gyroscope and 3 pressure, and derives how many cached samples make one native batch. All state
 * is static, so every constructor call writes into the same shared map and recomputes the batch
 * size. Entries for absent sensors are never added, and a later put with the same key replaces the
 * earlier entry.
 */
package com.meituan.android.common.locate.megrez.library.sensor;

import android.hardware.Sensor;
import android.util.SparseArray;

import com.meituan.android.common.locate.megrez.library.model.SensorConfig;

/**
 *  Sensor Config Provider
 */
public class SensorConfigProvider {
    private static SparseArray<SensorConfig> mSensorConfigs = new SparseArray<>();

    private static int mNativeCacheReportSize = 0;
    private static int NativeReportTimeInOneSecond = 5;

    public SensorConfigProvider(Sensor accSensor, Sensor gyroSensor, Sensor magSensor,Sensor pressureSensor){
        initSensorConfig(accSensor,gyroSensor,magSensor,pressureSensor);
    }

    /**
     * compute native cache send size in one batch
     */
    private void calculateNativeReportParams(){
        mNativeCacheReportSize = 0;
        for(int i = 0; i < mSensorConfigs.size(); i++){
            SensorConfig sensorConfig = mSensorConfigs.valueAt(i);
            if(sensorConfig.isReportNative){
                mNativeCacheReportSize += getSensorCacheCount(sensorConfig.interval);
            }
        }

        // Example with the accelerometer, gyroscope and magnetometer entries flagged for native
        // reporting: 100 + 100 + 50 = 250 samples per second, divided by 5 gives batches of 50,
        // about five per second.
        mNativeCacheReportSize = mNativeCacheReportSize/NativeReportTimeInOneSecond;
    }


    public static int getNativeReportSize(){
        return mNativeCacheReportSize;
    }

    public static int getNativeReportTimeInOneSecond(){
        return NativeReportTimeInOneSecond;
    }


    /**
     * get number of samples in one second for an interval given in microseconds
     */
    private static int getSensorCacheCount(long eachInterval){
        // The interval is in microseconds, and the result truncates to an int: 10000 gives 100,
        // 20000 gives 50 and 30000 gives 33.
        return (int)(1.0/((float)eachInterval/1000000.0));
    }

    public static SparseArray<SensorConfig> getSensorConfigs(){
        return mSensorConfigs;
    }

    private boolean initSensorConfig(Sensor accSensor, Sensor gyroSensor, Sensor magSensor,Sensor pressureSensor) {
        if(accSensor != null)
        mSensorConfigs.put(0,new SensorConfig(10000,accSensor,true
        ));
        if(gyroSensor != null)
        mSensorConfigs.put(2,new SensorConfig(10000,gyroSensor,true
        ));
        if(magSensor != null)
        mSensorConfigs.put(1,new SensorConfig(20000,magSensor,true
        ));
        if(pressureSensor != null)
        mSensorConfigs.put(

                3,
                new SensorConfig(

                        200000,

                        pressureSensor,
                        false
                )
        );

        // The batch size depends on the entries just added, so it must run after all the puts.
        calculateNativeReportParams();
        return true;
    }



    public SensorConfig get(int key) {
        return mSensorConfigs.get(key);
    }
}
