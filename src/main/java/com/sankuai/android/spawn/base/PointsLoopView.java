/*
 * TextView that animates trailing dots after its text while running. start() saves the current
 * text and posts a runnable that, every 600 ms, shows the text with one, two, three, then no dots
 * and reposts itself. stop() removes the pending runnable, restores the saved text and resets the
 * cycle. The stopped flag guards both, so a second start posts nothing new, and restart() runs
 * stop then start to pick up newly set text.
 */
package com.sankuai.android.spawn.base;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

public class PointsLoopView extends TextView {
    /**
     * Interval between frames; one full cycle of four frames takes 2.4 seconds.
     */
    private static int delayMillis = 600;

    private Handler handler;
    private Runnable dotRunnable;
    private String originalText;
    int dotIndex = 0;
    /**
     * Starts true so the first start() runs; the runnable checks it so it stops reposting once
     * stop() has run.
     */
    private boolean stopped = true;

    public PointsLoopView(Context context) {
        super(context);
        setup();
    }

    public PointsLoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public PointsLoopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    public void stop() {
        if (handler != null) {
            handler.removeCallbacks(dotRunnable);
        }
        if (!stopped) {
            // Restores only when running, so a stop() before any start() keeps text set through
            // setText.
            setText(originalText);
        }
        stopped = true;
        dotIndex = 0;
    }

    public void start() {
        if (stopped) {
            stopped = false;
            if (handler != null) {
                // Captured here as well as in setup, so text set after construction becomes the
                // base for the dots.
                originalText = getText().toString();
                handler.postDelayed(dotRunnable, delayMillis);
            }
        }
    }

    public void restart() {
        stop();
        start();
    }

    private void setup() {
        originalText = getText().toString();
        // In a constructor the view has not been laid out, so getWidth() is 0 and the width is
        // fixed at 150 px.
        int width = (getWidth() + 150);
        setWidth(width);
        handler = new Handler();
        dotRunnable = new Runnable() {
            @Override
            public void run() {
                if (!stopped) {
                    // Keeps the index in 0..3: 0, 1 and 2 add one to three dots, 3 shows the bare
                    // text, then 4 % 4 wraps back to 0.
                    dotIndex %= 4;
                    updateDots();
                    dotIndex++;
                    if (handler != null) {
                        handler.postDelayed(dotRunnable, delayMillis);
                    }
                }
            }
        };
    }

    private void updateDots() {
        switch (dotIndex) {
        case 0:
            setText(originalText + ".");
            break;
        case 1:
            setText(originalText + "..");
            break;
        case 2:
            setText(originalText + "...");
            break;
        default:
            setText(originalText);
        }
    }
}
