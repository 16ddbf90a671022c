/*
 * Turns the touch stream of a window into behaviour records. ACTION_DOWN starts each gesture by
 * clearing the buffered events and, if the window consumed the down, looking up the consuming
 * view. ACTION_MOVE copies are buffered after throttling. On ACTION_UP the SlideEventIdentifier
 * decides whether the buffered copies go to DataKeeper as touches or the gesture is recorded as a
 * single click. All state is static and shared by every caller.
 */
package com.meituan.android.yoda.model.behavior.tool;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.meituan.android.yoda.model.behavior.Printer;
import com.meituan.android.yoda.model.behavior.collection.DataKeeper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TouchEventDispatcher {
    private static final String TAG = TouchEventDispatcher.class.getSimpleName();
    /**
     * Holds copies made with MotionEvent.obtain for the gesture in progress; it is cleared at
     * every down and after each up.
     */
    private static List<MotionEvent> events = new ArrayList<>(128);
    private static SlideEventIdentifier slideIdentifier;
    private static View targetView;
    private static long lastDispatchTime = 0L;
    private static Random random = new Random();

    /**
     * Leaves slideIdentifier in place; only the gesture buffer, the target and the throttle clock
     * start over.
     */
    public static void reset() {
        events.clear();
        targetView = null;
        lastDispatchTime = 0L;
    }

    private static void ensureIdentifier(Context context) {
        if (slideIdentifier == null) {
            slideIdentifier = new SlideEventIdentifier(context.getApplicationContext());
        }
    }

    public static void dispatch(View view, MotionEvent motionEvent, boolean isHandled) {
        ensureIdentifier(view.getContext());
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // Drops anything buffered by a gesture that never reached ACTION_UP.
            clearEvents();
            targetView = null;
            slideIdentifier.handleEvent(motionEvent);
            events.add(MotionEvent.obtain(motionEvent));
            if (isHandled) {
                // Looked up only when the window consumed the down. Otherwise targetView stays
                // null.
                targetView = ConsumerFinder.findDeepestView(view);
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            // Skipped moves are neither buffered nor passed to slideIdentifier; down and up events
            // are never throttled.
            if (!shouldDispatch()) {
                Printer.printSkippedMove();
                return;
            }
            slideIdentifier.handleEvent(motionEvent);
            events.add(MotionEvent.obtain(motionEvent));
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            slideIdentifier.handleEvent(motionEvent);
            boolean isSlide;
            if (slideIdentifier.isSlide()) {
                // The up event is buffered only for slides, so a slide record ends with its
                // release point.
                events.add(MotionEvent.obtain(motionEvent));
                flushEvents();
                isSlide = true;
            } else {
                clearEvents();
                // Clicks keep no move history; targetView is null when the down was not consumed.
                DataKeeper.getInstance().addClick(targetView, motionEvent);
                isSlide = false;
            }
            if (isSlide) {
                Printer.printSlide(targetView);
            } else {
                Printer.printClick(targetView, motionEvent);
            }
            // Cleared so that the next gesture cannot inherit this target.
            targetView = null;
        }
    }

    private static void flushEvents() {
        if (events.size() > 0) {
            DataKeeper.getInstance().addTouches(events);
            events.clear();
        }
    }

    private static void clearEvents() {
        events.clear();
    }

    // 以10~19ms的随机间隔对move事件节流
    private static boolean shouldDispatch() {
        long current = System.currentTimeMillis();
        // The first move after start or reset always passes. After that, take the last accepted
        // move at 1000 ms with an interval of 14 drawn: a move at 1012 is skipped, and one at 1015
        // is accepted and becomes the new reference.
        if (lastDispatchTime > 0) {
            long delta = randomInterval();
            if (current - lastDispatchTime <= delta) {
                return false;
            }
        }
        lastDispatchTime = current;
        return true;
    }

    private static long randomInterval() {
        // nextInt(10) gives 0 to 9, and a fresh value is drawn on every check.
        return 10 + random.nextInt(10);
    }
}
