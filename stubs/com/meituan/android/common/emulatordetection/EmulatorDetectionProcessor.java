// Stand-in for the guard's emulator detection (a check that runs in its native library, beside
// the root, proxy and runtime detectors): no detection runs on this host, so no emulator is
// reported.
package com.meituan.android.common.emulatordetection;

public class EmulatorDetectionProcessor {

    public static int getIsEmulator() {
        return 0;
    }
}
