/*
 * Wraps the single Bitmap given at construction and returns that same object from both getters;
 * getBitmap ignores its Context argument.
 */
package com.meituan.qcs.android.map.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.meituan.qcs.android.map.interfaces.BitmapDescriptor;

/**
 * BitmapDescriptor 实现类
 *
 */
public class BitmapDescriptorImpl implements BitmapDescriptor {

    private Bitmap bitmap;

    public BitmapDescriptorImpl(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * 获取 bitmap
     *
     * @param context context
     * @return Bitmap
     */
    @Override
    public Bitmap getBitmap(Context context) {
        return bitmap;
    }

    /**
     * 获取原始的 Bitmap 对象
     */
    @Override
    public <T> T getOriginalObj() {
        // Unchecked cast: the caller's T must be Bitmap or a supertype, otherwise a
        // ClassCastException is raised where the result is assigned.
        return (T) bitmap;
    }
}
