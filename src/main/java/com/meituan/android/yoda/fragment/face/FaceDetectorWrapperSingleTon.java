/*
 * Gives every caller one shared FaceLivenessDet, created together with the instance when the class
 * is first initialized.
 */
package com.meituan.android.yoda.fragment.face;

import com.meituan.android.facedetection.algo.FaceLivenessDet;

/**
 * The one face detector that the face pages share.
 */
public class FaceDetectorWrapperSingleTon {
    /**
     * Class initialization runs once, so getInstance needs no lock.
     */
    private static final FaceDetectorWrapperSingleTon INSTANCE = new FaceDetectorWrapperSingleTon();
    private final FaceLivenessDet detector = new FaceLivenessDet();

    public static FaceDetectorWrapperSingleTon getInstance() {
        return INSTANCE;
    }

    public FaceLivenessDet getDetector() {
        return detector;
    }
}
