package com.meituan.banma.shield;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TableLayout;

import com.meituan.banma.shadow.session.SessionRecord;
import com.meituan.banma.shadow.session.ViewRecord;

import java.lang.reflect.Field;

// 屏蔽无障碍3
public class ShieldTableLayout extends TableLayout {

    public ShieldTableLayout(Context context) {
        super(context);
    }

    public ShieldTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 屏蔽无障碍1
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event!=null && event.getPointerCount()>0 && event.getToolType(0) == MotionEvent.TOOL_TYPE_UNKNOWN) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    // shadow录屏
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            if (ViewRecord.isNeedRecord(this)) {
                SessionRecord.recordScreen(this,event);
            }
        } catch (Throwable t) {
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public AccessibilityNodeInfo createAccessibilityNodeInfo() {
        return null;
    }

    // 屏蔽无障碍2
    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        return true;
    }

    // 无障碍固定Node
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        if(Build.VERSION.SDK_INT >= 28){
            return;
        }
        if(info != null){
            try {
                Field pField = info.getClass().getDeclaredField("sPool");
                pField.setAccessible(true);
                Object sPool = pField.get(info);
                if(sPool != null){
                    sPool.getClass().getMethod("release", Object.class).invoke(sPool, info);
                }
            } catch (Exception e) {
            }
        }
        AccessibilityNodeInfo obtainNode = AccessibilityNodeInfo.obtain();
        if (Build.VERSION.SDK_INT < 28 && obtainNode != null) {
            // mSourceNodeId  无
            clearNodeField(obtainNode, "mSourceNodeId");

            // mParentNodeId  无
            clearNodeField(obtainNode, "mParentNodeId");

            clearNodeField(obtainNode, "mLabelForId");
            clearNodeField(obtainNode, "mLabeledById");

            // mWindowId  无
            clearNodeField(obtainNode, "mWindowId");

            // mConnectionId  无
            clearNodeField(obtainNode, "mConnectionId");

            // mViewIdResourceName
            setNodeTextField(obtainNode, "mViewIdResourceName", "STOP");
            //mText
            setNodeTextField(obtainNode, "mText", "");
            // mPackageName
            setNodeTextField(obtainNode, "mPackageName", "OR");

            // mClassName
            setNodeTextField(obtainNode, "mClassName", "GG");

            // mBoundsInScreen
            try{
                Field field = obtainNode.getClass().getDeclaredField("mBoundsInScreen");
                field.setAccessible(true);
                Rect o = (Rect) field.get(obtainNode);
                o.set(0,0,0,0);
            }catch (Exception e){
            }
        }

        try {
            super.onInitializeAccessibilityNodeInfo(obtainNode);
        } catch (Throwable t) {
        }
    }

    // AccessibilityEvent
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        clearEventField(event, "mEventType");
        clearEventField(event, "mAction");

        try {
            super.onInitializeAccessibilityEvent(event);
        } catch (Throwable t) {
        }
    }

    private void clearNodeField(AccessibilityNodeInfo node, String fieldName) {

        if (Build.VERSION.SDK_INT < 28 && node != null && !TextUtils.isEmpty(fieldName)) {
            try {

                Field field = node.getClass().getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(node, -1);
            } catch (Exception ignored) {

            }
        }
    }

    private void setNodeTextField(AccessibilityNodeInfo node, String fieldName, String value) {
        if (Build.VERSION.SDK_INT < 28 && node != null && !TextUtils.isEmpty(fieldName)) {
            try {
                Field field = node.getClass().getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(node, value);
            } catch (Exception e) {

            }
        }
    }

    private void clearEventField(AccessibilityEvent event, String fieldName) {

        if (Build.VERSION.SDK_INT < 28 && event != null && !TextUtils.isEmpty(fieldName)) {
            try {

                Field field = event.getClass().getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(event, 0);
            } catch (Exception e) {

            }
        }
    }
}
