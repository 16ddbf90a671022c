/*
 * Holds the reporter and runtime given to the storage package, filled in through a chained
 * Builder.
 */
package com.meituan.android.cipstorage;

public final class CIPSEnvironment {
    ICIPReporter reporter;
    ICIPRuntime runtime;

    private CIPSEnvironment() {
    }

    public static final class Builder {
        private final CIPSEnvironment environment = new CIPSEnvironment();

        public Builder setReporter(ICIPReporter reporter) {
            this.environment.reporter = reporter;
            return this;
        }

        public Builder setRuntime(ICIPRuntime runtime) {
            this.environment.runtime = runtime;
            return this;
        }

        /**
         * Returns the same instance on every call, so setters called after build still change an
         * environment already handed out.
         */
        public CIPSEnvironment build() {
            return this.environment;
        }
    }
}
