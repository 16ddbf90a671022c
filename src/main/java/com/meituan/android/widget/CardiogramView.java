/*
 * The view posts itself as a Runnable. start begins the chain, each run takes one sample and posts
 * itself again after interval ms, and stop clears the flag and removes any pending post. run and
 * onDraw both run on the view's UI thread, so the samples list is shared without a lock. onDraw
 * draws every sample through the one LineRender, setting it up again for each column.
 */
package com.meituan.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A running line chart: while started, it asks its data source for a sample (a value from 0 to
 * 100 and its label) every interval ms and draws the last samples left to right, one column each,
 * the newest with its label.
 */
public class CardiogramView extends View implements Runnable {

    /** Gives the chart's next sample. */
    public interface IDataSource {
        LineData getData();
    }

    /**
     * The width is split into this many columns, and the list keeps one sample more, so 11.
     */
    private static final int COLUMNS = 10;

    private final List<LineData> samples = new ArrayList<>();
    private final LineRender render;
    private IDataSource dataSource;
    private int interval = 1000;
    /**
     * This lets start ignore a second call and makes run end the chain once stop has cleared it.
     */
    private boolean running;

    public CardiogramView(Context context) {
        this(context, null);
    }

    public CardiogramView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        render = new LineRender(context);
        render.setMaxValue(100);
        render.setMinValue(0);
    }

    public void setDataSource(IDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void start() {
        if (!running) {
            running = true;
            post(this);
        }
    }

    public void stop() {
        running = false;
        removeCallbacks(this);
    }

    @Override
    public void run() {
        if (!running) {
            return;
        }
        // A missing source or a null sample skips this tick but still reposts, so sampling goes
        // on.
        if (dataSource != null) {
            LineData data = dataSource.getData();
            if (data != null) {
                samples.add(data);
                // When a 12th sample arrives, the oldest is removed and recycled, which leaves 11.
                if (samples.size() > COLUMNS + 1) {
                    samples.remove(0).recycle();
                }
                invalidate();
            }
        }
        postDelayed(this, interval);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = samples.size();
        if (size == 0) {
            return;
        }
        // Each column is the width over 10, so 1080 / 10 = 108 px.
        render.layout(getWidth() / (float) COLUMNS, getHeight());
        for (int i = 0; i < size; i++) {
            LineData data = samples.get(i);
            boolean last = i == size - 1;
            render.updatePoint(i, data.value);
            // Each column's line runs toward the next sample's value. The newest sample has no
            // next, so it gets its own value, no line and the label. With values 30 and 50, column
            // 0 draws a line to 50, and column 1 draws only its point and label.
            render.updateLineY(last ? data.value : samples.get(i + 1).value);
            render.setShowLine(!last);
            render.setLabel(data.label);
            render.setShowLabel(last);
            // The renderer is shared by all columns, so every setting is made again on each pass.
            render.setLabelAlpha(1f);
            render.draw(canvas);
        }
    }
}
