/*
 * Counts suspicious tap releases in static counters and reports each count only once it passes a
 * threshold. putEvent looks at ACTION_UP events for a press duration of zero or less, a duration
 * of 1 to shortFactor ms, and two isMockClick results, counting each one. The getters compare each
 * counter with the first entry of an ArbiterUtils factor array (default 10) and return 0 below it.
 * flushData resets all four counters.
 */
package com.meituan.banma.shadow;

import android.view.MotionEvent;
import android.view.View;

import com.meituan.banma.arbiter.utils.ArbiterUtils;
import com.meituan.banma.shadow.session.SessionRecord;

public class ViewEventOb {

    /**
     * Inclusive upper bound, in milliseconds, for a press to count as short.
     */
    public static int shortFactor = 5;
    public static long noTapDeltaTimeCount;
    public static long shortTapDeltaTimeCount;
    public static long deviceNullCount;
    public static long deviceNotTouchScreenCount;

    /**
     * Returns true if any counter was incremented for this event. Actions other than ACTION_UP
     * always return false.
     */
    public static boolean putEvent(View view, MotionEvent event) {

        boolean needRecord = false;

        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP) {
            // Example: down at 1000 and up at 1003 gives delta 3, which is at most 5, so it is a
            // short tap. Delta 0 counts as no-tap, and delta 6 counts as neither.
            long delta = event.getEventTime() - event.getDownTime();
            if (delta <= 0 ) {
                // The counter stops at Long.MAX_VALUE instead of wrapping, and from then on this
                // case no longer sets needRecord.
                if (noTapDeltaTimeCount < Long.MAX_VALUE) {
                    needRecord = true;
                    noTapDeltaTimeCount++;
                }
            } else if (delta <= shortFactor) {
                if (shortTapDeltaTimeCount < Long.MAX_VALUE) {
                    needRecord = true;
                    shortTapDeltaTimeCount++;
                }
            }
            // The duration and mock-click checks are independent, so one event can raise two
            // counters. isMockClick may be evaluated twice.
            if (SessionRecord.isMockClick(event) == 2) {
                if (deviceNullCount < Long.MAX_VALUE) {
                    needRecord = true;
                    deviceNullCount++;
                }
            } else if (SessionRecord.isMockClick(event) == 3) {
                if (deviceNotTouchScreenCount < Long.MAX_VALUE) {
                    needRecord = true;
                    deviceNotTouchScreenCount++;
                }
            }

        }
        return needRecord;

    }

    public static void flushData() {

        noTapDeltaTimeCount = 0;
        shortTapDeltaTimeCount = 0;
        deviceNullCount = 0;
        deviceNotTouchScreenCount = 0;

    }

    public static long getNoTapDeltaTimeCount() {

        // The threshold is the first b_factor entry converted with Integer.valueOf. A missing or
        // empty array, or a value below 1, gives 10. With factor 3, a count of 2 reports 0 and a
        // count of 5 reports 5.
        int factor = 0;
        if (ArbiterUtils.b_factor == null || ArbiterUtils.b_factor.length < 1) {
            factor = 10;
        } else {
            factor = Integer.valueOf(ArbiterUtils.b_factor[0]);
            if (factor < 1) {
                factor = 10;
            }
        }

        if (noTapDeltaTimeCount >= factor) {
            return noTapDeltaTimeCount;
        } else {
            return 0L;
        }

    }
    public static long getShortTapDeltaTimeCount() {
        int factor = 0;
        // Same threshold rule as getNoTapDeltaTimeCount, using o_factor.
        if (ArbiterUtils.o_factor == null || ArbiterUtils.o_factor.length < 1) {
            factor = 10;
        } else {
            factor = Integer.valueOf(ArbiterUtils.o_factor[0]);
            if (factor < 1) {
                factor = 10;
            }
        }
        if (shortTapDeltaTimeCount >= factor) {
            return shortTapDeltaTimeCount;
        } else {
            return 0L;
        }
    }
    public static long getDeviceNullCount() {

        int factor = 0;
        // Same threshold rule, using k_factor.
        if (ArbiterUtils.k_factor == null || ArbiterUtils.k_factor.length < 1) {
            factor = 10;
        } else {
            factor = Integer.valueOf(ArbiterUtils.k_factor[0]);
            if (factor < 1) {
                factor = 10;
            }
        }

        if (deviceNullCount >= factor) {
            return deviceNullCount;
        } else {
            return 0L;
        }
    }


    public static long getDeviceNotTouchScreenCount() {
        int factor = 0;

        // Same threshold rule, using y_factor.
        if (ArbiterUtils.y_factor == null || ArbiterUtils.y_factor.length < 1) {
            factor = 10;
        } else {
            factor = Integer.valueOf(ArbiterUtils.y_factor[0]);
            if (factor < 1) {
                factor = 10;
            }
        }

        if (deviceNotTouchScreenCount >= factor) {
            return deviceNotTouchScreenCount;
        } else {
            return 0L;
        }
    }

}
