/*
 * Callbacks for a job's start, its finish with input and output data, and its cancellation.
 */
package com.sankuai.meituan.pai.mine.taskmanager.core;

public interface JobListener {

    void onStart();

    void onFinish(Data inputData, Data outputData);

    void onCancel();
}
