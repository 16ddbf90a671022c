/*
 * Draws a scanning frame over the area given by setRect. It dims everything outside that rect, can
 * outline the rect, draws four corner marks inset from its edges, and sweeps a scan line across
 * it. onDraw starts a looping ValueAnimator in the direction chosen by setVertical; each update
 * stores the value in offset and invalidates, so the next onDraw repaints the line at its new
 * position. Only one animator is held at a time: starting one direction stops the other, and
 * stopAnimation, also called on detach, cancels it and clears both running flags. Until a rect is
 * set, nothing is drawn and no animation starts.
 */
package com.meituan.android.edfu.cardscanner.common.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.meituan.android.edfu.cardscanner.R;

public final class AnimationView extends View {

    // 画笔
    private final Paint paint;

    // 背景颜色
    private final int maskColor;

    // 角落颜色
    private int cornerColor;

    // 边框颜色
    private int borderColor;

    // 水平线
    private Drawable horizontalLineDrawable;

    // 垂直线
    private Drawable verticalLineDrawable;

    // 线的边界区域
    private Rect lineBounds;

    // 扫描区域矩形
    private Rect rect;

    /**
     * Thickness of the scan line in pixels (5dp by default), centred on the current offset.
     */
    private int lineHeight;

    /**
     * In vertical mode the line extends this far beyond the rect's left and right edges; in
     * horizontal mode it is shortened by this much at the top and bottom.
     */
    private int lineInset;

    /**
     * Thickness of each corner stroke, and also how far each stroke is pushed outward from its
     * padded position.
     */
    private int cornerOffset;

    /**
     * Length of each corner arm. The stroke thickness is counted in this length.
     */
    private int cornerLength;

    /**
     * Width of the outline drawn just outside the rect when borderEnable is true.
     */
    private int borderWidth;

    // 角落 Y 轴的位移
    private int cornerPaddingY;

    // 角落 X 轴的位移
    private int cornerPaddingX;

    // 是否绘制边框，默认不绘制
    private boolean borderEnable;

    // 扫描线是否沿垂直方向移动
    private boolean vertical = true;

    // 是否绘制指示角
    private boolean drawCorner = true;

    // 移动线的位置
    private int offset;

    // 动画执行时间
    private static final long DURATION = 4000L;

    // 属性动画
    private ValueAnimator animator;

    // 垂直动画是否在运行中
    private boolean verticalRunning;

    // 水平动画是否在运行中
    private boolean horizontalRunning;

    private boolean scanLineVisible = true;

    private int scanPadding;

