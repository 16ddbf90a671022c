package com.sankuai.meituan.pai.steps;

import com.sankuai.meituan.pai.model.dao.Task;

/**
 * A screen that hosts the capture steps: it holds the POI being shot and the task that collects
 * what the steps record.
 */
public interface CaptureHost {

    Object getPoi();

    Task getTask();
}
