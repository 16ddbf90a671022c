/*
 * Custom view that paints a filled rounded rectangle over a blurred 10-pixel stroke, so the blur
 * shows as a shadow on the bottom, on the top and bottom, or on all edges. Colors, radii and mode
 * are read once at construction. In each mode the stroke is drawn first, then the fill is inset by
 * the blur radius and drawn over it, so only the outer blur shows around the fill.
 */
package com.sankuai.meituan.pai.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.sankuai.meituan.pai.R;

public class ShadowView extends View {


    private static final int MODE_BOTTOM = 0;
    private static final int MODE_TOP_BOTTOM = 1;
    private static final int MODE_ALL = 2;

    private final Paint fillPaint;
    private final Paint strokePaint;
    private final int cornerRadius;
    private final int blurRadius;
    private final int strokeColor;
    private final int fillColor;
    private final int strokeWidth = 10;
    private final int shadowMode;


    public ShadowView(Context context) {
        this(context, null);
    }

    public ShadowView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // 按 R.styleable.ShadowView 中的属性下标读取
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShadowView, defStyleAttr, 0);
        // Indices: 0 fill color, 1 corner radius, 2 stroke color, 3 mode, 4 blur radius; colors
        // default to white, dimensions to 0 and mode to bottom.
        blurRadius = a.getDimensionPixelSize(4, 0);
        fillColor = a.getColor(0, Color.WHITE);
        strokeColor = a.getColor(2, Color.WHITE);
        cornerRadius = a.getDimensionPixelSize(1, 0);
        shadowMode = a.getInt(3, MODE_BOTTOM);
        a.recycle();

        initPaints();
    }

    private void initPaints() {
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        // OUTER blur paints only outside the stroke's shape; with a blur radius of 0 no filter is
        // set and the stroke stays solid.
        if (blurRadius > 0) {
            strokePaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.OUTER));
        }


        fillPaint.setStrokeWidth(strokeWidth);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int w = getWidth();
        int h = getHeight();

        // 阴影线与边缘相距半个线宽
        float halfStroke = strokeWidth / 2f;

        switch (shadowMode) {

            case MODE_BOTTOM:
                // The line runs between the corner radii, so it ends where the rounded corners
                // begin. For example, with h=100 and blur 8, the line is centered at y=87 and
                // spans 82 to 92; the fill ends at 92 and covers it, and the blur spreads below
                // toward 100.
                canvas.drawLine(cornerRadius, h - halfStroke - blurRadius, w - cornerRadius, h - halfStroke - blurRadius, strokePaint);
                drawShadowRect(canvas, 0, 0, w, h - blurRadius, cornerRadius, cornerRadius, fillPaint);
                break;
            case MODE_TOP_BOTTOM:

                canvas.drawLine(cornerRadius, halfStroke + blurRadius, w - cornerRadius, halfStroke + blurRadius, strokePaint);
                canvas.drawLine(cornerRadius, h - halfStroke - blurRadius, w - cornerRadius, h - halfStroke - blurRadius, strokePaint);

                drawShadowRect(canvas, 0, blurRadius, w, h - blurRadius, cornerRadius, cornerRadius, fillPaint);

                break;
            case MODE_ALL:

                // Outlines a rectangle inset by half the stroke plus the blur, so the stroke's
                // outer edge meets the fill's edge at blurRadius; with blur 8 the stroke spans 8
                // to 18.
                float offset = halfStroke + blurRadius;
                drawShadowRect(canvas, offset, offset, w - offset, h - offset, cornerRadius, cornerRadius, strokePaint);
                drawShadowRect(canvas, blurRadius, blurRadius, w - blurRadius, h - blurRadius, cornerRadius, cornerRadius, fillPaint);
                break;


        }


        super.onDraw(canvas);
    }


    private void drawShadowRect(Canvas canvas, float left, float top, float right, float bottom, float rx, float ry, @NonNull Paint paint) {


        if (canvas == null) {
            return;
        }

        // The float drawRoundRect overload exists only from API 21, so older devices get square
        // corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawRoundRect(left, top, right, bottom, rx, ry, paint);
        } else {
            canvas.drawRect(left, top, right, bottom, paint);
        }


    }

}
