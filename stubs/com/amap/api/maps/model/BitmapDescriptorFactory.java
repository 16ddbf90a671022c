/*
 * Stand-in for the AMap SDK (BitmapDescriptorFactory): icons from bitmaps, resources and views, and a default pin.
 */
package com.amap.api.maps.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.amap.api.maps.MapsInitializer;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDescriptor(bitmap);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        Context context = MapsInitializer.getContext();
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId);
        return fromBitmap(bitmap);
    }

    /**
     * The view measured at its own size and drawn into a bitmap.
     */
    public static BitmapDescriptor fromView(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return new BitmapDescriptor(bitmap);
    }

    /**
     * A plain red pin.
     */
    public static BitmapDescriptor defaultMarker() {
        // The pin is drawn here as a red circle in a 32 by 40 bitmap, not the SDK's own default
        // marker image.
        Bitmap bitmap = Bitmap.createBitmap(32, 40, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
        new Canvas(bitmap).drawCircle(16, 14, 13, paint);
        return new BitmapDescriptor(bitmap);
    }
}
