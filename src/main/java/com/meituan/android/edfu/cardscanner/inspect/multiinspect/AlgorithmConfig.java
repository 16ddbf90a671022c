/*
 * Holds one immutable threshold. Instances come only from Builder, whose threshold stays 0 unless
 * setThreshold is called.
 */
package com.meituan.android.edfu.cardscanner.inspect.multiinspect;

import android.support.annotation.Keep;

@Keep
public class AlgorithmConfig {

    private float threshold;

    private AlgorithmConfig(float threshold) {
        this.threshold = threshold;
    }

    public float getThreshold() {
        return threshold;
    }

    public static class Builder {
        private float threshold;

        public Builder setThreshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        /**
         * Each build copies the builder's current threshold, so the same builder can produce
         * further configs after more setThreshold calls.
         */
        public AlgorithmConfig build() {
            return new AlgorithmConfig(threshold);
        }
    }
}
