// Stand-in for the edfu card scanner's native card detector (JNI, libcarddetect): no native
// library is loaded here, so no detector handle is made and nothing is detected.
package com.meituan.android.edfu.cardscanner.detector.jni;

import com.meituan.android.edfu.cardscanner.detector.DetectResult;
import com.meituan.android.edfu.cardscanner.inspect.AlgorithmWrapper;
import com.meituan.android.edfu.cardscanner.inspect.ExtraInfo;
import com.meituan.android.edfu.cardscanner.inspect.TaskRunner;
import com.meituan.android.edfu.edfucamera.argorithm.RawImage;

public final class JNICardDetect {
    private JNICardDetect() {
    }

    /**
     * 0: no detector.
     */
    public static long objInit(int taskType, TaskRunner runner, Object stateListener) {
        return 0;
    }

    /**
     * Null: nothing detected.
     */
    public static DetectResult detect(long nativeHandle, RawImage image, AlgorithmWrapper algorithms, ExtraInfo info) {
        return null;
    }

    public static void objFree(long nativeHandle) {
    }
}
