/*
 * Accumulates frame-rate figures for one page, scroll or custom key in three ways. addSample and
 * merge average per-sample values and track a minimum. computeFps measures a single window, and
 * accumulateFrames sums several windows that computeAverageFps turns into a rate. Windows start
 * from the public startTime and startFrame fields, with times in nanoseconds. fillJson and
 * getEventValue cap fps at 60 in place, and the type decides which metric names are emitted.
 */
package com.meituan.metrics.sampler.fps;

import android.text.TextUtils;

import com.meituan.metrics.sampler.AbstractSampleEvent;
import com.meituan.metrics.util.JSONUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 负责采集页面在某段时间的fps
 */
public class FpsEvent extends AbstractSampleEvent {
    public static final String TYPE_AUTO = "auto";
    public static final String TYPE_CUSTOM = "custom";
    //防溢出，记录总时长
    private long totalDuration;
    //平均fps
    private double fps = 0;
    private double sampleCount = 0;
    // 防溢出，记录总帧数
    private int totalFrames;

    public long startTime;
    // fps的开始帧
    public int startFrame;
    //fps的最小值
    public double minFps = Integer.MAX_VALUE;
    // 表示是否已经启动
    public boolean started;

    //页面名
    private final String pageName;
    //fps类型
    private String type;
    String mode = TYPE_AUTO;

    public String getType() {
        return type;
    }
    public FpsEvent(String type, String pageName) {
        this.pageName = pageName;
        this.type = type;
    }

    void addSample(double item) {
        sampleCount++;
        if (item < minFps) {
            minFps = item;
        }
        // Every sample is averaged in, with the current fps weighted as sampleCount - 1 samples.
        // For example, fps 50 with a third sample of 56 gives (2 * 50 + 56) / 3 = 52.
        fps = ((sampleCount - 1) * fps + item) / sampleCount;

    }

    public void computeFps(long endTime , int endFrame) {
        long duration = endTime - startTime;
        int frames = endFrame - startFrame;
        double fps;
        if (duration > 0 && frames > 0) {
            // Frames per nanosecond scaled to seconds: 30 frames over 500,000,000 ns gives 60; an
            // empty or backward window leaves the previous fps untouched.
            fps = (double) frames * 1000 * 1000 * 1000 / (double) duration;
            this.fps = fps;
        }
    }
    //合并另一个事件的fps采样
    void merge(FpsEvent event) {
        if (event == null || event.sampleCount < 1) {
            return;
        }
        sampleCount += event.sampleCount;
        if (event.minFps < minFps) {
            minFps = event.minFps;
        }
        // Weighted by sample counts: 50 fps over 2 samples merged with 60 fps over 3 gives (2 * 50
        // + 3 * 60) / 5 = 56.
        fps = ((sampleCount - event.sampleCount) * fps + event.fps * event.sampleCount) / sampleCount;
    }

    @Override
    public void fillJson(JSONObject jsonObject) throws JSONException {
        if (fps > 60) {
            fps = 60;
        }

        // A minimum above the average can occur when fps came from a frame window rather than from
        // samples, including the untouched Integer.MAX_VALUE start; it is lowered to the capped
        // average.
        if (fps > 0 && minFps > fps) {
            minFps = fps;
        }
        JSONArray jsonArray = new JSONArray();
        JSONObject metricJson = new JSONObject();
        if (TextUtils.equals(type, "page")){
            metricJson.put("pageName", pageName);
            jsonArray.put(JSONUtils.buildEvent("mobile.fps.page.avg.v2", decimalFormat.format(fps), metricJson, timestamp));
            jsonArray.put(JSONUtils.buildEvent("mobile.fps.page.min.v2", decimalFormat.format(minFps), metricJson, timestamp));
        }
        else if (TextUtils.equals(type, "scroll")) {
            metricJson.put("pageName", pageName);
            jsonArray.put(JSONUtils.buildEvent("mobile.fps.scroll.avg.v2", decimalFormat.format(fps), metricJson, timestamp));
            jsonArray.put(JSONUtils.buildEvent("mobile.fps.scroll.min.v2", decimalFormat.format(minFps), metricJson, timestamp));
        }
        else if (TextUtils.equals(type, TYPE_CUSTOM) && !TextUtils.isEmpty(pageName)) {
            metricJson.put("key", pageName);
            jsonArray.put(JSONUtils.buildEvent("mobile.fps.custom.avg.v2", decimalFormat.format(fps), metricJson, timestamp));
            jsonArray.put(JSONUtils.buildEvent("mobile.fps.custom.min.v2", decimalFormat.format(minFps), metricJson, timestamp));
        }
        // Any other type, or a custom event with an empty name, leaves the metrics array empty.
        jsonObject.put("metrics", jsonArray);
    }

    public String getPageName() {
        return pageName;
    }

    void accumulateFrames(long endTime, int endFrame) {
        long duration = endTime - startTime;
        int frames = endFrame - startFrame;
        if (duration > 0 && frames > 0) {
            // Windows with no elapsed time or no new frames are skipped, so they add neither time
            // nor frames.
            this.totalDuration += duration;
            this.totalFrames += frames;
        }
    }

    public double getFps() {
        return fps;
    }

    public double getMinFps() {
        return minFps;
    }

    void computeAverageFps() {
        double fps;
        if (totalDuration > 0 && totalFrames > 0) {
            fps = (double) totalFrames * 1000 * 1000 * 1000 / (double) totalDuration;
            this.fps = fps;
        }
    }

    @Override
    public String getEventType() {
        return pageName;
    }

    @Override
    public String getEventGroup() {
        if (TextUtils.equals(type, "page")){
            return "mobile.fps.page.avg.v2";
        }
        else if (TextUtils.equals(type, "scroll")) {
            return "mobile.fps.scroll.avg.v2";
        }
        else if (TextUtils.equals(type, TYPE_CUSTOM) && !TextUtils.isEmpty(pageName)) {
            return "mobile.fps.custom.avg.v2";
        }
        // Falls back to the inherited event name for unknown types.
        return super.getEventName();
    }

    @Override
    public double getEventValue() {
        if (fps > 60) {
            fps = 60;
        }
        return fps;
    }

    @Override
    public boolean shouldReport() {
        // minFps leaves Integer.MAX_VALUE only through addSample, merge or the lowering in
        // fillJson, so an event whose fps came only from a frame window is not reported before
        // fillJson has run.
        return fps > 0 && minFps != Integer.MAX_VALUE;
    }

    void reset() {
        // Only the window totals are cleared; fps, sampleCount and minFps keep their values.
        this.totalDuration = 0;
        this.totalFrames = 0;
    }

    double getSampleCount() {
        return sampleCount;
    }
}
