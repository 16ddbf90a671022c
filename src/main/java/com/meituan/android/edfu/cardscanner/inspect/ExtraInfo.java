/*
 * Holds extra float parameters and a scan box passed with native detection.
 */
package com.meituan.android.edfu.cardscanner.inspect;

import android.graphics.Rect;
import android.support.annotation.Keep;

@Keep
public class ExtraInfo {
    public float[] fData;
    public Rect scanBox;
}
