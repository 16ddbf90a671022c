/*
 * FrameLayout that takes over from its children any touch whose first pointer reports an unknown
 * tool type, samples touch events when it is registered in ViewRecord, and withholds itself from
 * accessibility services. createAccessibilityNodeInfo returns null and performAccessibilityAction
 * reports success without acting. Below API 28 reflection releases the incoming node to a pool,
 * fills a freshly obtained node with -1 ids, fixed strings and zero bounds before super sees it,
 * and zeroes the type and action of outgoing events. Each reflective step swallows its own
 * exception, so a missing field only skips that step.
 */
package com.meituan.banma.shield;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;

import com.meituan.banma.shadow.session.SessionRecord;
import com.meituan.banma.shadow.session.ViewRecord;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 拦截工具类型未知的触摸并屏蔽无障碍信息的 FrameLayout
 */
public class ShieldFrameLayout extends FrameLayout {
    public ShieldFrameLayout(Context context) {
        super(context);
    }

    public ShieldFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShieldFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21, as the annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ShieldFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev != null
                && ev.getPointerCount() > 0
                && ev.getToolType(0) == MotionEvent.TOOL_TYPE_UNKNOWN) {
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Sampling runs before the event reaches interception or any child, so it sees every event
        // this layout dispatches; sampling errors are dropped so dispatch always proceeds.
        try {
            if (ViewRecord.isNeedRecord(this)) {
                SessionRecord.recordScreen(this, ev);
            }
        } catch (Throwable t) {
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public AccessibilityNodeInfo createAccessibilityNodeInfo() {
        // A null node gives accessibility services no description of this layout.
        return null;
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        // Every requested accessibility action is reported as done while none is performed.
        return true;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        // From API 28 nothing happens and super is not called, so the node keeps its caller's
        // values.
        if (Build.VERSION.SDK_INT < 28) {
            if (info != null) {

                try {
                    Field field;
                    Class clazz = info.getClass();
                    field = clazz.getDeclaredField("sPool");
                    field.setAccessible(true);

                    Object poolObj = field.get(info);
                    if (poolObj != null) {
                        // getMethod resolves only a public release(Object); setAccessible also
                        // allows the call when the declaring pool class itself is not public. Any
                        // failure is caught and the node is simply not released.
                        Method release = poolObj.getClass().getMethod("release", Object.class);
                        release.setAccessible(true);
                        release.invoke(poolObj, info);
                    }
                } catch (Exception e) {
                    // Nothing to do
                }
            }

            // obtain may reuse a pooled node, so the fields below are overwritten rather than
            // assumed empty.
            AccessibilityNodeInfo newInfo = AccessibilityNodeInfo.obtain();
            if (newInfo != null) {
                resetNodeIntField(newInfo, "mSourceNodeId");
                resetNodeIntField(newInfo, "mParentNodeId");
                resetNodeIntField(newInfo, "mLabelForId");
                resetNodeIntField(newInfo, "mLabeledById");
                resetNodeIntField(newInfo, "mWindowId");
                resetNodeIntField(newInfo, "mConnectionId");

                // Fixed strings replace the view id name, text, package and class name.
                resetNodeStringField(newInfo, "mViewIdResourceName", "STOP");
                resetNodeStringField(newInfo, "mText", "");
                resetNodeStringField(newInfo, "mPackageName", "OR");
                resetNodeStringField(newInfo, "mClassName", "GG");

                try {
                    String name = "mBoundsInScreen";
                    Field field;
                    Class clazz = newInfo.getClass();
                    field = clazz.getDeclaredField(name);
                    field.setAccessible(true);
                    Rect rect = (Rect) field.get(newInfo);
                    // The bounds Rect is changed in place to an empty rectangle at the origin.
                    rect.set(0, 0, 0, 0);
                } catch (Exception e) {
                    // Nothing to do
                }
            }

            try {
                // super fills the new node, not the one passed in, and any failure is ignored.
                super.onInitializeAccessibilityNodeInfo(newInfo);
            } catch (Throwable t) {
            }
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        // Both fields are cleared before super runs, and only below API 28.
        resetEventIntField(event, "mEventType");
        resetEventIntField(event, "mAction");

        try {
            super.onInitializeAccessibilityEvent(event);
        } catch (Throwable t) {
        }
    }

    /**
     * getDeclaredField checks only the runtime class, not its superclasses, so a name declared
     * elsewhere throws and is skipped. Field.set widens the boxed -1, so it can be stored in int
     * or long fields.
     */
    private void resetNodeIntField(AccessibilityNodeInfo info, String name) {
        if (Build.VERSION.SDK_INT < 28 && info != null && !TextUtils.isEmpty(name)) {
            try {
                Field field;
                Class clazz = info.getClass();
                field = clazz.getDeclaredField(name);
                field.setAccessible(true);
                field.set(info, -1);
            } catch (Exception e) {
                // Nothing to do
            }
        }
    }

    /**
     * Places content into the named reference field; a missing field or one that will not take a
     * String leaves the node unchanged.
     */
    private void resetNodeStringField(AccessibilityNodeInfo info, String name, String content) {
        if (Build.VERSION.SDK_INT < 28 && info != null && !TextUtils.isEmpty(name)) {
            try {
                Field field;
                Class clazz = info.getClass();
                field = clazz.getDeclaredField(name);
                field.setAccessible(true);
                field.set(info, content);
            } catch (Exception e) {
                // Nothing to do
            }
        }
    }

    /**
     * Sets the named field to 0, with the same conditions and failure handling as
     * resetNodeIntField.
     */
    private void resetEventIntField(AccessibilityEvent event, String name) {
        if (Build.VERSION.SDK_INT < 28 && event != null && !TextUtils.isEmpty(name)) {
            try {
                Field field;
                Class clazz = event.getClass();
                field = clazz.getDeclaredField(name);
                field.setAccessible(true);
                field.set(event, 0);
            } catch (Exception e) {
                // Nothing to do
            }
        }
    }

}
