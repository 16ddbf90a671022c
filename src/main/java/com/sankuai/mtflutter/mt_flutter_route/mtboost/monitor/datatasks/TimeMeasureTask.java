/*
 * Extends MeasureTask with one timed metric stored as a one-element list under mTimeKey. The value
 * is either the milliseconds between reportStartStep and reportEndStep or a number passed to
 * addValue. The Builder's maps become the task's maps, so entries added through setValues and the
 * timing entry are all sent together by submitReport.
 */
package com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.datatasks;

import com.sankuai.mtflutter.mt_flutter_route.mtboost.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeMeasureTask extends MeasureTask {

    public String mTimeKey;
    private long mBeginTime;
    private long mEndTime;

    public TimeMeasureTask(Builder builder) {
        super(builder.mValues, builder.mCustomerTags);
        this.mTimeKey = builder.mTimeKey;
    }

    public static class Builder {
        public String mTimeKey;
        public Map<String, List<Float>> mValues = new HashMap<>();
        public Map<String, String> mCustomerTags = new HashMap<>();

        public Builder setTimeKey(String timeKey) {
            this.mTimeKey = timeKey;
            return this;
        }

        public Builder setValues(String key, List<Float> values) {
            this.mValues.put(key, values);
            return this;
        }

        public Builder setCustomerTags(String tag, String value) {
            Logger.log("MTFlutterMonitor", "[setCustomerTags] key：" + tag + " - value: " + value);
            this.mCustomerTags.put(tag, value);
            return this;
        }

        public TimeMeasureTask build() {
            return new TimeMeasureTask(this);
        }
    }

    public void reportStartStep() {
        mBeginTime = System.currentTimeMillis();
    }

    public void reportEndStep() {
        mEndTime = System.currentTimeMillis();
        // The long difference is widened to float, so a start at 1000 and an end at 1250 stores
        // 250.0. Without a prior reportStartStep, mBeginTime is still 0 and the stored value is
        // the current epoch time in milliseconds.
        float duration = mEndTime - mBeginTime;
        mValues.put(mTimeKey, Collections.singletonList(duration));
        Logger.log("MTFlutterMonitor", "report data key = " + mTimeKey + " duration = " + duration);
    }

    public void addValue(long value) {
        float duration = value;
        // Shares the key with reportEndStep, so whichever of the two runs last decides the
        // reported value.
        mValues.put(mTimeKey, Collections.singletonList(duration));
        Logger.log("MTFlutterMonitor", "addValue data key = " + mTimeKey + " duration = " + duration);
    }
}
