/*
 * Converts raw sensor events into SensorData samples and sends them to the native engine sorted by
 * time, in groups whose size comes from SensorConfigProvider. Each event is first forwarded to
 * Barometers, then may trigger a flush, then is filtered and appended. A group therefore goes out
 * when the sample after the cache reaches the group size arrives. onStart resets all bookkeeping,
 * and a failed send raises reason 1 through ErrorProvider.
 */
package com.meituan.android.common.locate.megrez.library.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.meituan.android.common.locate.megrez.library.NativeStub;
import com.meituan.android.common.locate.megrez.library.model.SensorData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
  * Sensor's RawData Consumer
  * Caches sensor samples and reports them to the native engine in batches
  */
public class SensorDataConsumer implements SensorEventListener{
    private ArrayList<SensorData> mDataCache = new ArrayList<>();
    private EngineSensorDataListener listener;
    //samples at or before this time are dropped.
    private double mFilterStartTime = 0;
    //the first full batch after start is discarded instead of reported.
    private boolean isFirstReportNative = false;

    /**
     * Raw timestamp of the newest sample in the last batch sent. Events strictly older than it are
     * dropped, so no sample arrives after the batch it would belong in. It is zero after onStart.
     */
    private long mLastBatchMaxTimestamp = 0L;

    public void clearListener(){
        this.listener = null;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Mock samples skip the start-time and last-batch filters and are not passed to the
     * upper-layer listener.
     */
    public void onMockDataGot(SensorData data){
        report2NativeIfCacheFull();
        mDataCache.add(data);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if(sensorEvent == null || sensorEvent.values == null || sensorEvent.values.length == 0){
            return;
        }
        // Pressure events update Barometers here and then reach the final else branch, so they are
        // never cached or sent to the engine.
        Barometers.getSensorEventListener().onSensorChanged(sensorEvent);
        SensorData sensorData = null;
        //check and send to native
        report2NativeIfCacheFull();

        // The flush just above may have raised this threshold, so this check has to come after it.
        if (sensorEvent.timestamp < mLastBatchMaxTimestamp) {
            return;
        }
        if(sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
            //accelerometer acc, type 1
            sensorData = new SensorData(sensorEvent.timestamp,0
                    ,sensorEvent.values.clone());
        } else if(sensorEvent.sensor.getType() == Sensor.TYPE_GYROSCOPE){
            //gyroscope  ,type 4
            sensorData = new SensorData(sensorEvent.timestamp,2
                    ,sensorEvent.values.clone());
        } else if(sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){
            //magnetic-Field ,type 2
            sensorData = new SensorData(sensorEvent.timestamp,1
                    ,sensorEvent.values.clone());

        }
        else{
            return;
        }

        //drop samples not after the start time
        if(sensorData.timestamp <= mFilterStartTime){
            return;
        }

        //report to upper layer
        if(listener != null){
            listener.onReceiveNewData(sensorData);
        }

        mDataCache.add(sensorData);

    }

    /**
     * re init dataprovider
     */
    public void onStart(double startTime){
        mDataCache.clear();
        this.mFilterStartTime = startTime;
        isFirstReportNative = true;
        mLastBatchMaxTimestamp = 0L;
        return;
    }
    public void onStop(){
        mDataCache.clear();
        return;
    }

    private boolean reportToEngine(ArrayList<SensorData> dataCache){
        // Parallel arrays: index i of each holds the timestamp, the type key and the value array
        // of the same sample, in sorted order.
        double[] timestampCache = new double[dataCache.size()];
        int [] sensorTypeCache = new int[dataCache.size()];
        Object [] sensorDataCache = new Object[dataCache.size()];

        for(int i = 0; i < dataCache.size(); i++){
            timestampCache[i] = dataCache.get(i).timestamp;
            sensorTypeCache[i] = dataCache.get(i).sensorType;
            sensorDataCache[i] = dataCache.get(i).data;
        }
        return NativeStub.sendInertialData(timestampCache,sensorTypeCache,sensorDataCache,dataCache.size());
    }

    public void setEngineSensorListener(EngineSensorDataListener listener){
        this.listener = listener;
    }

    public interface EngineSensorDataListener {
        void onReceiveNewData(SensorData data);
    }

    private void report2NativeIfCacheFull(){
        // Example with a batch size of 50: when the 51st sample arrives, the 50 cached samples are
        // flushed before it is added.
        if(mDataCache.size() >= SensorConfigProvider.getNativeReportSize()){
            if(isFirstReportNative){
                isFirstReportNative = false;
                mDataCache.clear();
            }
            else{
                sortSensorData(mDataCache);

                this.mLastBatchMaxTimestamp = mDataCache.get(mDataCache.size()-1).getRawTimestamp();

                boolean isReportSucess = reportToEngine(mDataCache);
                mDataCache.clear();

                if(!isReportSucess){
                    // Reason 1 sets the error flag and notifies the ErrorProvider listeners
                    // synchronously on this thread.
                    ErrorProvider.setExceptionHolder(1);
                }
            }
        }
    }

    /**
     * for sort sensor data by timestamp
     * */
    private void sortSensorData(List<SensorData> data){
        // Collections.sort is stable, so samples with equal timestamps keep their arrival order.
        Collections.sort(data
                , new Comparator<SensorData>(){
                    @Override
                    public int compare(SensorData o1, SensorData o2) {
                        return (o1.timestamp < o2.timestamp) ? -1 : ((o1.timestamp == o2.timestamp) ? 0 : 1);
                    }
                });
    }
}
