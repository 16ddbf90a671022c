/*
 * Immutable-except-enabled settings object created only through its nested Builder, which collects
 * a tag or a target class plus crash and ANR recovery flags. The private constructor copies each
 * builder field once in build(), so later builder calls do not change an already built config. Tag
 * and target class are alternatives: setting one on the builder clears the other, so whichever
 * setter ran last wins.
 */
package com.dianping.core;

public class CatchRecoverConfig {

    /**
     * The only field that is not final, so the enabled flag can be toggled on a built config
     * through setEnabled.
     */
    private boolean enabled;
    private final String tag;
    private final boolean recoverOnCrash;
    private final boolean recoverOnAnr;
    private final Class<?> targetClass;

    private CatchRecoverConfig(Builder builder) {
        enabled = builder.enabled;
        tag = builder.tag;
        recoverOnCrash = builder.recoverOnCrash;
        recoverOnAnr = builder.recoverOnAnr;
        targetClass = builder.targetClass;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getTag() {
        return tag;
    }

    public boolean isRecoverOnCrash() {
        return recoverOnCrash;
    }

    public boolean isRecoverOnAnr() {
        return recoverOnAnr;
    }

    public Class<?> getTargetClass() {
        return targetClass;
    }

    public static class Builder {

        private boolean enabled = false;
        /**
         * With neither setter called, a built config has an empty tag and a null target class.
         */
        private String tag = "";
        private boolean recoverOnCrash = false;
        private boolean recoverOnAnr = false;
        private Class<?> targetClass = null;

        /**
         * Clears the tag, so a config built after this call has a null tag.
         */
        public Builder setTargetClass(Class<?> targetClass) {
            this.targetClass = targetClass;
            this.tag = null;
            return this;
        }

        /**
         * Clears the target class; e.g. setTargetClass(X) then setTag("t") builds a config with
         * tag "t" and a null target class.
         */
        public Builder setTag(String tag) {
            this.tag = tag;
            this.targetClass = null;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public CatchRecoverConfig build() {
            return new CatchRecoverConfig(this);
        }

        public Builder setRecoverOnCrash(boolean recoverOnCrash) {
            this.recoverOnCrash = recoverOnCrash;
            return this;
        }

        public Builder setRecoverOnAnr(boolean recoverOnAnr) {
            this.recoverOnAnr = recoverOnAnr;
            return this;
        }

    }

}
