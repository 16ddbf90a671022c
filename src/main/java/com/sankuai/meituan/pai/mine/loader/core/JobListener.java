/*
 * Callbacks for a job's start, its success with both data, or its failure.
 */
package com.sankuai.meituan.pai.mine.loader.core;

public interface JobListener {
    void onStart();
    void onSuccess(Data inputData,Data outputData);
    void onFailure();
}
