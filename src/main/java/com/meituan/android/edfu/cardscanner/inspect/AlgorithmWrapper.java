/*
 * Packs the algorithm and config lists into arrays, together with a shortcut flag, so they can be
 * passed as one object to the native detect and inspect calls.
 */
package com.meituan.android.edfu.cardscanner.inspect;

import android.support.annotation.Keep;

import com.meituan.android.edfu.cardscanner.inspect.multiinspect.AlgorithmConfig;
import com.meituan.android.edfu.cardscanner.inspect.multiinspect.LocalAlgorithm;

import java.util.List;

@Keep
public class AlgorithmWrapper {

    public LocalAlgorithm[] algorithms;
    public AlgorithmConfig[] configs;

    public boolean enableShortcut;

    public AlgorithmWrapper(List<LocalAlgorithm> algorithms, List<AlgorithmConfig> configs, boolean enableShortcut) {
        // A null list becomes an empty array, so after construction neither array field is null.
        if (algorithms == null) {
            this.algorithms = new LocalAlgorithm[0];
        } else {
            this.algorithms = new LocalAlgorithm[algorithms.size()];
            // Because the array is presized to the list's size, toArray fills this exact array
            // instead of allocating a new one.
            algorithms.toArray(this.algorithms);
        }
        if (configs == null) {
            this.configs = new AlgorithmConfig[0];
        } else {
            this.configs = new AlgorithmConfig[configs.size()];
            configs.toArray(this.configs);
        }

        // DetectTask always passes false here.
        this.enableShortcut = enableShortcut;
    }
}
