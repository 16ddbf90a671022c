// Stand-in for OpenCV's Android loader (org.opencv.android.OpenCVLoader, shipped only inside OpenCV's
// Android SDK): loads the desktop OpenCV native library that org.openpnp:opencv carries for this machine.
package org.opencv.android;

import nu.pattern.OpenCV;

public class OpenCVLoader {

    private static boolean loaded;

    /**
     * Loads the native library once; false when it can't be loaded on this machine.
     */
    public static synchronized boolean initDebug() {
        if (!loaded) {
            try {
                OpenCV.loadLocally();
                loaded = true;
            } catch (Throwable e) {
                loaded = false;
            }
        }
        return loaded;
    }
}
