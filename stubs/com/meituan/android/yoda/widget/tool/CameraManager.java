// Stand-in for the face SDK's camera manager (a device: the front camera's preview, frame
// capture, liveness detection and video recording). It opens no camera, so no frame, face or
// video ever reaches the page's IDetection.
package com.meituan.android.yoda.widget.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.meituan.android.facedetection.algo.FaceLivenessDet;
import com.meituan.android.yoda.model.FaceDetectionInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CameraManager {
    private static final CameraManager INSTANCE = new CameraManager();

    /** Detection parameters gathered during a run, for the page's reports. */
    public final Map<String, Object> paraList = new HashMap<>();
    public boolean videoRecord;

    public interface IDetection {
        void onSuccess();

        void onBitmapReady(Bitmap[] frames, FaceDetectionInfo[] infos);

        void onFileReady(File outputFile);
    }

    public static CameraManager getInstance() {
        return INSTANCE;
    }

    public void setFaceLivenessDet(FaceLivenessDet det) {
    }

    public void setIDetection(IDetection detection) {
    }

    public void openCamera(Context context, ViewGroup container, int width, int height) {
    }

    public void stopPreview() {
    }

    public void closeCamera(ViewGroup container) {
    }
}
