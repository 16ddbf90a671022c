package com.meituan.metrics.sampler.cpu;

/**
 * This process's cpu usage in percent since the last call; a negative value means it cannot be
 * read.
 */
interface ICpuUsageProvider {
    double getUsage() throws Throwable;
}
