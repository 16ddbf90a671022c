/*
 * Owns the sensor registrations for the inertial engine. It looks up the default accelerometer,
 * gyroscope, magnetometer and pressure sensors, builds their configs, and routes their events
 * through one SensorDataConsumer on the given looper's handler. The expected order is
 * initNativeEngine, then start, which resets errors, seeds the native start location and registers
 * the sensors, then stop, which unregisters them, clears the consumer cache and resets the engine.
 * In mock mode no sensors are registered, and samples are expected through the consumer's
 * onMockDataGot. The barometer can also run on its own listener, apart from start and stop.
 */
package com.meituan.android.common.locate.megrez.library.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.meituan.android.common.locate.megrez.library.NativeStub;
import com.meituan.android.common.locate.megrez.library.model.InertialLocation;
import com.meituan.android.common.locate.megrez.library.model.SensorConfig;
import com.meituan.android.common.locate.megrez.library.utils.MegrezLogUtils;

public class SensorCore {

    private SensorManager mSensorManager;
    private Handler mHandler;

    //Sensor Event :Acc/Gyro/Mag
    private SensorConfigProvider mConfigProvider;
    private SensorDataConsumer mSensorDataConsumer;

    private Sensor mAccSensor;
    private Sensor mGyroSensor;
    private Sensor mMagSensor;
    private Sensor mPressureSensor;

    private boolean isDataMockModeEnable = false;
    private boolean isSensorStarted = false;

    public SensorCore(Context context, Looper looper){
        // Sensor callbacks are delivered on this looper's thread, not on the caller's.
        mHandler = new Handler(looper);
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if(mSensorManager == null) {
            throw new RuntimeException("cannot obtain SensorManager Object");
        }

        mAccSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mGyroSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        mMagSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        mPressureSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);

        mConfigProvider = new SensorConfigProvider(mAccSensor,mGyroSensor,mMagSensor,mPressureSensor);
        mSensorDataConsumer = new SensorDataConsumer();
    }


    /**
     * Registers the shared consumer for each present sensor at its configured interval in
     * microseconds, using the same keys SensorConfigProvider assigned. It returns true whenever a
     * SensorManager exists, whatever the individual registerListener calls return.
     */
    private boolean registerSensor(){
        boolean isSucess = false;

        if(mSensorManager != null){
            if(mAccSensor != null) {
                mSensorManager.registerListener(mSensorDataConsumer
                ,mAccSensor
                ,mConfigProvider.get(0).interval
                ,mHandler);
            }

            if(mGyroSensor != null) {
                mSensorManager.registerListener(mSensorDataConsumer
                ,mGyroSensor
                ,mConfigProvider.get(2).interval
                ,mHandler);
            }

            if(mMagSensor != null) {
                mSensorManager.registerListener(mSensorDataConsumer
                ,mMagSensor
                ,mConfigProvider.get(1).interval
                ,mHandler);
            }

            if(mPressureSensor != null) {
                mSensorManager.registerListener(mSensorDataConsumer
                        ,mPressureSensor
                        ,mConfigProvider.get(3).interval
                        ,mHandler);
            }

            isSucess = true;
        }

        return isSucess;
    }

    public SensorDataConsumer getSensorDataConsumer(){
        return mSensorDataConsumer;
    }

    public synchronized boolean initNativeEngine(double startTime){
        boolean isSucess = false;
        if(mConfigProvider  != null){

            SparseArray<SensorConfig> map = SensorConfigProvider.getSensorConfigs();
            if(map != null){
                // Entries are read in SparseArray order, which is ascending key order, so type[i]
                // and preset_noise[i] describe the same sensor.
                int []type = new int[map.size()];
                double []preset_noise = new double[map.size()];
                for(int i = 0; i < map.size(); i++){

                    type[i] = map.keyAt(i);
                    preset_noise[i] = map.get(type[i]).sample;
                }
                isSucess = NativeStub.initEngine(startTime,SensorConfigProvider.getNativeReportTimeInOneSecond(),type,preset_noise);
            }

        }

        return isSucess;
    }
    public boolean isCoreSensorAvailable(){
        return mGyroSensor != null
                && mAccSensor != null
                && mMagSensor != null;
    }

    public boolean isStarted(){
        return isSensorStarted;
    }

    public void setMockMode(boolean enable){
        isDataMockModeEnable = enable;
    }

    /**
     * location must be non-null, because it is logged before any check. Start succeeds only if the
     * native engine accepts the start location and the accelerometer, gyroscope and magnetometer
     * all exist; the pressure sensor is optional.
     */
    public synchronized boolean start(double startTime,InertialLocation location){
        ErrorProvider.reset();
        boolean isSucess = true;

        MegrezLogUtils.d("sensorcore start"+ startTime + " lat:" + location.getLatitude() + " lng:" + location.getLongtitude() + "heading" + location.getHeading());

        isSucess &= NativeStub.setStartLocation(startTime,location);

        if(isSucess && isCoreSensorAvailable()){
            if(!isDataMockModeEnable){
                isSucess &= registerSensor();
            }

            // Resets the consumer's cache and start-time filter even in mock mode, so samples left
            // from an earlier run are not batched.
            mSensorDataConsumer.onStart(startTime);
            isSensorStarted = true;
        }
        else
            isSucess = false;

        return isSucess;
    }

    public boolean startBarometersAlone(){
        boolean isSucess = false;
        if(mPressureSensor != null && mSensorManager != null){
            // Uses the Barometers listener rather than the consumer, so stop() does not unregister
            // it, and altitude keeps updating until stopBarometersAlone.
            mSensorManager.registerListener(Barometers.getSensorEventListener(),mPressureSensor, mConfigProvider.get(3).interval, mHandler);
            isSucess = true;
        }
        return isSucess;
    }
    public synchronized void stop(double stopTime){
        if(!isDataMockModeEnable && mSensorManager != null){
            // Removes the consumer from every sensor at once; the standalone barometer listener
            // stays registered.
            mSensorManager.unregisterListener(mSensorDataConsumer);
        }
        mSensorDataConsumer.onStop();
        NativeStub.resetEngine(stopTime);

        ErrorProvider.reset();

        isSensorStarted = false;
    }
    public boolean stopBarometersAlone(){
        boolean isSucess = false;
        if(mPressureSensor != null && mSensorManager != null){
            mSensorManager.unregisterListener(Barometers.getSensorEventListener());
            isSucess = true;
        }
        return isSucess;
    }

}
