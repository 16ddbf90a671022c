package com.meituan.android.edfu.cardscanner.inspect;

import android.graphics.Rect;

import com.meituan.android.edfu.cardscanner.inspect.multiinspect.AlgorithmConfig;
import com.meituan.android.edfu.cardscanner.inspect.multiinspect.LocalAlgorithm;
import com.meituan.android.edfu.cardscanner.inspect.multiinspect.TaskConfig;
import com.meituan.android.edfu.edfucamera.argorithm.RawImage;

import java.util.List;

/**
 * A detection task over a native detector: the detector's handle is made on the task's first
 * frame (createNativeHandle) and freed by release; each frame is detected in doInBackground.
 */
public abstract class NativeDetectTask {

    /**
     * A camera frame and the scan box drawn over it, if any.
     */
    public static class Frame {
        public RawImage image;
        public Rect scanBox;
    }

    protected final int taskType;
    protected final TaskRunner runner;
    protected final List<LocalAlgorithm> algorithms;
    protected final List<AlgorithmConfig> configs;
    protected long nativeHandle;
    protected Frame frame;

    protected NativeDetectTask(int taskType, TaskRunner runner, TaskConfig config) {
        this.taskType = taskType;
        this.runner = runner;
        this.algorithms = config.algorithms;
        this.configs = config.configs;
    }

    public synchronized Object run(Frame frame) {
        if (nativeHandle == 0) {
            nativeHandle = createNativeHandle();
        }
        this.frame = frame;
        return doInBackground();
    }

    public synchronized void release() {
        releaseResources();
    }

    protected abstract Object doInBackground();

    protected abstract long createNativeHandle();

    protected abstract void releaseResources();
}
