/*
 * A TextView that swallows touches whose first pointer reports an unknown tool type and passes
 * every dispatched touch to the session recorder when this view is selected for recording. Below
 * Android 9 (API 28) it also writes reset ids, fixed strings and zero bounds into its
 * accessibility data. Touch input goes through dispatchTouchEvent, which records, and then through
 * onTouchEvent, which filters. createAccessibilityNodeInfo hands out no node, and action requests
 * are answered as done without running. The private helpers share one pattern: find a declared
 * field by name, open it, write a fixed value and ignore any failure.
 */
package com.meituan.banma.shield;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.meituan.banma.shadow.ShadowLog;
import com.meituan.banma.shadow.session.SessionRecord;
import com.meituan.banma.shadow.session.ViewRecord;

import java.lang.reflect.Field;

/**
 * 屏蔽项目装箱传递过来的点击时间，避免伪造点击和拖动
 */
public class ShieldTextView extends TextView {
    @TargetApi(21)
    public ShieldTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ShieldTextView(Context context) {
        super(context);
    }

    public ShieldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShieldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes the event before super sees it, so no click, long press or
        // selection follows. Events built without a tool type, such as those from the simple
        // MotionEvent.obtain overloads, end here, while finger, stylus and mouse input pass on.
        if (event != null && event.getPointerCount() > 0 && event.getToolType(0) == MotionEvent.TOOL_TYPE_UNKNOWN) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // Recording comes before dispatch, so dropped events are recorded too. A recorder
            // throwable is logged and dispatch still runs.
            if (ViewRecord.isNeedRecord(this)) {
                SessionRecord.recordScreen(this, ev);
            }
        } catch (Throwable t) {
            ShadowLog.e("shadow", Log.getStackTraceString(t));
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        // From API 28 up nothing runs here, not even super, so info stays as it was passed in.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            //清楚sAcessibilityNodeInfoPool池中超出的数据
            if (info != null) {
                try {
                    // Hands the incoming node to the pool read from the "sPool" field. A missing
                    // field, null value or failed call skips this silently.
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
                // Each id becomes -1; a field that is missing on this OS build keeps its value.
                resetNodeIntField(emptyNodeInfo, "mSourceNodeId");
                resetNodeIntField(emptyNodeInfo, "mParentNodeId");
                resetNodeIntField(emptyNodeInfo, "mLabelForId");
                resetNodeIntField(emptyNodeInfo, "mLabeledById");
                resetNodeIntField(emptyNodeInfo, "mWindowId");
                resetNodeIntField(emptyNodeInfo, "mConnectionId");

                // The view id, package name and class name become fixed strings and the text
                // becomes empty, replacing whatever identity the pooled node held.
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
                // Any throwable from super is swallowed, so node setup never propagates an error
                // to the caller.
                super.onInitializeAccessibilityNodeInfo(emptyNodeInfo);
            } catch (Throwable ignore) {
            }
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        // Both fields are zeroed before super fills the event; from API 28 the helper does
        // nothing.
        resetEventIntField(event, "mEventType");
        resetEventIntField(event, "mAction");
        try {
            super.onInitializeAccessibilityEvent(event);
        } catch (Throwable ignore) {
        }
    }

    private void resetNodeIntField(AccessibilityNodeInfo info, String fieldName) {
        // All three helpers need an API level below 28, a non-null target and a non-empty name.
        // getDeclaredField searches only the runtime class, so a field declared in a superclass is
        // not found and the write is skipped.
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
        // Returning null gives accessibility services no node for this view, on every API level.
        return null;
    }

    // 屏蔽 AccessibilityView 输入事件模拟
    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        // Returning true without calling super reports every action, clicks and text entry
        // included, as handled while none is performed.
        return true;
    }
}
