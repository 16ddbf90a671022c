/*
 * Installs one accessibility delegate across a view tree and logs the events sent by the views it
 * covers. The constructor keeps the root view only weakly and registers a global layout listener
 * on its tree observer. Each layout pass then walks the tree again and sets this object as the
 * delegate of the root and of every non-GONE descendant, so views added after construction are
 * covered from the next pass on. For each covered view, sendAccessibilityEvent keeps the default
 * handling and then logs the host view with a label for the event type.
 */
package com.meituan.android.yoda.model.accessibility;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;

import com.meituan.android.yoda.util.MFLog;

import java.lang.ref.WeakReference;

/**
 * On every layout pass installs itself on all visible views of the tree and logs the accessibility events they send.
 */
@Deprecated
public class KMAccessibilityDelegate extends View.AccessibilityDelegate {

    private static final String logTag = KMAccessibilityDelegate.class.getSimpleName();

    /**
     * Becomes true after the first layout pass whose walk finishes without an exception, and is
     * never reset.
     */
    boolean delegateApplied = false;

    /**
     * Held weakly so the listener does not keep the root view alive; it stays null when the
     * constructor got no usable view.
     */
    WeakReference<View> viewRef = null;

    ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;

    public KMAccessibilityDelegate(View view) {
        // With a null view or a null observer the constructor returns early: viewRef and
        // layoutListener stay null, no listener is registered, and no view ever gets this
        // delegate.
        if (view != null && view.getViewTreeObserver() != null) {
            viewRef = new WeakReference<>(view);
        } else {
            return;
        }
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                View view = null;
                if (viewRef == null) {
                    view = null;
                } else {
                    view = viewRef.get();
                }
                // The walk is skipped once the root has been collected or its observer is no
                // longer alive.
                if (view != null && view.getViewTreeObserver() != null && view.getViewTreeObserver().isAlive()) {
                    // An exception from the walk is printed and swallowed, so delegateApplied
                    // keeps its value and the next layout pass tries the walk again.
                    try {
                        applyDelegate(view);
                        if (!delegateApplied) {
                            delegateApplied = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Recursive depth-first walk in which a GONE child is skipped together with its whole subtree,
     * while INVISIBLE children are still covered; walking the same tree again simply sets the same
     * delegate again.
     */
    private void applyDelegate(View view) {
        if (view != null) {

            view.setAccessibilityDelegate(this);
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                final int childCount = vg.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    final View childView = vg.getChildAt(i);
                    if (childView.getVisibility() != View.GONE) {
                        applyDelegate(childView);
                    }
                }
            }
        }
    }

    @Override
    public void sendAccessibilityEvent(View host, int eventType) {
        super.sendAccessibilityEvent(host, eventType);

        // The label defaults to the decimal event type, so any type other than the four matched
        // below is logged by its number.
        String name = String.valueOf(eventType);
        if (AccessibilityEvent.TYPE_VIEW_CLICKED == eventType) {
            name = "点击";
        } else if (AccessibilityEvent.TYPE_VIEW_FOCUSED == eventType) {
            name = "获得焦点";
        } else if (AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED == eventType) {
            name = "内容改变";
        } else if (AccessibilityEvent.TYPE_VIEW_SCROLLED == eventType) {
            name = "滚动";
        }
        // Every event is logged at error level, whatever its type.
        MFLog.logError(logTag, "sendAccessibilityEvent,view:" + host + ",eventType:" + name);
    }
}