    /**
     * All sizes are converted from dp to pixels once, here. At density 3, for example, the 20dp
     * corner length becomes 60px; later changes in density are not picked up.
     */
    public AnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.card_color_black_60);
        horizontalLineDrawable = resources.getDrawable(R.drawable.card_scanner_horizontal_line);
        verticalLineDrawable = resources.getDrawable(R.drawable.card_scanner_line);
        lineBounds = new Rect();

        lineHeight = toPixels(5);
        lineInset = toPixels(6);
        cornerOffset = toPixels(2);
        cornerLength = toPixels(20);
        borderWidth = toPixels(1);
        cornerPaddingY = toPixels(16);
        cornerPaddingX = toPixels(25);


        borderEnable = false;
        cornerColor = getResources().getColor(R.color.card_corner);
        borderColor = Color.WHITE;
        scanPadding = toPixels(10);
    }

    /**
     * Animates offset from 0 to the rect's width. Stopping a vertical run first resets both flags.
     * After that, a horizontal run that is already going makes this call a no-op, which keeps the
     * per-frame calls from onDraw cheap. The listener captures the Rect object passed in, so the
     * range stays fixed until the animator is recreated.
     */
    private void startHorizontalAnimation(final Rect rect) {
        if (rect == null) {
            return;
        }

        // 如果正在运行垂直动画，先停止
        if (verticalRunning) {
            stopAnimation();
        }

        // 已经在执行动画了，不再执行
        if (horizontalRunning) {
            return;
        }

        animator = ValueAnimator.ofInt(0, rect.right - rect.left);
        // 动画设置运行 4 秒
        animator.setDuration(DURATION);
        // 动画无线循环
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // 动画每次从头重新执行
        animator.setRepeatMode(ValueAnimator.RESTART);
        // 变化率的非线性变化，这里使用先加速后减速的变化率
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        // 设置相应时间监听
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 获得动画变化的值
                offset = (int) animation.getAnimatedValue();
                // 移动到尾部时，从头开始移动
                if (offset >= rect.right - rect.left) {
                    offset = 0;
                }
                invalidate();
            }
        });
        animator.start();
        // Set after start so that the next onDraw sees the run and does not create another
        // animator.
        horizontalRunning = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 视图从当前窗口移除时，停止正在执行的动画
        stopAnimation();
    }

    /**
     * 设置水平还是垂直
     *
     * @param vertical 水平还是垂直
     */
    public void setVertical(boolean vertical) {
        // Takes effect on the next onDraw, which stops the animator running in the other direction
        // and starts one in this direction.
        this.vertical = vertical;
    }

    private void startVerticalAnimation(final Rect rect) {
        if (rect == null) {
            return;
        }

        if (horizontalRunning) {
            stopAnimation();
        }

        if (verticalRunning) {
            return;
        }
        // Same scheme as the horizontal case, using height. For a 600px-tall rect, offset eases
        // through 0 to 599 over 4 seconds and then restarts.
        animator = ValueAnimator.ofInt(0, rect.bottom - rect.top);
        animator.setDuration(DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (int) animation.getAnimatedValue();
                if (offset >= rect.bottom - rect.top) {
                    offset = 0;
                }
                invalidate();
            }
        });
        animator.start();
        verticalRunning = true;
    }

    /**
     * The null guard makes repeated calls harmless. Because onDraw starts an animation whenever
     * neither flag is set, any later redraw of an attached view starts a new animator.
     */
    public void stopAnimation() {
        if (animator == null) {
            return;
        }
        // 结束动画
        animator.cancel();
        animator.end();
        animator = null;

        // 状态重置
        verticalRunning = false;
        horizontalRunning = false;
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        if (rect == null) {
            return;
        }

        // Called on every frame. The guards inside the start methods make this a no-op while the
        // chosen direction is already running.
        if (vertical) {
            startVerticalAnimation(rect);
        } else {
            startHorizontalAnimation(rect);
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // The mask is four rectangles around the rect. The +1 on rect.right and rect.bottom leaves
        // the rect's right column and bottom row undimmed, so the clear area includes both edges.
        paint.setColor(maskColor);
        // 绘制上面矩形
        canvas.drawRect(0, 0, width, rect.top, paint);
        // 绘制左边矩形
        canvas.drawRect(0, rect.top, rect.left, rect.bottom + 1, paint);
        // 绘制右边矩形
        canvas.drawRect(rect.right + 1, rect.top, width, rect.bottom + 1, paint);
        // 绘制下面矩形
        canvas.drawRect(0, rect.bottom + 1, width, height, paint);

        // Each strip is borderWidth wide and lies entirely outside the rect; the strips overlap at
        // the corners.
        if (borderEnable) {
            paint.setColor(borderColor);

            // 左边划线
            canvas.drawRect(rect.left - borderWidth,
                    rect.top - borderWidth,
                    rect.left,
                    rect.bottom + borderWidth,
                    paint);

            // 上边划线
            canvas.drawRect(rect.left - borderWidth,
                    rect.top - borderWidth,
                    rect.right + borderWidth,
                    rect.top,
                    paint);

            // 右边划线
            canvas.drawRect(rect.right,
                    rect.top - borderWidth,
                    rect.right + borderWidth,
                    rect.bottom + borderWidth,
                    paint);

            // 下边划线
            canvas.drawRect(rect.left - borderWidth,
                    rect.bottom,
                    rect.right + borderWidth,
                    rect.bottom + borderWidth,
                    paint);
        }
        // Each corner is an L made of two bars, each cornerLength long and cornerOffset thick,
        // inset by cornerPaddingX and cornerPaddingY. At density 2 (offset 4px, length 40px,
        // padding 50px and 32px), the top-left horizontal bar spans x from left+46 to left+86 and
        // y from top+28 to top+32.
        if (drawCorner) {
            paint.setColor(cornerColor);
            // left top corner draw horizontal
            canvas.drawRect(rect.left - cornerOffset + cornerPaddingX, rect.top - cornerOffset + cornerPaddingY, rect
                            .left + cornerLength - cornerOffset + cornerPaddingX,
                    rect.top + cornerPaddingY, paint);
            // left top corner draw vertical
            canvas.drawRect(rect.left - cornerOffset + cornerPaddingX, rect.top - cornerOffset + cornerPaddingY, rect
                            .left + cornerPaddingX,
                    rect.top + cornerLength - cornerOffset + cornerPaddingY, paint);

            // right top corner draw horizontal
            canvas.drawRect(rect.right - cornerLength + cornerOffset - cornerPaddingX, rect.top - cornerOffset + cornerPaddingY, rect
                            .right + cornerOffset - cornerPaddingX,
                    rect.top + cornerPaddingY, paint);
            // right top corner draw vertical
            canvas.drawRect(rect.right - cornerPaddingX, rect.top - cornerOffset + cornerPaddingY, rect.right + cornerOffset - cornerPaddingX,
                    rect.top + cornerLength - cornerOffset + cornerPaddingY, paint);

            // left bottom corner draw vertical
            canvas.drawRect(rect.left - cornerOffset + cornerPaddingX, rect.bottom - cornerLength + cornerOffset - cornerPaddingY, rect.left
                            + cornerPaddingX,
                    rect.bottom + cornerOffset - cornerPaddingY, paint);
            // left bottom corner draw horizontal
            canvas.drawRect(rect.left - cornerOffset + cornerPaddingX,
                    rect.bottom - cornerPaddingY,
                    rect.left + cornerLength - cornerOffset + cornerPaddingX,
                    rect.bottom + cornerOffset - cornerPaddingY,
                    paint);

            // right bottom corner draw horizontal
            canvas.drawRect(rect.right - cornerLength + cornerOffset - cornerPaddingX,
                    rect.bottom - cornerPaddingY,
                    rect.right + cornerOffset - cornerPaddingX,
                    rect.bottom + cornerOffset - cornerPaddingY,
                    paint);
            // right bottom corner draw vertical
            canvas.drawRect(rect.right - cornerPaddingX,
                    rect.bottom - cornerLength + cornerOffset - cornerPaddingY,
                    rect.right + cornerOffset - cornerPaddingX,
                    rect.bottom + cornerOffset - cornerPaddingY,
                    paint);
        }
        if (scanLineVisible) {
            if (vertical) {
                // The line is a horizontal bar centred at rect.top + offset, so it moves downward.
                lineBounds.set(rect.left - lineInset, rect.top + offset - lineHeight / 2, rect.right + lineInset,
                        rect.top + lineHeight / 2 + offset);
                verticalLineDrawable.setBounds(lineBounds);
                verticalLineDrawable.draw(canvas);
            } else {
                // In horizontal mode the x position is rect.right - offset, so the line moves from
                // the right edge toward the left. With offset 100, it is centred 100px left of
                // rect.right.
                lineBounds.set(rect.right - offset - lineHeight / 2, rect.top + lineInset, rect.right - offset + lineHeight / 2,
                        rect.bottom - lineInset);
                horizontalLineDrawable.setBounds(lineBounds);
                horizontalLineDrawable.draw(canvas);
            }
        }
    }

    public void refresh() {
        invalidate();
    }

    /**
     *
     * @param borderEnable 设置边框显示于否(内部绘制边框)
     */
    public void setBorderEnable(boolean borderEnable) {
        // As with the other setters here, nothing is invalidated; call refresh to redraw with the
        // new value.
        this.borderEnable = borderEnable;
    }

    /**
     *
     * @param cornerColor 设置指示角颜色
     */
    public void setCornerColor(int cornerColor) {
        this.cornerColor = cornerColor;
    }

    /**
     *
     * @param drawCorner 是否绘制指示角
     */
    public void setEnableDrawCorner(boolean drawCorner) {
        this.drawCorner = drawCorner;
    }

    /**
     *
     * @param x 设置指示角 X 方向的位移
     * @param y 设置指示角 Y 方向的位移
     */
    public void setCornerPadding(int x, int y) {
        // These values are in pixels, unlike the dp-based defaults set in the constructor.
        this.cornerPaddingX = x;
        this.cornerPaddingY = y;
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    /**
     * Multiplies by the display density and truncates. For example, 5dp at density 2.75 gives
     * 13.75, which becomes 13px.
     */
    public int toPixels(int dp) {
        final Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // 转换类型
        return (int) (displayMetrics.density * dp);
    }

    public void setRect(Rect rect) {
        // The reference is stored as given. The animation range is read from this rect only when
        // an animator is started.
        this.rect = rect;
    }

    /**
     *
     * @param scanLineVisible 扫描线是否可见
     */
    public void setScanLineVisible(boolean scanLineVisible) {
        this.scanLineVisible = scanLineVisible;
    }
}
