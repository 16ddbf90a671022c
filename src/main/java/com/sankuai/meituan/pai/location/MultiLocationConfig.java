/*
 * Holds the settings for one source in a mixed location setup: which Type to use, its timeout, its
 * accuracy limit and a priority. Instances are ordered by priority through compareTo.
 */
package com.sankuai.meituan.pai.location;

import android.support.annotation.NonNull;

/**
 * 单位定位配置
 */
public class MultiLocationConfig implements Comparable<MultiLocationConfig> {

    /**
     * 使用那个类型的Util定位
     */
    private LocationUtilFactory.Type mType;

    /**
     * 定位超时时间，默认10s
     */
    private int mTimeout = DEFAULT_TIME_OUT;

    /**
     * 定位精度，默认5000
     */
    private int mAccuracyLimit = DEFAULT_ACCURACY_LIMIT;

    /**
     * 优先级
     */
    private int mPriority;

    /** 默认定位超时时间 */
    static final int DEFAULT_TIME_OUT = 10 * 1000;

    /** 默认定位精度半径 */
    static final int DEFAULT_ACCURACY_LIMIT = 5000;

    /**
     * Orders by ascending priority with comparisons rather than subtraction. Priority 1 sorts
     * before 2, and equal priorities compare as 0.
     */
    @Override
    public int compareTo(@NonNull MultiLocationConfig another) {
        return mPriority < another.mPriority ? -1 : (mPriority == another.mPriority ? 0 : 1);
    }

    public int getAccuracyLimit() {
        return mAccuracyLimit;
    }

    public int getPriority() {
        return mPriority;
    }

    public int getTimeout() {
        return mTimeout;
    }

    public LocationUtilFactory.Type getType() {
        return mType;
    }

    public void setAccuracyLimit(int accuracyLimit) {
        mAccuracyLimit = accuracyLimit;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    /**
     * Values are milliseconds, matching DEFAULT_TIME_OUT, where 10 * 1000 is the documented 10s.
     */
    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }

    public void setType(LocationUtilFactory.Type type) {
        mType = type;
    }
}
