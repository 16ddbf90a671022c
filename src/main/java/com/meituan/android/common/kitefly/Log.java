/*
 * Holds one immutable log entry, filled in by the nested Builder. build() copies the builder's
 * fields into final fields and toJson() renders them. The two maps are the builder's own
 * references, not copies, so changes made to those maps after build() show in later toJson()
 * output.
 */
package com.meituan.android.common.kitefly;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * One log entry for Babel: its tag, details and value, the channel it is reported on, and the
 * optional and environment values that go with it.
 */
public class Log {
    private final String tag;
    private final String details;
    /**
     * Boxed, so an entry can carry no value. Android's JSONObject.put drops a key whose value is
     * null. A NaN or infinite value makes put throw, and the catch then skips every key after it.
     */
    private final Double value;
    private final String reportChannel;
    private final String token;
    private final String raw;
    private final Map<String, Object> optional;
    private final Map<String, Object> env;
    private final long ts;

    private Log(Builder builder) {
        tag = builder.tag;
        details = builder.details;
        value = builder.value;
        reportChannel = builder.reportChannel;
        token = builder.token;
        raw = builder.raw;
        optional = builder.optional;
        env = builder.env;
        // A timestamp of zero or below, including the builder's default of 0, becomes the time of
        // construction. For example, ts(1500) is kept, while no ts call gives the build time.
        ts = builder.ts > 0 ? builder.ts : System.currentTimeMillis();
    }


    public String getToken() {
        return token;
    }

    /**
     * Keys are written in this order, and any null field is left out of the object.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("tag", tag);
            json.put("details", details);
            json.put("value", value);
            json.put("reportChannel", reportChannel);
            json.put("token", token);
            json.put("raw", raw);
            json.put("ts", ts);
            if (optional != null) {
                // The nested objects are wrapped anew on each call, so they reflect the maps'
                // contents at the time of rendering.
                json.put("optional", new JSONObject(optional));
            }
            if (env != null) {
                json.put("env", new JSONObject(env));
            }
        } catch (JSONException ignored) {
            // keys are never null
        }
        return json;
    }

    /**
     * Each setter overwrites its field and returns the same builder for chaining. One builder can
     * build several entries, which share the same map references.
     */
    public static class Builder {
        private String tag;
        private String details;
        private Double value;
        private String reportChannel;
        private String token;
        private String raw;
        private Map<String, Object> optional;
        private Map<String, Object> env;
        private long ts;

        /**
         * details is required here, but details() can later overwrite it, even with null.
         */
        public Builder(String details) {
            this.details = details;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder details(String details) {
            this.details = details;
            return this;
        }

        public Builder value(Double value) {
            this.value = value;
            return this;
        }

        public Builder reportChannel(String reportChannel) {
            this.reportChannel = reportChannel;
            return this;
        }

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        public Builder raw(String raw) {
            this.raw = raw;
            return this;
        }

        public Builder optional(Map<String, Object> optional) {
            this.optional = optional;
            return this;
        }

        public Builder env(Map<String, Object> env) {
            this.env = env;
            return this;
        }

        public Builder ts(long ts) {
            this.ts = ts;
            return this;
        }

        /**
         * When ts is unset, each build() call stamps its own current time.
         */
        public Log build() {
            return new Log(this);
        }
    }
}
