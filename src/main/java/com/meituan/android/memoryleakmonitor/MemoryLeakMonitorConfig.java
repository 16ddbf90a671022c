package com.meituan.android.memoryleakmonitor;

/**
 * What the memory leak monitor watches, as the host sets it before MemoryLeakMonitor.init:
 * every watcher is off until switched on.
 */
public class MemoryLeakMonitorConfig {
    /** Checks the watched activities and the heap use on every GC. */
    public boolean gcWatcherEnabled;
    /** Watches the process's virtual memory size and analyses native allocations when it is high. */
    public boolean nativeLeakWatcherEnabled;
    /** Sums the decoded size of the pictures each page loads and shows. */
    public boolean bigImageMonitorEnabled;
    /** Watches each destroyed activity: still reachable after gcCount forced GCs, it is a leak. */
    public boolean enableLeakWatcher;
    /** Dumps the heap of a leak and has it analysed rather than reporting the leak at once. */
    public boolean enableDumpHprof;
    /** Forced GC rounds before a destroyed activity that is still reachable counts as leaked. */
    public int gcCount = 2;
    /** GCs a destroyed activity must outlive before the GC watcher lists it. */
    public int minGcCount;
    /** Reads the class names of the heap analysis through the mapping of build buildInfo. */
    public boolean analyzeWithBuild;
    /** The build number whose mapping the analysis reads; -1 for none. */
    public long buildInfo = -1;
}
