/*
 * Loads each animated-image native library only on its first call, tracked by a static flag. The
 * methods are synchronized so concurrent callers never load the same library twice.
 */
package com.dianping.imagemanager.animated;

public class AnimatedNativeLoader {
    private static boolean gifLoaded = false;
    private static boolean webpLoaded = false;

    public synchronized static void loadGifLibrary() {
        if (!gifLoaded) {
            System.loadLibrary("animated-dpgif");
            gifLoaded = true;
        }
    }

    public synchronized static void loadWebpLibrary() {
        if (!webpLoaded) {
            System.loadLibrary("animated-webp");
            webpLoaded = true;
        }
    }
}
