/*
 * Declares the native entry points for multi-algorithm inspection. A handle is created from a
 * model directory and a task type. That handle is passed to inspect, which returns a
 * MultiInspectResult, to getModelVersion, and finally to release.
 */
package com.meituan.android.edfu.cardscanner.detector.jni;

import com.meituan.android.edfu.cardscanner.inspect.AlgorithmWrapper;
import com.meituan.android.edfu.cardscanner.inspect.ExtraInfo;
import com.meituan.android.edfu.cardscanner.inspect.multiinspect.MultiInspectResult;
import com.meituan.android.edfu.edfucamera.argorithm.RawImage;

public class JNICardInspect {

    public native long createInstance(String modelDir, int taskType);

    public native void release(long nativeHandle);

    public native MultiInspectResult inspect(long nativeHandle, RawImage image, AlgorithmWrapper algorithms, ExtraInfo info);

    public native String getModelVersion(long nativeHandle);

}
