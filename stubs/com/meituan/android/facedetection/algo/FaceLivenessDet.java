// Stand-in for the native face liveness detector of the face detection SDK (JNI engine): it
// loads no model and detects no face.
package com.meituan.android.facedetection.algo;

import android.content.Context;

public class FaceLivenessDet {
    public void init(Context context) {
    }

    public void release() {
    }
}
