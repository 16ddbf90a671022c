/*
 * Draws one segment of a line chart: a dot at the current point, a straight line to the next point
 * one column to the right, a gradient fill under that line, and an optional faded label above the
 * dot. Callers set min and max, call layout with the size, then updatePoint and updateLineY with
 * the two values before draw. Values are clamped to the range and mapped so that max sits at the
 * top offset and min at the chart bottom.
 */
package com.meituan.android.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.text.TextUtils;

import com.meituan.android.memoryleakmonitor.R;

public class LineRender {
    /**
     * Pixels above the plot area; a value equal to max is drawn at this height.
     */
    private int baseOffset = 50;

    private final int minLines = 2;
    private final float defaultDotRadius = 10;
    private final float lineStrokeWidth = 2;

    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint fillPaint = new Paint();
    private Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int padding;
    private float maxValue;
    private float minValue;
    private float chartHeight;
    private float columnWidth;
    private float pointX;
    private float pointY;
    private float lineY;
    private float dotRadius = defaultDotRadius;
    private boolean showLine = true;
    private float labelOffset = 20;
    private String label;
    private float labelX;
    private boolean showLabel;
    private float labelAlpha;
    private Context context;
    private Path fillPath = new Path();

    public LineRender(Context context) {
        this.context = context;
        this.padding = dpToPx(2);
    }

    public static int dpToPx(float dp) {
        // Rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 plus 0.5, truncated to 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density
                + 0.5f);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    protected void layout(float totalWidth, float totalHeight) {
        // The plot height leaves out the top offset and the bottom padding; with a total of 300
        // and padding 6 this gives 244.
        chartHeight = totalHeight - padding - baseOffset;
        // One segment spans the full width, so a column index times columnWidth gives its left
        // edge.
        columnWidth = totalWidth;

        updatePaints();
    }

    private void updatePaints() {
        // The gradient runs from the top-left to the bottom-right of the plot area and is rebuilt
        // on each layout, so it follows the new size.
        Shader mShader = new LinearGradient(0, 0, columnWidth, chartHeight,
                context.getResources().getColor(R.color.mem_color_3300BFFF), context.getResources()
                .getColor(R.color.mem_color_33434352), Shader.TileMode.CLAMP);

        fillPaint.setShader(mShader);

        //字体
        textPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.dk_font_size_10));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);

        linePaint.setPathEffect(null);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(context.getResources().getColor(R.color.mem_color_4c00C9F4));
        linePaint.setStrokeWidth(lineStrokeWidth);
        linePaint.setAntiAlias(true);

        final int dotPaintColor = context.getResources().getColor(R.color.mem_color_ff00C9F4);

        dotPaint.setColor(dotPaintColor);
        dotPaint.setStrokeWidth(lineStrokeWidth);
    }

    public void draw(Canvas canvas) {
        // Later draws land on top of earlier ones, so the dot and label are painted over the line
        // and fill.
        drawLine(canvas);
        drawFill(canvas);
        drawDot(canvas);
        drawLabel(canvas);
    }

    private void drawLabel(Canvas canvas) {
        if (showLabel && !TextUtils.isEmpty(label)) {
            // labelAlpha is scaled from 0 to 1 into the paint's 0 to 255 alpha range.
            textPaint.setAlpha((int) (labelAlpha * 255));
            canvas.drawText(label, labelX, pointY - labelOffset, textPaint);
        }
    }

    public void updateLineY(float value) {
        if (value > maxValue) {
            value = (int) maxValue;
        }
        if (value < minValue) {
            value = (int) minValue;
        }

        // Linear map with max at the top: for min 0, max 100, chartHeight 200 and value 25 the
        // result is 50 plus 200 times 0.75, which is 200. Max must differ from min, or the
        // division gives NaN or infinity.
        lineY = baseOffset + chartHeight * (1 - (value - minValue) / (maxValue - minValue));
    }

    public void updatePoint(int x, float value) {
        if (value > maxValue) {
            value = (int) maxValue;
        }
        if (value < minValue) {
            value = (int) minValue;
        }

        // x is a column index, so x equal to 3 with columnWidth 100 puts the point at 300.
        labelX = x * columnWidth;
        pointX = labelX;
        pointY = baseOffset + chartHeight * (1 - (value - minValue) / (maxValue - minValue));
    }

    private void drawLine(Canvas canvas) {
        if (!showLine) {
            return;
        }

        canvas.drawLine(labelX, pointY, labelX + columnWidth, lineY, linePaint);
    }

    private void drawFill(Canvas canvas) {
        if (!showLine) {
            return;
        }

        // rewind clears the reused path but keeps its storage, so no new Path is made per draw.
        fillPath.rewind();
        // Traces down from the point, across the chart bottom and up to the next point's height;
        // the fill closes the shape back along the line.
        fillPath.moveTo(pointX, pointY);
        fillPath.lineTo(pointX, baseOffset + chartHeight);
        fillPath.lineTo(pointX + columnWidth, baseOffset + chartHeight);
        fillPath.lineTo(pointX + columnWidth, lineY);
        canvas.drawPath(fillPath, fillPaint);
    }

    private void drawDot(Canvas canvas) {
        canvas.drawCircle(pointX, pointY, dotRadius, dotPaint);
    }

    public void setShowLine(boolean showLine) {
        this.showLine = showLine;
    }

    public void setDotRadius(float radius) {
        // Zero is ignored and the previous radius is kept.
        if (radius == 0) {
            return;
        }

        this.dotRadius = radius;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setShowLabel(boolean showLabel) {
        this.showLabel = showLabel;
    }

    public void setLabelAlpha(float labelAlpha) {
        this.labelAlpha = labelAlpha;
    }
}
