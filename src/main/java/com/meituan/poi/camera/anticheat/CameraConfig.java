/*
 * Immutable settings created through the Builder, which copies its current values into final
 * fields on build(), so the builder can be reused. Only the business id and name have getters; the
 * debug flag and the context are stored without being read here.
 */
package com.meituan.poi.camera.anticheat;

import android.content.Context;

/**
 * Who uses the poi camera: the business id and name the shots are made for.
 */
public class CameraConfig {
    private final int businessId;
    private final String bizName;
    private final boolean debug;
    private final Context context;

    private CameraConfig(Builder builder) {
        businessId = builder.businessId;
        bizName = builder.bizName;
        debug = builder.debug;
        context = builder.context;
    }

    public int getBusinessId() {
        return businessId;
    }

    public String getBizName() {
        return bizName;
    }

    public static class Builder {
        /**
         * Stays -1 when setBusinessId is never called.
         */
        private int businessId = -1;
        private String bizName;
        private boolean debug;
        private Context context;

        public Builder setBusinessId(int businessId) {
            this.businessId = businessId;
            return this;
        }

        public Builder setBizName(String bizName) {
            this.bizName = bizName;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * Accepts any Context and stores it as given.
         */
        public Builder setActivity(Context context) {
            this.context = context;
            return this;
        }

        public CameraConfig build() {
            return new CameraConfig(this);
        }
    }
}
