/*
 * Turns images from assets, Android resources, file paths, files or laid-out views into
 * BitmapDescriptor objects for map markers. Each loader decodes a Bitmap its own way and hands it
 * to fromBitmap, which wraps a non-null bitmap in a BitmapDescriptorImpl and returns null for
 * null. The loaders catch any Exception and return null instead of throwing, so callers must check
 * the result; only fromAsset prints the stack trace. No state is kept, and the private constructor
 * leaves only static use.
 */
package com.meituan.qcs.android.map.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.meituan.qcs.android.map.interfaces.BitmapDescriptor;
import com.meituan.qcs.android.map.model.BitmapDescriptorImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 该类用于根据一张 bitmap 生成图片描述。传入的bitmap为空时返回null。<br>
 * 图片描述对象 {@link BitmapDescriptor} 是渲染到地图上的真实对象，可以应用到 marker 中
 */
public final class BitmapDescriptorFactory {

    /**
     * Do not instantiate this class.
     */
    private BitmapDescriptorFactory() {
    }

    /**
     * description 返回默认图标（assets 中的 default_marker.png）的BitmapDescription<br>
     * 用于通过 {@link Marker#setIcon(BitmapDescriptor)} 接口设置到 marker 上
     *
     * @return 默认图标描述
     */
    public static BitmapDescriptor defaultMarker() {
        // Goes through fromAsset, so a missing or undecodable asset gives null, not an exception.
        return fromAsset("default_marker.png");
    }

    /**
     * 从android 资源 id 生成 BitmapDescriptor
     *
     * @param context the context to use
     * @param id      资源 id
     * @return bitmap 描述
     */
    public static BitmapDescriptor fromResource(Context context, int id) {
        BitmapDescriptor bitmapDescriptor = null;
        try {
            // A null context returns null before any decoding; any failure while decoding the
            // resource also ends as null.
            if (context == null) {
                return null;
            }
            Bitmap src = BitmapFactory.decodeResource(context.getResources(), id);
            bitmapDescriptor = fromBitmap(src);
        } catch (Exception e) {

        }
        return bitmapDescriptor;
    }

    /**
     * 从View中获取图片
     *
     * @param view 传入的布局view
     * @return bitmap 描述
     */
    public static BitmapDescriptor fromView(View view) {
        BitmapDescriptor bitmapDescriptor = null;
        try {
            // A null view makes captureView throw, and the catch turns that into a null result.
            bitmapDescriptor = fromBitmap(captureView(view));
        } catch (Exception e) {

        }
        return bitmapDescriptor;
    }

    private static Bitmap captureView(View view) {
        // UNSPECIFIED on both axes lets the view take the size it asks for; layout then places it
        // at the origin with that size so the drawing cache has real dimensions.
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        // copy gives a separate immutable ARGB_8888 bitmap, so the result does not share the
        // view's own cache bitmap.
        return view.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * 从给定的路径获取生成BitmapDescriptor
     *
     * @param path 文件储存路径
     * @return bitmap 描述
     */
    public static BitmapDescriptor fromPath(String path) {
        BitmapDescriptor bitmapDescriptor = null;
        try {
            // decodeFile returns null for a missing or undecodable file, which fromBitmap maps to
            // null.
            bitmapDescriptor = fromBitmap(BitmapFactory.decodeFile(path));
        } catch (Exception e) {

        }
        return bitmapDescriptor;
    }

    /**
     * 根据给定资源路径，获取图片
     */
    public static BitmapDescriptor fromAsset(String assetName) {
        BitmapDescriptor bitmapDescriptor = null;
        try {
            // The asset is looked up on the class path, e.g. "default_marker.png" becomes
            // "/assets/default_marker.png"; if it is not found the stream is null, close throws,
            // and the catch yields null.
            InputStream is =
                    BitmapDescriptorFactory.class.getResourceAsStream("/assets/" + assetName);
            Bitmap bitmap;
            try {
                // The finally block closes the stream whether decoding succeeds or throws.
                bitmap = BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
            bitmapDescriptor = fromBitmap(bitmap);
        } catch (Exception e) {
            // The failure is printed, and the method still returns null.
            e.printStackTrace();
        }
        return bitmapDescriptor;
    }

    /**
     * 从给定的文件路径，获取图片
     */
    public static BitmapDescriptor fromFile(String fileName) {
        BitmapDescriptor bitmapDescriptor = null;
        try {
            File file = new File(fileName);
            // A missing file throws FileNotFoundException here, which the catch turns into null.
            FileInputStream is = new FileInputStream(file);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
            bitmapDescriptor = fromBitmap(bitmap);
        } catch (Exception e) {

        }
        return bitmapDescriptor;
    }

    /**
     * 从一张bitmap生成图片描述。传入的bitmap为空时返回null。
     *
     * @param src 一个bitmap对象
     * @return 一个图片描述对象，src为空时为null
     */
    public static BitmapDescriptor fromBitmap(Bitmap src) {
        // This null check gives every loader its null-on-failure result.
        if (src == null) {
            return null;
        }

        return new BitmapDescriptorImpl(src);
    }
}
