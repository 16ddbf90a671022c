/*
 * Draws text vertically centered on a y offset. The baseline is fixed from the paint's font
 * metrics when the painter is constructed.
 */
package com.meituan.android.yoda.util;

import android.graphics.Canvas;
import android.graphics.Paint;

public class MidDrawPainter {
    private Paint paint;
    private float baseline;

    public MidDrawPainter(Paint paint, float yoff) {
        this(paint, yoff, false);
    }

    public MidDrawPainter(Paint paint, float yoff, boolean isOnebyte) {
        this.paint = paint;
        Paint.FontMetrics fm = paint.getFontMetrics();
        baseline = yoff;
        if (isOnebyte) {
            baseline += -fm.ascent / 2.0f;
        } else {
            // Example: ascent -20 and descent 5 give a baseline of yoff + 7.5, so the glyph box
            // spans yoff - 12.5 to yoff + 12.5. The one-byte branch centers the ascent only.
            baseline += (-fm.ascent + fm.descent) / 2.0f - fm.descent;
        }
    }

    public void drawText(String text, float x, Canvas canvas) {
        canvas.drawText(text, x, baseline, paint);
    }
}
