package com.dianping.imagemanager.utils.monitor;

/**
 * The picture monitor's sample rate: how many of each hundred pictures are reported (1 to 100).
 */
public class MonitorSampler {

    private static final MonitorSampler INSTANCE = new MonitorSampler();

    private volatile int sampleRate = 1;

    public static MonitorSampler getInstance() {
        return INSTANCE;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }
}
