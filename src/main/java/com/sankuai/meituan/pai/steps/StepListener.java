package com.sankuai.meituan.pai.steps;

/**
 * A screen that moves between the capture steps when a step asks it to.
 */
public interface StepListener {

    void onStepChanged(int stateId, int idx);
}
