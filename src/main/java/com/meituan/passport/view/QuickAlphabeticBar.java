/*
 * A vertical index bar that draws a column of letters and reports which one is under the finger.
 * setAlphas supplies the letters and asks for a new measure and draw. onMeasure derives row height
 * and text size from the measured height and letterCount, and widens the view to fit the widest
 * letter; onDraw spreads the letters over the height using those values. onTouchEvent maps the
 * touch position to a letter index, reports it to the listener on down and move, reports the end
 * on up or cancel, and draws a translucent rounded background while pressed. With no letters set,
 * the default size is kept, nothing is drawn, and touches are consumed with no effect.
 */
package com.meituan.passport.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.support.annotation.RestrictTo;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class QuickAlphabeticBar extends View {
    /**
     * Set on down and cleared on up or cancel; onDraw paints the background only while this is
     * true.
     */
    private boolean pressed = false;
    private OnTouchingLetterChangedListener touchListener;
    private String[] letters;
    private int viewHeight;
    /**
     * When false, touches still toggle the pressed background, but the listener is not called.
     */
    private boolean touchable = true;

    /**
     * Each of these stays at zero until the first measure that has letters sets it, and later
     * measures keep that value.
     */
    private float textSize = 0f;
    private float rowHeight = 0f;
    /**
     * Number of rows the height is divided into for rowHeight, independent of letters.length; it
     * is changed through setTextSizeAndColor.
     */
    private int letterCount = 26;

    public QuickAlphabeticBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public QuickAlphabeticBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public QuickAlphabeticBar(Context context) {
        super(context);
        initPaints();
    }

    private void initPaints() {
        textPaint = new Paint();
        textPaint.setColor(Color.rgb(119, 119, 119));
        textPaint.setAntiAlias(true);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.parseColor("#40000000"));
        // Rounds the corners of the background path with a radius of 10 pixels.
        cornerEffect = new CornerPathEffect(10);
    }

    private Paint textPaint;
    // 触摸后的背景图层
    private Paint backgroundPaint = null;
    /**
     * Built on the first pressed draw from the width and height at that moment, then reused.
     */
    private Path backgroundPath = null;
    private PathEffect cornerEffect = null;


    /**
     * Traces the rectangle of the whole view, which cornerEffect rounds when it is drawn.
     */
    private Path createBackgroundPath() {
        int width = getWidth();
        int height = getHeight();
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(width, 0);
        path.lineTo(width, height);
        path.lineTo(0, height);
        path.lineTo(0, 0);
        path.lineTo(width, 0);
        return path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (letters != null) {
            int width = getWidth();

            if (pressed) {
                if (backgroundPath == null) {
                    backgroundPath = createBackgroundPath();
                }


                backgroundPaint.setPathEffect(cornerEffect);
                canvas.drawPath(backgroundPath, backgroundPaint);
            }

            float space = 0;
            // 计算字母之间的间距
            if (letters.length > 0) {
                // Extra gap per row when there are fewer letters than letterCount. For example,
                // with viewHeight 520 and letterCount 26, rowHeight is 20; with 13 letters, space
                // = (520 - 260) / 13 = 20, so the letters still fill the full height.
                space = (viewHeight - rowHeight * letters.length) / letters.length;
            }
            for (int i = 0; i < letters.length; i++) {
                // Centres each letter horizontally by its own measured width.
                float coordinateX = width / 2 - textPaint.measureText(letters[i]) / 2;
                // The baseline sits at the bottom of row i plus i gaps, and drawText raises it by
                // a tenth of rowHeight.
                float coordinateY = (i + 1) * rowHeight + i * space;
                canvas.drawText(letters[i], coordinateX, coordinateY - rowHeight * 0.1f,
                        textPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (letters != null) {
            int width = getMeasuredWidth();
            viewHeight = getMeasuredHeight();

            if (rowHeight <= 0) {
                // For example, a measured height of 520 with letterCount 26 gives rowHeight 20 and
                // then textSize 16.
                rowHeight = viewHeight / (float) letterCount;
            }

            if (textSize <= 0) {
                textSize = rowHeight * 0.8f;
            }
            textPaint.setTextSize(textSize);

            int textWidth;
            for (int i = 0; i < letters.length; i++) {
                textWidth = (int) textPaint.measureText(letters[i]);
                // The view is widened to the widest letter but never narrowed below the width
                // measured by the parent class.
                if (width < textWidth) {
                    width = textWidth;
                }
            }

            setMeasuredDimension(width, viewHeight);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters != null) {
            final int action = event.getAction();
            final float y = event.getY();
            final OnTouchingLetterChangedListener listener = touchListener;
            // For example, height 520 with 13 letters and y = 130 gives 130 / 520 * 13 = 3.25,
            // which truncates to 3. Indices outside the array are filtered out before the listener
            // is called.
            final int index = (int) (y / getHeight() * letters.length);

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    pressed = true;
                    if (listener != null && touchable) {
                        if (index >= 0 && index < letters.length) {
                            listener.onLetterSelected(index);
                        }
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (listener != null && touchable) {
                        if (index >= 0 && index < letters.length) {
                            listener.onLetterSelected(index);
                        }
                    }
                    break;

                // Up and cancel both clear the pressed state and report the end without an index.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    pressed = false;
                    if (listener != null && touchable) {
                        listener.onTouchEnded();
                    }
                    break;

                default:
                    break;
            }
            // Redraws after every event so the pressed background appears and disappears.
            invalidate();
        }
        // The event is consumed even when no letters are set, so the rest of the gesture keeps
        // coming to this view.
        return true;
    }

    // 设置要显示的字母
    public void setAlphas(String[] alphas) {
        this.letters = alphas;
        invalidate();
        // A new layout is requested because the measured width depends on the letters' text
        // widths.
        requestLayout();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        touchListener = listener;
    }

    /**
     * Sets only the text colour and letterCount. letterCount affects rowHeight only while
     * rowHeight has not yet been set by a measure.
     */
    public void setTextSizeAndColor(int color, int count){
        textPaint.setColor(color);
        letterCount = count;
    }
    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /**
     * onLetterSelected receives an index into the array passed to setAlphas, and it can fire
     * repeatedly for the same index while the finger moves.
     */
    public interface OnTouchingLetterChangedListener {
        void onLetterSelected(int i);

        void onTouchEnded();
    }
}
