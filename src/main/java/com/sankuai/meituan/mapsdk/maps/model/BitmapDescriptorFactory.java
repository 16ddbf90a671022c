/*
 * Turns resources, assets, files, paths, views or bitmaps into a BitmapDescriptor. Each loader
 * ends in fromBitmap, so a decode that yields no bitmap gives null rather than an empty
 * descriptor. Each loader also catches exceptions and returns null. fromResource needs
 * MapsInitializer to hold a context first; without one it returns null.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.sankuai.meituan.mapsdk.R;
import com.sankuai.meituan.mapsdk.maps.MapsInitializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {}

    public static BitmapDescriptor defaultMarkerIcon() {
        // Gives null if no context has been set yet or the drawable cannot be decoded.
        return fromResource(R.drawable.marker_default);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        try {
            Context context = MapsInitializer.getContext();
            if (context != null) {
                InputStream inputStream = context.getResources().openRawResource(resourceId);
                Bitmap bitmap;
                try {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } finally {
                    inputStream.close();
                }
                return fromBitmap(bitmap);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * The only place in this class where descriptors are built; a null image maps to null, so
     * callers have one value to check for failure.
     */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        if (image != null) {
            return new BitmapDescriptor(image);
        } else {
            return null;
        }
    }

    /**
     * Any exception while measuring, laying out or capturing the view gives null.
     */
    public static BitmapDescriptor fromView(View view) {
        try {
            Bitmap bitmap = captureViewBitmap(view);
            return fromBitmap(bitmap);
        } catch (Exception e) {
            return null;
        }
    }

    public static BitmapDescriptor fromPath(String path) {
        try {
            // decodeFile returns null for a missing or undecodable file, and fromBitmap passes
            // that on as null.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            return fromBitmap(bitmap);
        } catch (Exception e) {
            return null;
        }
    }

    private static Bitmap captureViewBitmap(View view) {
        // UNSPECIFIED with size 0 lets the view take its natural size. measure and layout must run
        // before the drawing cache is built, or a view never laid out would have no size.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        final int width = view.getMeasuredWidth();
        final int height = view.getMeasuredHeight();
        view.layout(0, 0, width, height);

        view.buildDrawingCache();
        Bitmap cachedBitmap = view.getDrawingCache();
        // The drawing cache belongs to the view, so it is copied into a new ARGB_8888 bitmap the
        // caller can keep. If the cache is null, as with a zero-sized view, the copy throws and
        // fromView returns null.
        Bitmap bitmap = cachedBitmap.copy(Bitmap.Config.ARGB_8888, false);
        return bitmap;
    }

    public static BitmapDescriptor fromAsset(String assetName) {
        Bitmap bitmap;
        try {
            // Looks the asset up on the class path under /assets/, not through AssetManager. For a
            // missing asset the stream is null, so the close in the finally throws, and the catch
            // prints the trace and the method returns null.
            InputStream inputStream =
                    BitmapDescriptorFactory.class.getResourceAsStream("/assets/" + assetName);
            try {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } finally {
                inputStream.close();
            }
            return fromBitmap(bitmap);
        } catch (Exception e) {
            // Unlike the other loaders, this one prints the stack trace before returning null.
            e.printStackTrace();
        }
        return null;
    }

    public static BitmapDescriptor fromFile(String filePath) {
        try {
            // FileInputStream throws for a missing or unreadable file, so the catch returns null
            // in that case.
            File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(fis);
            } finally {
                fis.close();
            }
            return fromBitmap(bitmap);
        } catch (Exception e) {
            return null;
        }
    }


}
