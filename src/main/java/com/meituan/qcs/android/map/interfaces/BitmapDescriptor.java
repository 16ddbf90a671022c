package com.meituan.qcs.android.map.interfaces;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * An icon of the map layer.
 */
public interface BitmapDescriptor extends OriginalObj {

    Bitmap getBitmap(Context context);
}
