/*
 * Fills the drawable's bounds with a rounded rectangle painted either in a solid colour or with a
 * bitmap through a clamping shader. Both setBounds overrides copy the edges into the rectangle
 * that draw uses. The intrinsic size is the bitmap's size when there is one, and the base Drawable
 * value otherwise.
 */
package com.meituan.android.yoda.widget.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;

/**
 * 圆角矩形Drawable
 */
public final class RoundRectangleDrawable extends Drawable {

    private static final String TAG = RoundRectangleDrawable.class.getSimpleName();

    private Paint paint;
    private RectF bounds;
    private Bitmap bitmap;
    /**
     * Only the colour constructor converts this default from dp to pixels; the bitmap constructor
     * keeps 3 raw pixels.
     */
    private int cornerRadius = 3;

    public RoundRectangleDrawable(Context context, final int color) {
        bounds = new RectF();
        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        // For example, at a density of 2 the default 3 dp becomes 6 pixels.
        cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                cornerRadius, context.getResources().getDisplayMetrics());
    }

    // 绘制圆角图片
    public RoundRectangleDrawable(final Bitmap bmp) {
        bitmap = bmp;
        // The shader is not scaled, so bitmap pixels line up with canvas coordinates from the
        // origin, and clamping repeats the edge pixels beyond the bitmap.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bounds = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
    }

    private void updateRect(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
    }

    /**
     * The radius is used as given, in pixels, with no dp conversion, for both corner directions.
     */
    public RoundRectangleDrawable setCornerRadius(int radius) {
        cornerRadius = radius;
        return this;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
    }

    @Override
    public int getIntrinsicHeight() {
        // Only the bitmap constructor sets bitmap, so a colour-filled instance reports the base
        // Drawable size.
        return bitmap == null ? super.getIntrinsicHeight() : bitmap.getHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap == null ? super.getIntrinsicWidth() : bitmap.getWidth();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        updateRect(left, top, right, bottom);
    }

    @Override
    public void setBounds(@NonNull Rect bounds) {
        super.setBounds(bounds);
        updateRect(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter cf) {
        paint.setColorFilter(cf);
    }
}
