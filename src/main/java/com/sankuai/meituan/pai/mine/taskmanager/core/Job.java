package com.sankuai.meituan.pai.mine.taskmanager.core;

import android.support.annotation.NonNull;

/**
 * One unit of work run on the job pool. execute runs on a pool thread and ends with finish;
 * the listener hears of it on the InfoExecutor. A job that finishes without a result, or that
 * throws, is reported as cancelled and can be enqueued again.
 */
public abstract class Job implements Runnable {

    @NonNull
    protected volatile Data inputData = Data.EMPTY;
    private JobListener listener;

    protected abstract void execute();

    public synchronized Data getInputData() {
        return inputData;
    }

    public synchronized void setInputData(Data inputData) {
        this.inputData = inputData;
    }

    public void setListener(JobListener listener) {
        this.listener = listener;
    }

    protected void finish(final Data outputData) {
        final JobListener l = listener;
        if (l == null)
            return;
        final Data input = inputData;
        JobManager.getInstance().getInfoExecutor().post(new Runnable() {
            @Override
            public void run() {
                if (outputData == null)
                    l.onCancel();
                else
                    l.onFinish(input, outputData);
            }
        });
    }

    @Override
    public void run() {
        final JobListener l = listener;
        if (l != null)
            JobManager.getInstance().getInfoExecutor().post(new Runnable() {
                @Override
                public void run() {
                    l.onStart();
                }
            });
        try {
            execute();
        } catch (Exception e) {
            finish(null);
        }
    }
}
