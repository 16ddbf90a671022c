/*
 * Wraps a window's existing Window.Callback in a forwarding callback, so touch events reaching the
 * window can be reported to TouchEventDispatcher without changing how the app handles them.
 * install replaces the window's callback with a KMWindowCallback that keeps the previous one as
 * its delegate. Every method passes straight through to that delegate. dispatchTouchEvent also
 * reports each event, together with whether it was consumed, after the delegate has run.
 */
package com.meituan.android.yoda.model.behavior.tool;

import android.os.Build;
import android.support.annotation.Nullable;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.meituan.android.yoda.interfaces.EmptyInterface;

public class WindowCallbackHookTool {
    private static final String TAG = WindowCallbackHookTool.class.getSimpleName();

    public static void install(Window window) {
        Window.Callback callback = window.getCallback();
        // EmptyInterface marks the wrapper, so installing twice on one window does not wrap the
        // wrapper, and each touch is reported once.
        if( !(callback instanceof EmptyInterface)){
            // The decor view is captured now and serves as the root for every later ConsumerFinder
            // lookup. A null previous callback is accepted, and the wrapper then answers with
            // defaults.
            window.setCallback(new KMWindowCallback(window.getDecorView(), callback));
        }
    }

    /**
     * Every method handles a null delegate the same way: boolean calls return false, void calls do
     * nothing, and calls that return a view or action mode return null.
     */
    private static class KMWindowCallback implements Window.Callback, EmptyInterface {
        private View decorView;
        private Window.Callback delegate;

        KMWindowCallback(View decorView, Window.Callback callback) {
            this.decorView = decorView;
            this.delegate = callback;
        }

        @Override
        public boolean dispatchGenericMotionEvent(MotionEvent event) {
            // Generic motion, key, shortcut and accessibility events are forwarded without being
            // recorded.
            return delegate != null && delegate.dispatchGenericMotionEvent(event);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            return delegate != null && delegate.dispatchKeyEvent(event);
        }

        @Override
        public boolean dispatchKeyShortcutEvent(KeyEvent event) {
            return delegate != null && delegate.dispatchKeyShortcutEvent(event);
        }

        @Override
        public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
            return delegate != null && delegate.dispatchPopulateAccessibilityEvent(event);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            boolean consumed = false;
            if (delegate != null) {
                // The delegate runs first, so its consumed result is known and any touch target
                // the hierarchy records during dispatch already exists when ConsumerFinder reads
                // it.
                consumed = delegate.dispatchTouchEvent(event);
            }
            TouchEventDispatcher.dispatch(decorView,event,consumed);
            // The delegate's answer is returned unchanged, so recording never alters whether the
            // window consumes an event.
            return consumed;
        }

        @Override
        public boolean dispatchTrackballEvent(MotionEvent event) {
            // Trackball events are forwarded only and do not reach TouchEventDispatcher.
            return delegate != null && delegate.dispatchTrackballEvent(event);
        }

        @Override
        public void onActionModeFinished(ActionMode mode) {
            if (delegate != null) {
                delegate.onActionModeFinished(mode);
            }
        }

        @Override
        public void onActionModeStarted(ActionMode mode) {
            if (delegate != null) {
                delegate.onActionModeStarted(mode);
            }
        }

        @Override
        public void onAttachedToWindow() {
            // Attach, detach, content, panel, menu and focus callbacks below only forward, keeping
            // the original callback's behaviour as it was.
            if (delegate != null) {
                delegate.onAttachedToWindow();
            }
        }

        @Override
        public void onContentChanged() {
            if (delegate != null) {
                delegate.onContentChanged();
            }
        }

        @Override
        public boolean onCreatePanelMenu(int featureId, Menu menu) {
            return delegate != null && delegate.onCreatePanelMenu(featureId, menu);
        }

        @Override
        @Nullable
        public View onCreatePanelView(int featureId) {
            return delegate != null ? delegate.onCreatePanelView(featureId) : null;
        }

        @Override
        public void onDetachedFromWindow() {
            if (delegate != null) {
                delegate.onDetachedFromWindow();
            }
        }

        @Override
        public boolean onMenuItemSelected(int featureId, MenuItem item) {
            return delegate != null && delegate.onMenuItemSelected(featureId, item);
        }

        @Override
        public boolean onMenuOpened(int featureId, Menu menu) {
            return delegate != null && delegate.onMenuOpened(featureId, menu);
        }

        @Override
        public void onPanelClosed(int featureId, Menu menu) {
            if (delegate != null) {
                delegate.onPanelClosed(featureId, menu);
            }
        }

        @Override
        public boolean onPreparePanel(int featureId, View view, Menu menu) {
            return delegate != null && delegate.onPreparePanel(featureId, view, menu);
        }

        @Override
        public boolean onSearchRequested() {
            return delegate != null && delegate.onSearchRequested();
        }

        @Override
        public boolean onSearchRequested(SearchEvent searchEvent) {
            // SearchEvent and this overload exist only from API 23 (M), so on older releases false
            // is returned without calling the delegate.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && delegate != null &&
                    delegate.onSearchRequested(searchEvent);
        }

        @Override
        public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
            if (delegate != null) {
                delegate.onWindowAttributesChanged(attrs);
            }
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            if (delegate != null) {
                delegate.onWindowFocusChanged(hasFocus);
            }
        }

        @Override
        @Nullable
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
            return delegate != null ? delegate.onWindowStartingActionMode(callback) : null;
        }

        @Nullable
        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
            // The typed action-mode variant is likewise forwarded only on API 23 or later; earlier
            // releases and a missing delegate get null.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || delegate == null ? null : delegate.onWindowStartingActionMode(callback, type);
        }
    }
}
