/*
 * A support-library ViewPager that keeps touches with an unknown first-pointer tool type away from
 * its pages, records dispatched touches when the session recorder selects this view, and masks
 * accessibility data below API 28. dispatchTouchEvent records each event, and
 * onInterceptTouchEvent then filters before the pages see it. Only the one- and two-argument
 * constructors exist, so inflation from XML goes through the AttributeSet one. The accessibility
 * overrides use the same reflection helpers as the other shield classes.
 */
package com.meituan.banma.shield;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.meituan.banma.shadow.session.SessionRecord;
import com.meituan.banma.shadow.session.ViewRecord;

import java.lang.reflect.Field;

/**
 * 屏蔽项目装箱传递过来的点击时间，避免伪造点击和拖动
 */
public class ShieldViewPager extends ViewPager {
    public ShieldViewPager(Context context) {
        super(context);
    }

    public ShieldViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true intercepts the event, so child pages never get it; it goes to the pager's
        // own touch handling instead. Finger or stylus input on the first pointer falls through to
        // super.
        if (event != null && event.getPointerCount() > 0 && event.getToolType(0) == MotionEvent.TOOL_TYPE_UNKNOWN) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // Recording precedes interception and catches every throwable, so dispatch always
            // continues.
            if (ViewRecord.isNeedRecord(this)) {
                SessionRecord.recordScreen(this, ev);
            }
        } catch (Throwable t) {
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        // From API 28 the override returns without touching info or calling super.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            //清楚sAcessibilityNodeInfoPool池中超出的数据
            if (info != null) {
                try {
                    // Returns the incoming node to the pool read from "sPool"; reflection
                    // failures are ignored.
                    Field field = info.getClass().getDeclaredField("sPool");
                    field.setAccessible(true);
                    Object pool = field.get(info);
                    if (pool != null) {
                        pool.getClass().getMethod("release", Object.class).invoke(pool, info);
                    }
                } catch (Exception e) {
                }
            }

            // The pool hands back the node just released, so this is the caller's info: its ids
            // and identity fields are reset before super fills it.
            AccessibilityNodeInfo emptyNodeInfo = AccessibilityNodeInfo.obtain();
            //重置数据
            if (emptyNodeInfo != null) {
                // Each id is set to -1 through the helper; a missing field is skipped without
                // error.
                resetNodeIntField(emptyNodeInfo, "mSourceNodeId");
                resetNodeIntField(emptyNodeInfo, "mParentNodeId");
                resetNodeIntField(emptyNodeInfo, "mLabelForId");
                resetNodeIntField(emptyNodeInfo, "mLabeledById");
                resetNodeIntField(emptyNodeInfo, "mWindowId");
                resetNodeIntField(emptyNodeInfo, "mConnectionId");

                // The identity strings become fixed values and the text becomes empty.
                setNodeStringField(emptyNodeInfo, "mViewIdResourceName", "STOP");
                setNodeStringField(emptyNodeInfo, "mText", "");
                setNodeStringField(emptyNodeInfo, "mPackageName", "OR");
                setNodeStringField(emptyNodeInfo, "mClassName", "GG");
                try {
                    Field field = emptyNodeInfo.getClass().getDeclaredField("mBoundsInScreen");
                    field.setAccessible(true);
                    ((Rect) field.get(emptyNodeInfo)).set(0, 0, 0, 0);
                } catch (Exception ignore) {
                }
            }
            try {
                // Super fills whatever node obtain returned, and its throwables are discarded.
                super.onInitializeAccessibilityNodeInfo(emptyNodeInfo);
            } catch (Throwable ignore) {
            }
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        // The type and action are cleared to 0 before super runs.
        resetEventIntField(event, "mEventType");
        resetEventIntField(event, "mAction");
        try {
            super.onInitializeAccessibilityEvent(event);
        } catch (Throwable ignore) {
        }
    }

    private void resetNodeIntField(AccessibilityNodeInfo info, String fieldName) {
        // These no-op from API 28, or on a null target or an empty name. Lookups see only fields
        // declared on the runtime class.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && info != null && !TextUtils.isEmpty(fieldName)) {
            try {
                Field field = info.getClass().getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(info, -1);
            } catch (Exception ignore) {
            }
        }
    }

    private void setNodeStringField(AccessibilityNodeInfo info, String fieldName, String value) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && info != null && !TextUtils.isEmpty(fieldName)) {
            try {
                Field field = info.getClass().getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(info, value);
            } catch (Exception ignore) {
            }
        }
    }

    private void resetEventIntField(AccessibilityEvent event, String fieldName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && event != null && !TextUtils.isEmpty(fieldName)) {
            try {
                Field field = event.getClass().getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(event, 0);
            } catch (Exception ignore) {
            }
        }
    }

    // 屏蔽 AccessibilityView 索引树构建
    @SuppressLint("NewApi")
    @Override
    public AccessibilityNodeInfo createAccessibilityNodeInfo() {
        // Returning null leaves accessibility services without a node for this pager.
        return null;
    }

    // 屏蔽 AccessibilityView 输入事件模拟
    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        // Returning true without calling super reports every action done while skipping it.
        return true;
    }
}
