/*
 * Runs card detection on one frame as a background task. detect needs a non-zero native handle and
 * frame image data. It turns the scan box into ratio parameters in an ExtraInfo, wraps the task's
 * algorithms and configs with shortcut disabled, and calls the native detector. The handle is
 * created from taskType, the runner and this task, and releaseResources frees and zeroes it.
 * onStateChange turns a stage code and its cost into a timing metric.
 */
package com.meituan.android.edfu.cardscanner.inspect;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.meituan.android.edfu.cardscanner.ScannerContext;
import com.meituan.android.edfu.cardscanner.detector.DetectResult;
import com.meituan.android.edfu.cardscanner.detector.jni.JNICardDetect;
import com.meituan.android.edfu.cardscanner.inspect.multiinspect.TaskConfig;
import com.meituan.android.edfu.cardscanner.tools.PerfReporter;
import com.meituan.android.edfu.cardscanner.utils.Logger2;
import com.meituan.android.edfu.cardscanner.utils.ScreenUtils;

/**
 * 证件检测任务
 */
public class DetectTask extends NativeDetectTask {

    private static final String TAG = "DetectTask";

    @Override
    protected Object doInBackground() {
        // The background result is the DetectResult, or null when detection cannot start.
        return detect();
    }

    @Keep
    public void onStateChange(int code, int cost) {
        // Non-positive costs are dropped before logging. Codes other than 0, 1 and 2 are logged
        // but not reported.
        if (cost <= 0) {
            return;
        }
        Logger2.info(TAG, "onStateChange code: " + code + " cost: " + cost);
        switch (code) {
            case 0:
                // 证件检测
                PerfReporter.getInstance().report("cardscanner_frame_detect_time", cost);
                break;
            case 1:
                // 反光检测
                PerfReporter.getInstance().report("cardscanner_frame_reflect_time", cost);
                break;
            case 2:
                // 模糊检测
                PerfReporter.getInstance().report("cardscanner_frame_blur_time", cost);
                break;
        }
    }

    public DetectTask(int taskType, @NonNull TaskRunner runner, @NonNull TaskConfig config) {
        super(taskType, runner, config);
    }

    @Override
    protected long createNativeHandle() {
        // Passes this task itself to the native init together with the task type and runner.
        return JNICardDetect.objInit(taskType, runner, this);
    }

    /**
     * 执行检测逻辑
     *
     * @return 检测结果
     */
    protected DetectResult detect() {
        // Skips the native call when there is no handle (never created, or already freed and
        // zeroed) or when the frame has no image data.
        if (nativeHandle == 0 || frame.image == null
                || frame.image.m_jDataObj == null) {
            return null;
        }

        ExtraInfo info = new ExtraInfo();
        float[] data;
        if (frame.scanBox != null) {
            data = buildScanParams(frame.scanBox);
        } else {
            // Without a scan box, all five parameters are -1, the same filler buildScanParams uses
            // for unused slots.
            data = new float[5];
            for (int i = 0; i < 5; i++) {
                data[i] = -1.0F;
            }
        }
        info.fData = data;
        // A new wrapper is built on every call, with shortcut disabled.
        return JNICardDetect.detect(nativeHandle, frame.image,
                new AlgorithmWrapper(algorithms, configs, false), info);
    }

    @Override
    protected void releaseResources() {
        freeNativeHandle();
    }

    private void freeNativeHandle() {
        Logger2.debug(TAG, "objFree nativeHandler: " + nativeHandle);
        // Zeroing after the free makes a second release a no-op, and detect returns null from then
        // on.
        if (nativeHandle != 0) {
            JNICardDetect.objFree(nativeHandle);
            nativeHandle = 0;
        }
    }

    /**
     * 由扫描框计算宽高比及顶部相对屏幕高度的比例，其余位置填-1
     *
     * @param scanBox 扫描框
     * @return 比例参数数组
     */
    private float[] buildScanParams(Rect scanBox) {
        float[] data = new float[5];
        if (scanBox == null) {
            for (int i = 0; i < 5; i++) {
                data[i] = -1.0F;
            }
        } else {
            // data[0] is the box height divided by its width. For example, a box 600 wide and 380
            // high gives about 0.633.
            float leftScale = scanBox.height() * 1.0F / scanBox.width();
            float screenHeight = ScreenUtils.getScreenSize(ScannerContext.context).y;
            // data[1] is the box top as a fraction of screen height. For example, top 400 on a
            // 2000-pixel-high screen gives 0.2.
            float topScale = scanBox.top * 1.0F / screenHeight;
            data[0] = leftScale;
            data[1] = topScale;
            for (int i = 2; i < 5; i++) {
                data[i] = -1.0F;
            }
        }
        return data;
    }

}
