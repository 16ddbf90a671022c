/*
 * Every down clears the previous trace and colour, so only the latest stroke is kept. Down, move
 * and up each extend a Path and add a timed point. Each handled event redraws the path over the
 * picture and then passes the action on. showFailure recolours the trace until the next down or
 * reset, and release drops the listener and the trace.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The nine-diagram picture that the user traces a finger over. It records the trace (at most
 * {@link #MAX_POINTS} points, times counted from the init time), draws it over the picture, and
 * tells its listener of each down, move and up.
 */
public class TouchView extends AppCompatImageView {

    /**
     * Once the list is full, further points of the stroke are not recorded, though the drawn path
     * keeps growing.
     */
    public static final int MAX_POINTS = 200;

    public interface Listener {
        void onAction(int action);
    }

    public static class Point {
        private final float x;
        private final float y;
        /**
         * Milliseconds since initTime, held as a float.
         */
        private final float time;
        private final float pressure;

        Point(float x, float y, float time, float pressure) {
            this.x = x;
            this.y = y;
            this.time = time;
            this.pressure = pressure;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getTime() {
            return time;
        }

        public float getPressure() {
            return pressure;
        }
    }

    private final List<Point> motionList = new ArrayList<>();
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Listener listener;
    private boolean touchable = true;
    /**
     * Set through setInitTime before tracing. If it is left at 0, point times are wall-clock
     * milliseconds.
     */
    private long initTime;
    /**
     * Wall-clock time of the latest down, set to 0 by reset.
     */
    private long mFirstDownTime;

    public TouchView(Context context) {
        this(context, null);
    }

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        paint.setColor(Color.BLUE);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setInitTime(long initTime) {
        this.initTime = initTime;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /**
     * The time of the first down since the last reset, 0 before it.
     */
    public long getmFirstDownTime() {
        return mFirstDownTime;
    }

    public List<Point> getMotionList() {
        // Returns the live list, not a copy, so a later down or reset clears what the caller
        // holds.
        return motionList;
    }

    /**
     * Draws the current trace in red until the next reset.
     */
    public void showFailure() {
        paint.setColor(Color.RED);
        invalidate();
    }

    public void reset() {
        motionList.clear();
        path.reset();
        mFirstDownTime = 0;
        paint.setColor(Color.BLUE);
        invalidate();
    }

    public void release() {
        // Does not redraw or restore the colour, and touches are still recorded while touchable is
        // true.
        listener = null;
        motionList.clear();
        path.reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            // Returning false declines the gesture, so the view receives no more of its events.
            return false;
        }
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Each down starts a new trace, so earlier strokes are dropped.
                reset();
                mFirstDownTime = System.currentTimeMillis();
                path.moveTo(event.getX(), event.getY());
                record(event);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                path.lineTo(event.getX(), event.getY());
                record(event);
                break;
            default:
                // Other actions, such as cancel or a second pointer, are consumed without
                // recording, redrawing or calling the listener.
                return true;
        }
        invalidate();
        if (listener != null) {
            // The listener gets ACTION_DOWN, ACTION_MOVE or ACTION_UP after the point has been
            // recorded.
            listener.onAction(action);
        }
        return true;
    }

    private void record(MotionEvent event) {
        if (motionList.size() < MAX_POINTS) {
            // With 250 events in one stroke, only the first 200 are kept.
            motionList.add(new Point(event.getX(), event.getY(),
                    System.currentTimeMillis() - initTime, event.getPressure()));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super, so the trace lies over the picture.
        canvas.drawPath(path, paint);
    }
}
