/*
 * Base class for background work run on a pool thread. run marks the job as begun, reports start,
 * calls doWork, then reports success, or reports failure if doWork throws. Each report is posted
 * to the main thread through the current JobManagerImpl's InfoExecutor, so a job with a listener
 * needs the manager initialized. Input can be set only before run begins, and subclasses set their
 * output from doWork.
 */
package com.sankuai.meituan.pai.mine.loader.core;

import android.support.annotation.NonNull;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class Job implements Runnable{

    @NonNull
    protected volatile Data inputData = Data.EMPTY;
    @NonNull
    private volatile Data outputData = Data.EMPTY;
    /**
     * Stays true until run begins; setInputData accepts values only while it is true.
     */
    private AtomicBoolean started = new AtomicBoolean(true);
    private JobListener listener = null;

    protected abstract void doWork();

    protected void notifyListener(final int type){
        Log.w("progress","job  sendtask");
        if(listener != null)
            JobManagerImpl.currentInstance().getInfoExecutor().post(new Runnable() {
                @Override
                public void run() {
                    if(type == JobCon.TYPE_START){
                        listener.onStart();
                    }else if(type == JobCon.TYPE_SUCCESS){
                        // A null output turns a success report into onFailure.
                        if(outputData != null)
                            listener.onSuccess(inputData,outputData);
                        else
                            listener.onFailure();
                    }else if(type == JobCon.TYPE_FAILURE){
                        listener.onFailure();
                    }
                }
            });
    }

    public synchronized void setOutputData(Data outputData){
        this.outputData = outputData;
    }

    public void setListener(JobListener listener) {
        this.listener = listener;
    }

    public synchronized Data getInputData() {
        return inputData;
    }

    public synchronized void setInputData(Data inputData){
        /**
         * 当任务已经运行时，不能赋值
         */
        if(started.get()) {
            this.inputData = inputData;
        }else{
            Log.w("JOB_INPUTDATA","任务已经运行，无法对输入赋值");
        }
    }

    @Override
    public void run() {
        try{
            started.set(false);
            notifyListener(JobCon.TYPE_START);
            doWork();
            notifyListener(JobCon.TYPE_SUCCESS);
        }catch (Exception e){
            e.printStackTrace();
            notifyListener(JobCon.TYPE_FAILURE);
        }
    }
}
