package com.sankuai.meituan.android.ui.widget;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Snackbars provide lightweight feedback about an operation by showing a brief message.
 * When the context is an {@link Application}, or in popup mode with notification permission,
 * the message is shown as a toast instead.
 * <p/>
 * Snackbars can contain an action which is set via
 * {@link #setAction(CharSequence, android.view.View.OnClickListener)}.
 * <p/>
 * To be notified when a snackbar has been shown or dismissed, you can provide a {@link Callback}
 * via {@link #setCallback(Callback)}.
 */
final class Snackbar {

    /**
     * Values for setMode. show() checks only 1, which is popup mode.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShowType {}

    /**
     * Show the Snackbar for a short period of time.
     *
     * @see #setDuration
     */
    public static final int LENGTH_SHORT = -1;
    /**
     * All view work goes through this main-looper handler. showView and handleTimeout always run
     * on the main thread, whatever thread the manager calls back on.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case MSG_SHOW:
                	((Snackbar) message.obj).showView();
                    return true;
                case MSG_DISMISS:
                	((Snackbar) message.obj).handleTimeout();
                    return true;
            }
            return false;
        }
    });

    /**
     * Show the Snackbar for an indefinite period of time. This is generally
     * used with {@link #setAction} and {@link #dismiss}.
     *
     * @see #setDuration
     */
    public static final int LENGTH_INDEFINITE = -2;

    /**
     * Show the Snackbar for a long period of time.
     *
     * @see #setDuration
     */
    public static final int LENGTH_LONG = 0;

    private static final int MSG_SHOW = 0;
    private static final int MSG_DISMISS = 1;

    /**
     * With the default 2, show() uses a toast only when the context is an Application.
     */
    private int mode = 2;
    private ViewGroup parent;
    private Context context;
    private int duration;
    private SnackbarManager.Callback managerCallback;
	private SnackbarLayout view;
    private Callback callback;
    private int gravity;

    /**
     * The view is inflated against the parent to get layout params, but it is not attached.
     * showView adds it later.
     */
    private Snackbar(ViewGroup parent) {
        this.parent = parent;
        this.context = parent.getContext();
        view = (SnackbarLayout) LayoutInflater.from(context).inflate(R.layout.snackbar_design_layout, this.parent, false);
        // The manager callbacks only post messages. The work itself happens in showView and
        // handleTimeout on the handler.
        managerCallback = new SnackbarManager.Callback() {
            @Override
            public void onShown() {
                Message message = handler.obtainMessage(MSG_SHOW, Snackbar.this);
                handler.sendMessage(message);
            }

            @Override
            public void onDismissed() {
                Message message = handler.obtainMessage(MSG_DISMISS, Snackbar.this);
                handler.sendMessage(message);
            }
        };
    }

    private static ViewGroup findSuitableParent(View view) {
        // The root's content view is preferred.
        ViewGroup fallback = (ViewGroup) view.getRootView().findViewById(android.R.id.content);
        if (fallback == null) {
            // 如果找不到，遍历选取最上层的ViewGroup
            // 有可能在onCreate等时候contentView还未attach
            ViewGroup temp = getParentGroup(view);
            // Walks up from the view and returns the first ancestor that has no ViewGroup parent,
            // which is the topmost group.
            while (temp != null) {
                ViewGroup next = getParentGroup(temp);
                if(next == null){
                    return temp;
                }
                temp = next;
            }
            // This is reached only when the view has no ViewGroup parent. The view itself is used
            // if it is a group; otherwise the result is null.
            if (fallback == null && view instanceof ViewGroup) {
                fallback = (ViewGroup)view;
            }
        }
        return fallback;
    }

    public static Snackbar make(View view, int resId, int duration) {
        return make(view, view.getResources().getText(resId), duration);
    }

    /**
     * Make a Snackbar to display a message
     * <p/>
     * <p>Snackbar uses the window decor's content view as the parent of its view. If that is not
     * found, it walks up the view tree from {@code view} and takes the topmost view group.
     *
     * @param view     The view to find a parent from.
     * @param text     The text to show.  Can be formatted text.
     * @param duration How long to display the message.  Either {@link #LENGTH_SHORT},
     *                 {@link #LENGTH_LONG}, or {@link #LENGTH_INDEFINITE}
     * @return the Snackbar, or null if no suitable parent was found
     */

    public static Snackbar make(View view, CharSequence text,
                                int duration) {
        // With no parent, the result is null and callers must check it, as the gravity overload
        // does.
        final ViewGroup parent = findSuitableParent(view);
        Snackbar snackbar = null;
        if (parent == null) {
            Log.w("Snackbar", "No suitable parent found from the given view. Please provide a valid view.");
        } else {
            snackbar = new Snackbar(parent);
            snackbar.setText(text);
            snackbar.setDuration(duration);
        }

        return snackbar;
    }

    public static Snackbar make(View view, CharSequence text,
                         int duration, int gravity) {

        Snackbar snackbar = make(view, text, duration);
        if(snackbar == null){
            return null;
        }
        snackbar.setGravity(gravity);
        return snackbar;
    }

    /**
     * Calls checkOpNoThrow for OP_POST_NOTIFICATION by reflection. Before KitKat, or on any
     * reflection failure, it returns false, which sends show() down the snackbar path.
     */
    public static boolean areNotificationsEnabled(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(OP_CHECK_METHOD, int.class, int.class, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION_FIELD);
            // The field is static, so the argument passed to get is ignored.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            return ((Integer) checkOpNoThrowMethod
                    .invoke(mAppOps, value, uid, pkg)) == AppOpsManager.MODE_ALLOWED;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static final String OP_POST_NOTIFICATION_FIELD = "OP_POST_NOTIFICATION";
    private static final String OP_CHECK_METHOD = "checkOpNoThrow";

    private static ViewGroup getParentGroup(View view) {
        ViewParent viewParent = view.getParent();
        return (viewParent == null || !(viewParent instanceof ViewGroup)) ? null : (ViewGroup) viewParent;
    }

    /**
     * Set the action to be displayed in this {@link Snackbar}.
     *
     * @param resId    Resource id of the text to display for the action
     * @param listener callback to be invoked when the action is clicked
     */
    public Snackbar setAction(int resId, View.OnClickListener listener) {
        return setAction(context.getText(resId), listener);
    }

    /**
     * Set the text color of the action specified in
     * {@link #setAction(CharSequence, android.view.View.OnClickListener)}.
     */
    public Snackbar setActionTextColor(ColorStateList colors) {
        view.getActionView().setTextColor(colors);
        return this;
    }

    /**
     * Set a callback to be called when this Snackbar is shown or dismissed. Note that if you have
     * multiple calls to this method, only the last one will have effect.
     */
    public Snackbar setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Update the text in this {@link Snackbar}.
     *
     * @param text The new text for this {@link Snackbar}.
     */
    public Snackbar setText(CharSequence text) {
        final TextView textView = view.getMessageView();
        textView.setText(text);
        return this;
    }

    /**
     * Update the text in this {@link Snackbar}.
     *
     * @param resId Resource id of the new text.
     */
    public Snackbar setText(int resId) {
        return setText(context.getText(resId));
    }
    
    /**
     * Set the text color of the action specified in
     * {@link #setAction(CharSequence, android.view.View.OnClickListener)}.
     *
     * @param color the int of colors state.
     */
    public Snackbar setActionTextColor(int color) {
        view.getActionView().setTextColor(color);
        return this;
    }

    public View getView() {
        return view;
    }


    /**
     * Set the action to be displayed in this {@link Snackbar}.
     *
     * @param text     Text to display for the action
     * @param listener callback to be invoked when the action is clicked
     */
    public Snackbar setAction(CharSequence text, final android.view.View.OnClickListener listener) {
        final TextView tv = view.getActionView();

        // Empty text or a null listener hides the action and clears any listener set earlier.
        if (TextUtils.isEmpty(text) || listener == null) {
            tv.setVisibility(View.GONE);
            tv.setOnClickListener(null);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);
            tv.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The user's listener runs first, then the bar is dismissed through the
                    // manager.
                    listener.onClick(view);
                    // Now dismiss the Snackbar
                    cancelTimeout();
                }
            });
        }
        return this;
    }
    
    /**
    * Set the gravity
    */
    public void setGravity(int gravity) {
        this.gravity = gravity;
        // Only a FrameLayout parent receives the layout gravity. The value is still stored for the
        // toast path.
        if (parent == null || !(parent instanceof FrameLayout)) {
            return;
        }
        // The new params keep only the current width and height. Any other settings in the old
        // params, such as margins, are dropped.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getView().getLayoutParams().width,
                getView().getLayoutParams().height);
        params.gravity = gravity;
        getView().setLayoutParams(params);
    }

    private void showToast() {
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setGravity(gravity, 0, 0);
        // A toast has only two lengths. Indefinite and long map to LENGTH_LONG; short and any
        // other value map to LENGTH_SHORT.
        if (duration == LENGTH_INDEFINITE || duration == LENGTH_LONG) {
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    private boolean persistent = false;
    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }
    public boolean isPersistent() {
        return persistent;
    }

    /**
     * Set the duration to show the {@link Snackbar} for.
     *
     * @param duration How long to display the message.  Either {@link #LENGTH_SHORT} or {@link #LENGTH_LONG}
     */
    public Snackbar setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public int getDuration() {
        return this.duration;
    }
    
    /**
     * Show the Snackbar
     */
    public void show() {
        // The toast path never goes through SnackbarManager, so the callback set with setCallback
        // is not invoked.
        if (context instanceof Application) {
            showToast();
        } else if(mode == 1
                && areNotificationsEnabled(context)){ // 在浮窗模式且拥有系统通知权限的情况下
            showToast();
        } else {
            // From here, timing and queueing belong to the manager. The view is attached only when
            // the manager calls back onShown.
            SnackbarManager.getInstance().show(duration, managerCallback);
        }
    }

    public void dismiss() {
        this.cancelTimeout();
    }
    
    /**
     * Set whether to support a global notification
     * <p/>
     * If set to popup mode (1) and notifications are enabled, the bar is shown with a toast.
     * 
     * @param mode Attribute to indicate whether to support global notification or not.
     */
    public void setMode(@ShowType int mode){
        this.mode = mode;
    }
    
    public int getMode() {
        return this.mode;
    }
    
    void animateIn() {
    }

    private void animateOut() {
        onDismissed();
    }

    /**
     * Both dismiss and an action click end here. Removal happens later, when the manager calls
     * back onDismissed.
     */
    void cancelTimeout() {
        SnackbarManager.getInstance().dismiss(managerCallback);
    }

    /**
     * Set the {@linkplain Snackbar} view.
     *
     * @param resId the layout resource id.
     */
    public void setView(int resId) {
        // Replaces the view. Text, action and gravity set earlier stay on the old view, so call
        // this before those setters and before show.
        view = (SnackbarLayout) LayoutInflater.from(context).inflate(resId, parent, false);
    }
    /**
     * Returns whether this Snackbar is currently shown.
     */
    public boolean isCurrent() {
        return SnackbarManager.getInstance().isShowing(managerCallback);
    }

    public boolean isQueued() {
        return SnackbarManager.getInstance().isShowingOrNext(managerCallback);
    }

    private void handleTimeout() {
        // A persistent bar that is still visible is removed through animateOut.
        if(persistent && view.getVisibility() == View.VISIBLE){
            animateOut();
        } else {
            onDismissed();
        }
    }

    private void showView() {
        // The guard prevents adding the view twice if it is shown again while still attached.
        if (view.getParent() == null) {
            parent.addView(view);
        }

        view.setOnAttachStateChangeListener(new SnackbarLayout.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // No-op
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Removal from the window while the bar is current or queued counts as a
                // dismissal. It is posted so it runs after the detach callback has returned.
                if (isQueued()) {
                    // Detached while still showing or queued: dismiss it
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onDismissed();
                        }
                    });
                }
            }
        });

        if (ViewCompat.isLaidOut(view)) {
            if(isPersistent()){
                animateIn();
            } else {
                onShown();
            }
        } else {
            // Otherwise, wait for the next layout pass
            view.setOnLayoutChangeListener(new SnackbarLayout.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom) {
                    // The listener is cleared first, so showing happens once and not on every
                    // later layout.
                    Snackbar.this.view.setOnLayoutChangeListener(null);
                    if(isPersistent()){
                        animateIn();
                    } else {
                        onShown();
                    }
                }
            });
        }

    }

    /**
     * The manager is told only after the view is attached and laid out.
     */
    private void onShown() {
        SnackbarManager.getInstance().restoreTimeout(managerCallback);

        if(callback != null)
        {
            callback.onShown(this);
        }
    }

    /**
     * The manager is released first so the next bar can proceed. The callback then sees the view
     * while it is still attached, and the view is removed last.
     */
    private void onDismissed() {
        SnackbarManager.getInstance().cancel(managerCallback);
        if(callback != null)
        {
            callback.onDismissed(this);
        }
        ViewParent parent = view.getParent();
        if(parent instanceof ViewGroup){
            ((ViewGroup) parent).removeView(view);
        }
    }

    /**
     * Callback class for {@link Snackbar} instances.
     *
     * @see Snackbar#setCallback(Callback)
     */
    public static abstract class Callback {
        /**
         * Called when the given {@link Snackbar} has been shown.
         *
         * @param snackbar The {@link Snackbar} instance that is shown.
         */
        public void onShown(Snackbar snackbar) {
        }

        /**
         * Called when the given {@link Snackbar} has been dismissed, either through a timeout,
         * user interation or someone calling {@link Snackbar#dismiss()}.
         *
         * @param snackbar The {@link Snackbar} instance that is dismissed.
         */
        public void onDismissed(Snackbar snackbar) {

        }

    }
    
    /**
     * The {@linkplain Snackbar} layout to show it.
     */
    public static class SnackbarLayout extends LinearLayout {

        private TextView messageView;
        private Button actionView;

        private SnackbarLayout.OnLayoutChangeListener layoutListener;
        private SnackbarLayout.OnAttachStateChangeListener attachListener;

        /**
         * -1 disables the limit. The vertical branch in onMeasure needs maxInlineActionWidth to be
         * positive.
         */
        private int maxWidth = -1;
        private int maxInlineActionWidth = -1;
        
        private int initialPaddingLeft = 0;
        private int initialPaddingRight = 0;
        private int initialPaddingTop = 0;

        public SnackbarLayout(Context context) {
            this(context, null);
        }

        public SnackbarLayout(Context context, AttributeSet attrs) {
            super(context, attrs);

            // Captured before the include is inflated, so fitSystemWindows can restore the left,
            // top and right padding below API 20.
            initialPaddingLeft = this.getPaddingLeft();
            initialPaddingRight = this.getPaddingRight();
            initialPaddingTop = this.getPaddingTop();
            
            setClickable(true);

            LayoutInflater.from(context).inflate(R.layout.snackbar_design_layout_include, this);
            ViewCompat.setAccessibilityLiveRegion(this, ViewCompat.ACCESSIBILITY_LIVE_REGION_POLITE);
            ViewCompat.setImportantForAccessibility(this, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES);
            ViewCompat.setFitsSystemWindows(this, true);
            ViewCompat.setOnApplyWindowInsetsListener(this, new android.support.v4.view.OnApplyWindowInsetsListener() {
    			@Override
    			public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
    				v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), insets.getSystemWindowInsetBottom());
    				return insets;
    			}
    		});
        }

        /**
         * Applies the orientation and the message's top and bottom padding; true when either changed.
         */
        private boolean needsRelayout(int orientation, int paddingTop, int paddingBottom) {
            boolean changed = (orientation != getOrientation());
            setOrientation(orientation);
            if (messageView.getPaddingTop() != paddingTop ||
                    messageView.getPaddingBottom() != paddingBottom) {
                messageView.setPadding(messageView.getPaddingLeft(), paddingTop, messageView.getPaddingRight(), paddingBottom);
                changed = true;
            }
            return changed;
        }

        void animateChildrenIn(int delay, int duration) {
            ViewCompat.setAlpha(messageView, 0.0F);
            ViewCompat.animate(messageView).alpha(1.0F).setDuration(duration).setStartDelay(delay).start();
            if (actionView.getVisibility() == View.VISIBLE) {
                ViewCompat.setAlpha(actionView, 0.0F);
                ViewCompat.animate(actionView).alpha(1.0F).setDuration(duration).setStartDelay(delay).start();
            }
        }

        void animateChildrenOut(int delay, int duration) {
            ViewCompat.setAlpha(messageView, 1.0F);
            ViewCompat.animate(messageView).alpha(0.0F).setDuration(duration).setStartDelay(delay).start();
            if (actionView.getVisibility() == View.VISIBLE) {
                ViewCompat.setAlpha(actionView, 1.0F);
                ViewCompat.animate(actionView).alpha(0.0F).setDuration(duration).setStartDelay(delay).start();
            }
        }

        @Override
        protected void onFinishInflate() {
            super.onFinishInflate();
            this.messageView = (TextView) findViewById(R.id.snackbar_text);
            this.actionView = (Button) findViewById(R.id.snackbar_action);
        }

        void setOnLayoutChangeListener(SnackbarLayout.OnLayoutChangeListener listener) {
            this.layoutListener = listener;
        }

        void setOnAttachStateChangeListener(SnackbarLayout.OnAttachStateChangeListener listener) {
            this.attachListener = listener;
        }

        @SuppressLint("Range")
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            final int multiLineVPadding = getResources().getDimensionPixelSize(R.dimen.snackbar_design_padding_vertical_2lines);
            final int singleLineVPadding = getResources().getDimensionPixelSize(R.dimen.snackbar_design_padding_vertical);
            boolean isMultiLine = false;
            try {
                // getLayout() can be null before the first layout. The exception is swallowed and
                // the text is treated as single-line.
                isMultiLine = messageView.getLayout().getLineCount() > 1;
            } catch (Exception e) {

            }

            final boolean remeasure;
            // A multi-line message with an action too wide to sit inline is stacked vertically.
            // The bottom padding is the multi-line padding minus the single-line padding: with
            // 24px and 14px, top is 24 and bottom is 10.
            if (isMultiLine && maxInlineActionWidth > 0
                    && actionView.getMeasuredWidth() > maxInlineActionWidth) {
                // If multi-line, and the action is too wide to fit inline, use multi-line padding
                remeasure = needsRelayout(LinearLayout.VERTICAL, multiLineVPadding,
                        multiLineVPadding - singleLineVPadding);
            } else {
                // Else, we'll use the full vertical padding
                final int messagePadding = isMultiLine ? multiLineVPadding : singleLineVPadding;
                remeasure = needsRelayout(LinearLayout.HORIZONTAL, messagePadding, messagePadding);
            }
            // The second measure runs only when orientation or message padding differ from the
            // target, so a stable layout is measured once.
            if (remeasure) {
                // If our current layout will need to be remeasured, re-run with
                // the measure spec we were given.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }

        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // The layout listener is notified after every layout pass. The one set in showView
            // removes itself on the first call.
            super.onLayout(changed, l, t, r, b);
            if (layoutListener != null) {
                layoutListener.onLayoutChange(this, l, t, r, b);
            }
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            if (attachListener != null) {
                attachListener.onViewAttachedToWindow(this);
            }
            // Insets are requested on each attach, so the inset listener runs again for the new
            // window.
            ViewCompat.requestApplyInsets(this);
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            if (attachListener != null) {
                attachListener.onViewDetachedFromWindow(this);
            }
        }

        @Override
        protected boolean fitSystemWindows(Rect insets) {
            final boolean ret = super.fitSystemWindows(insets);
            // Before API 20, restore the initial left, top and right padding
            if (Build.VERSION.SDK_INT < 20) {
                // Only the bottom padding set from the insets is kept.
                setPadding(initialPaddingLeft, initialPaddingTop, initialPaddingRight, this.getPaddingBottom());
            }

            return ret;
        }

        Button getActionView() {
            return actionView;
        }

        TextView getMessageView() {
            return messageView;
        }

        interface OnLayoutChangeListener {
            void onLayoutChange(View view, int left, int top, int right, int bottom);
        }

        interface OnAttachStateChangeListener {
            void onViewAttachedToWindow(View v);

            void onViewDetachedFromWindow(View v);
        }

    }
}
