package com.meituan.android.edfu.cardscanner.inspect.multiinspect;

import java.util.List;

/**
 * What a detection task runs: the local algorithms and their configs; an inspection of one picture
 * (the poi camera's ImageInspector) hands its result to onInspectResult.
 */
public class TaskConfig {
    public final List<LocalAlgorithm> algorithms;
    public final List<AlgorithmConfig> configs;

    /** A task that only hears its result (onResult). */
    public TaskConfig() {
        this(null, null);
    }

    public void onResult(MultiInspectResult result) {
    }

    public TaskConfig(List<LocalAlgorithm> algorithms, List<AlgorithmConfig> configs) {
        this.algorithms = algorithms;
        this.configs = configs;
    }

    public void onInspectResult(MultiInspectResult result) {
    }
}
