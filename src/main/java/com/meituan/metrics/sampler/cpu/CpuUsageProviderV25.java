/*
 * Computes this process's CPU share between two successive calls from the aggregate line of
 * /proc/stat and the process line of /proc/self/stat. getUsage reads both files and passes the
 * lines to computeUsage. computeUsage keeps the previous totals in two fields, so each result
 * depends on the call before it. The first call only sets the baseline and returns 0.
 */
package com.meituan.metrics.sampler.cpu;

import com.sankuai.common.utils.IOUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

class CpuUsageProviderV25 implements ICpuUsageProvider {
    private long lastTotal = 0;
    private long lastProcessTotal = 0;

    // 读取 /proc/stat 与 /proc/self/stat 计算本进程的cpu占用率
    @Override
    public double getUsage() throws Throwable {
        BufferedReader statFileReader = null;
        BufferedReader procStatFileReader = null;
        try {
            statFileReader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000);
            String cpuLine = statFileReader.readLine();
            if (cpuLine == null) {
                return -1;
            }
            procStatFileReader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/self/stat")), 1000);
            String processLine = procStatFileReader.readLine();

            // Returns -1 when there are too few fields or the system total did not advance;
            // MetricsCpuSampler treats any negative value as failure and stops sampling.
            return computeUsage(cpuLine, processLine);
        } finally {
            IOUtils.closeQuietly(statFileReader);
            IOUtils.closeQuietly(procStatFileReader);
        }
    }

    public CpuUsageProviderV25() {
        lastTotal = 0;
        this.lastProcessTotal = 0;
    }

    private long computeUsage(String cpuInfo, String processCpu){
        String[] cpuInfoProperties = cpuInfo.split(" ");
        long rate = -1;
        if (cpuInfoProperties.length >= 9) {
            // Index 2 is the user time because the aggregate line's "cpu" label is followed by two
            // spaces, which leaves an empty token at index 1.
            long currUserTime = Long.parseLong(cpuInfoProperties[2]);
            long currNiceTime = Long.parseLong(cpuInfoProperties[3]);
            long currSystemTime = Long.parseLong(cpuInfoProperties[4]);
            long currIdleTime = Long.parseLong(cpuInfoProperties[5]);
            long currIoWaitTime = Long.parseLong(cpuInfoProperties[6]);
            long currIrqTime = Long.parseLong(cpuInfoProperties[7]);
            long currSoftIrqTime = Long.parseLong(cpuInfoProperties[8]);
            // cpu total[uptime]
            long currTotal = currUserTime + currNiceTime + currSystemTime + currIdleTime +
                    currIoWaitTime + currIrqTime + currSoftIrqTime;

            String[] processCpuInfoProperties = processCpu.split(" ");
            if (processCpuInfoProperties.length >= 17) {
                // Indices 13 to 16 are utime, stime, cutime and cstime, counted in clock ticks
                // like the /proc/stat counters.
                long currentUTime = Long.parseLong(processCpuInfoProperties[13]);
                long currentSTime = Long.parseLong(processCpuInfoProperties[14]);
                long currentCUTime = Long.parseLong(processCpuInfoProperties[15]);

                // process cpu total
                long currentProcessTotal = currentUTime + currentSTime + currentCUTime
                        + Long.parseLong(processCpuInfoProperties[16]);
                // first time, skip
                if (lastTotal != 0) {
                    long diff = currTotal - lastTotal;
                    if (diff > 0) {
                        // process cpu usage percentage
                        rate = 100 * (currentProcessTotal - lastProcessTotal) / diff;
                    }
                } else {
                    rate = 0;
                }
                // Baselines are updated even when diff is not positive, so the next call measures
                // from this reading.
                lastTotal = currTotal;
                lastProcessTotal = currentProcessTotal;
            }
        }
        return rate;
    }
}
