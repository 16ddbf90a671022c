/*
 * Finds the view that received the current touch by reading, through reflection, ViewGroup's
 * private mFirstTouchTarget and that target's child field. findDeepestView follows that chain
 * downward from the decor view, one level at a time. The two Field objects are looked up once and
 * cached in static fields. reset drops them, so the next search looks them up again.
 */
package com.meituan.android.yoda.model.behavior.tool;

import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

public class ConsumerFinder {

    private static Field firstTouchTargetField;
    private static Field childField;

    /**
     * 找到真正消费事件的view
     *
     * @param decorView 最外层的view
     * @return 真正消费View
     */
    public static View findDeepestView(View decorView) {
        // Stays null, and is returned as null, when decorView is not a ViewGroup.
        View viewContainer = null;

        if (decorView instanceof ViewGroup) {
            if (!initFields()) {
                return null;
            }
            viewContainer = getChildView((ViewGroup) decorView);
            // Descends until a level is not a ViewGroup or has no touch target, and returns the
            // last view found. For decor, then content frame, then button, the button is returned.
            // If the decor itself has no target, null is returned.
            while (true) {
                View tmpView;
                if (viewContainer instanceof ViewGroup) {
                    tmpView = getChildView((ViewGroup) viewContainer);
                } else {
                    tmpView = null;
                }
                if (tmpView == null) {
                    break;
                } else {
                    viewContainer = tmpView;
                }

            }
        }

        return viewContainer;
    }

    private static View getChildView(ViewGroup viewGroup) {
        try {
            // A null touch target means this group has no child recorded for the touch, which ends
            // the descent; only the first target of each group is followed.
            Object touchTarget = firstTouchTargetField.get(viewGroup);
            if (touchTarget != null) {
                Object child = childField.get(touchTarget);
                if (child instanceof View) {
                    return (View) child;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void reset() {
        firstTouchTargetField = null;
        childField = null;
    }

    private static boolean initFields() {
        if (firstTouchTargetField == null) {
            try {
                firstTouchTargetField = ViewGroup.class.getDeclaredField("mFirstTouchTarget");
                firstTouchTargetField.setAccessible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (childField == null) {
            try {
                if (firstTouchTargetField != null) {
                    // The child field is looked up on whatever type mFirstTouchTarget declares, so
                    // it depends on the first lookup having succeeded.
                    childField = firstTouchTargetField.getType().getDeclaredField("child");
                    childField.setAccessible(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // True only when both fields were found; otherwise findDeepestView gives up with null.
        return !(firstTouchTargetField == null || childField == null);

    }
}
