/*
 * Holds one batch of metric data, float lists keyed by metric name plus string tags, and passes
 * itself to MtFlutterReporter when submitReport is called. build hands the Builder's own two maps
 * to the new task, so later setValues or setCustomerTags calls on the task write into those same
 * maps.
 */
package com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.datatasks;

import com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.reporters.MtFlutterReporter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeasureTask {
    public Map<String, String> mCustomerTags;
    /**
     * Each key becomes one metric name when sent, and putting a key twice keeps only the last
     * list.
     */
    public Map<String, List<Float>> mValues;

    public MeasureTask(Map<String, List<Float>> values, Map<String, String> customerTags) {
        this.mValues = values;
        this.mCustomerTags = customerTags;
    }

    public MeasureTask(Builder builder) {
        this.mCustomerTags = builder.mCustomerTags;
        this.mValues = builder.mValues;
    }

    public static class Builder {
        public Map<String, List<Float>> mValues = new HashMap<>();
        public Map<String, String> mCustomerTags = new HashMap<>();

        public Builder setValues(String key, List<Float> values) {
            this.mValues.put(key, values);
            return this;
        }

        public Builder setCustomerTags(String tag, String value) {
            this.mCustomerTags.put(tag, value);
            return this;
        }

        public MeasureTask build() {
            return new MeasureTask(this);
        }
    }

    public Map<String, String> getCustomerTags() {
        return mCustomerTags;
    }

    public Map<String, List<Float>> getValues() {
        return mValues;
    }

    public void setValues(String key, List<Float> values) {
        mValues.put(key, values);
    }

    public void setCustomerTags(String tag, String value) {
        mCustomerTags.put(tag, value);
    }

    /**
     * If mValues is empty, report returns before sending, so a task that has only tags produces no
     * metric.
     */
    public void submitReport() {
        MtFlutterReporter.getInstance().report(this);
    }
}
