/*
 * Holds a Bitmap for use as a map icon and reports its size.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private Bitmap bitmap;

    public BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap(){
        return this.bitmap;
    }


    /**
     * A null bitmap gives 0 here and in getHeight, instead of throwing.
     */
    public int getWidth(){
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }
}
