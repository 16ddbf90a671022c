/*
 * Draws its layers in array order, so later layers paint over earlier ones, and gives every layer
 * the whole drawable's bounds whenever they change, along with any color filter set on it. Making
 * itself each layer's callback in the constructor means a layer's invalidation or animation
 * scheduling is passed on to whatever hosts this drawable. Null slots in the array are skipped in
 * every loop.
 */
package com.dianping.imagemanager.image.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A drawable made of layers drawn one over the other in the bounds of the whole; the layers'
 * invalidations pass on to it.
 */
public class ArrayDrawable extends Drawable implements Drawable.Callback {

    private final Drawable[] layers;

    public ArrayDrawable(Drawable[] layers) {
        this.layers = layers;
        for (Drawable layer : layers) {
            if (layer != null) {
                layer.setCallback(this);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        for (Drawable layer : layers) {
            if (layer != null) {
                layer.draw(canvas);
            }
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        for (Drawable layer : layers) {
            if (layer != null) {
                layer.setBounds(bounds);
            }
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // Starts at -1, the Drawable value for no intrinsic size, so with no non-null layers, or
        // only unsized ones, the result stays -1; otherwise the widest layer wins, e.g. layers 40
        // and 60 wide give 60.
        int width = -1;
        for (Drawable layer : layers) {
            if (layer != null) {
                width = Math.max(width, layer.getIntrinsicWidth());
            }
        }
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        // Same rule as the width: the tallest non-null layer, or -1 when none reports a height.
        int height = -1;
        for (Drawable layer : layers) {
            if (layer != null) {
                height = Math.max(height, layer.getIntrinsicHeight());
            }
        }
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        for (Drawable layer : layers) {
            if (layer != null) {
                layer.setColorFilter(colorFilter);
            }
        }
    }

    @Override
    public int getOpacity() {
        // Reported as translucent without asking the layers, so hosts never treat the stack as
        // opaque.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * A layer's invalidation redraws the whole stack, since the layers share one set of bounds.
     */
    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
