/*
 * A text view that draws its own text with a bitmap icon inserted at a character position, with
 * the whole row centred horizontally. setContent sets the text, splits it into the parts before
 * and after the icon position, stores the icon and requests layout. onMeasure then sizes the icon
 * from the text height and totals the content width. onDraw places the left text, the icon and the
 * right text using that width. The paint is built once, from the text size at construction, and
 * always draws in black.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.meituan.android.yoda.util.MidDrawPainter;
import com.meituan.android.yoda.util.ViewUtil;

public class ImageTextView extends BaseTextView {

    /**
     * A reused scratch rectangle for measuring text height, so each measure pass needs no new
     * allocation.
     */
    private final Rect textBounds = new Rect();

    private Bitmap icon;

    private int iconSize;

    private TextPaint textPaint;

    /**
     * Pixels of slack added on each side, to both the icon size and the content width.
     */
    private final static int DEFAULT_GAP = 2;

    private int iconPosition = 0;

    private int iconPadding = 0;

    private String leftText;

    private String rightText;

    private String text;

    private MidDrawPainter painter;

    private Rect iconBounds = new Rect();

    /**
     * The icon's destination rectangle, recomputed on every draw.
     */
    private RectF iconRect = new RectF();

    /**
     * The total width of text, icon and padding; set in onMeasure and used by onDraw for centring.
     */
    private int contentWidth;


    public ImageTextView(Context context) {
        this(context, null, 0);
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        resetText();
    }

    private void resetText() {
        // The whole current text becomes rightText, so before any icon is set it draws as one
        // piece.
        text = this.getText().toString();
        rightText = text;
        initPaint();
    }

    /**
     * Places the icon at iconPosition within the text, with iconPadding on both sides of it.
     */
    private void setIcon(Bitmap icon, int iconPosition, @IntRange(from = 0) int iconPadding) {
        if (icon != null) {
            this.icon = icon;
            this.iconPadding = iconPadding;
            iconBounds.set(0, 0, icon.getWidth(), icon.getHeight());
            splitText(this.getText().toString(), iconPosition);
        } else {
            // Clearing the icon leaves leftText and rightText as they were split; they draw back
            // to back, so the text still looks whole.
            this.icon = null;
            iconBounds.set(0, 0, 0, 0);
        }
    }

    private void splitText(String text, int iconPosition) {
        text = text == null ? "" : text;
        // Re-splits only on first use or when the text or the position has changed.
        if (this.text == null || iconPosition != this.iconPosition || !text.equals(this.text)) {
            this.iconPosition = iconPosition;
            this.text = text;
            int position = this.iconPosition;
            // Positions past the end are clamped, e.g. "abc" at position 5 gives leftText "abc"
            // and an empty rightText; a negative position makes substring throw.
            if (position > this.text.length()) {
                position = this.text.length();
            }
            this.leftText = this.text.substring(0, position);
            this.rightText = this.text.substring(position, this.text.length());
        }
    }

    private void initPaint() {
        if (textPaint == null) {
            textPaint = new TextPaint();
            textPaint.setAntiAlias(true);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setColor(Color.BLACK);
            textPaint.setDither(true);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSize(this.getTextSize());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The painter is created once, with half the height at the first draw, so it keeps that
        // centre line even if the view's height changes later.
        if (painter == null) {
            painter = new MidDrawPainter(textPaint, getHeight() / 2f, false);
        }
        // Starts at the left offset that centres contentWidth, e.g. width 200 and contentWidth 132
        // give 34; the shift halves an int difference and rounds down.
        float lastLocation = (getWidth() - contentWidth) >> 1;
        if (!TextUtils.isEmpty(leftText)) {
            painter.drawText(leftText, lastLocation, canvas);
            lastLocation += textPaint.measureText(leftText);
        }
        if (icon != null) {
            float left = lastLocation + iconPadding;
            // The icon is drawn as a square of side iconSize, which includes the gap, centred
            // vertically and placed iconPadding after the left text.
            iconRect.set(left, (getHeight() - iconSize) >> 1, left + iconSize, (getHeight() + iconSize) >> 1);
            canvas.drawBitmap(icon, iconBounds, iconRect, null);
            lastLocation = left + (iconSize + iconPadding);
        }
        if (!TextUtils.isEmpty(rightText)) {
            painter.drawText(rightText, lastLocation, canvas);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // iconSize starts as the measured height of a sample string at the current text size.
        iconSize = ViewUtil.measureTextHeight(textPaint, "我", textBounds);
        contentWidth = 0;
        if (text != null) {
            // Example: text width 100, measured height 20 and padding 4 give 100 + 20 + 8 = 128;
            // the gaps then make iconSize 24 and contentWidth 132. The float text width is
            // truncated when it is added.
            contentWidth += textPaint.measureText(text);
        }
        if (icon != null) {
            contentWidth += iconSize + iconPadding * 2;
        }
        iconSize += DEFAULT_GAP << 1;
        contentWidth += DEFAULT_GAP << 1;

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Wrap-content and unconstrained specs take the content size, with the height equal to the
        // padded icon size; exact specs use the given size as it is.
        setMeasuredDimension(MeasureSpec.UNSPECIFIED == widthMode || MeasureSpec.AT_MOST == widthMode ? contentWidth
                : widthSize, MeasureSpec.UNSPECIFIED == heightMode || MeasureSpec.AT_MOST == heightMode ? iconSize
                : heightSize);
    }

    public void setContent(String text, Bitmap icon, int iconPosition, @IntRange(from = 0) int iconPadding) {
        // setText already re-splits at the old iconPosition; setIcon then re-splits at the new
        // position and records the icon.
        setText(text);
        setIcon(icon, iconPosition, iconPadding);
        requestLayout();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Keeps the split in step with text set directly through TextView, reusing the current
        // icon position.
        splitText(text == null ? "" : text.toString(), iconPosition);
    }


}
