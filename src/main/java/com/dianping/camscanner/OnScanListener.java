package com.dianping.camscanner;

import android.graphics.Point;

import java.util.List;

/**
 * Callbacks may arrive on a pool thread or, for invalid input, on the calling thread.
 */
public interface OnScanListener {
    void onScanStart(String key);
    void onFinished();
    /**
     * 获取到点
     * @param key 当前图片key
     * @param points 推荐点的集合，个数4
     */
    void onSuccess(String key, List<Point> points);
    /**
     * points may be empty or hold a count other than 4.
     */
    void onError(String key, List<Point> points, String message);
}
