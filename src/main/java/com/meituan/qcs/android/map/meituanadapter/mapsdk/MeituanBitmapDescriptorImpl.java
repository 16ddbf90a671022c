/*
 * Adapts an SDK bitmap descriptor to the adapter's BitmapDescriptor interface so icons can pass
 * between the two layers.
 */
package com.meituan.qcs.android.map.meituanadapter.mapsdk;

import android.content.Context;
import android.graphics.Bitmap;

import com.meituan.qcs.android.map.interfaces.BitmapDescriptor;

class MeituanBitmapDescriptorImpl implements BitmapDescriptor {
    private com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor bitmapDescriptor;

    MeituanBitmapDescriptorImpl(com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor bitmap) {
        this.bitmapDescriptor = bitmap;
    }

    /**
     * The context is ignored; returns null when no SDK descriptor was wrapped.
     */
    @Override
    public Bitmap getBitmap(Context context) {
        return bitmapDescriptor != null ? bitmapDescriptor.getBitmap() : null;
    }

    @Override
    public <T> T getOriginalObj() {
        return (T) bitmapDescriptor;
    }
}
