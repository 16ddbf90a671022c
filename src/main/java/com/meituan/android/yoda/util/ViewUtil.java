/*
 * Static view and window helpers: measuring and shrinking text, status bar colouring and cursor
 * tinting that branch on platform version or use reflection, view id assignment, the activity
 * liveness check used across the library, cached screen, content and status bar sizes, and
 * keyboard control. The size caches are static fields filled on the first call and kept for the
 * rest of the process, so later calls return the first values whatever context is passed. Many
 * methods catch Throwable and silently do nothing on failure.
 */
package com.meituan.android.yoda.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.UiThread;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.reflect.Field;

public class ViewUtil {

    /**
     * Cached by getStatusBarHeight only when positive, so a result of 0 is looked up again on the
     * next call.
     */
    private static int statusBarHeight = 0;
    /**
     * Width and height in pixels from the first context passed. The same array instance goes to
     * every caller, so writing into it changes the cached values.
     */
    private static int[] screenSize = null;
    private static int[] contentSize = null;

    public static int measureTextHeight(TextPaint textPaint, String text) {
        return measureTextHeight(textPaint, text, new Rect());
    }

    public static int measureTextHeight(TextPaint textPaint, String text, Rect bounds) {
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    public static float getFontHeight(Paint paint) {
        // ascent is negative, so this is minus ascent less descent, e.g. ascent -28, descent 7
        // gives 21: half of it below the middle places the baseline of vertically centred text.
        return -(paint.descent() + paint.ascent());
    }

    /**
     * From Lollipop on, the window draws its own status bar background in the given color, with
     * layout flags that let content extend under it. On KitKat the status bar is made translucent
     * and a coloured View of status bar height is added at the top of the decor view, one more on
     * each call. Earlier versions are left unchanged.
     */
    @UiThread
    public static void setStatusBarColor(Window window, int color) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                ViewGroup decorView = (ViewGroup) window.getDecorView();
                View statusBarView = new View(window.getContext());
                int statusBarHeight = readStatusBarHeight(window.getContext());
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        statusBarHeight);
                layoutParams.gravity = Gravity.TOP;
                statusBarView.setLayoutParams(layoutParams);
                statusBarView.setBackgroundColor(color);
                decorView.addView(statusBarView);
            }
        } catch (Throwable e) {
            // ignored
        }
    }

    /**
     * Reads the TextView's private cursor drawable resource id and its editor object by
     * reflection, then tints a drawable loaded from that id with SRC_IN. It stores that one
     * drawable in both slots of the editor's mCursorDrawable array. If any field is missing,
     * control ends in the catch and the cursor is left as it was.
     */
    @UiThread
    public static void setCursorColor(EditText editText, int color) {
        try {
            Field f;
            f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            int mCursorDrawableRes = f.getInt(editText);
            f = TextView.class.getDeclaredField("mEditor");
            f.setAccessible(true);
            Object editorObj = f.get(editText);
            f = editorObj.getClass().getDeclaredField("mCursorDrawable");
            f.setAccessible(true);
            Drawable[] drawables = new Drawable[2];
            Drawable drawable;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawable = editText.getContext().getDrawable(mCursorDrawableRes);
            } else {
                drawable = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
            }
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            for (int i = 0; i < drawables.length; i++) {
                drawables[i] = drawable;
            }
            f.set(editorObj, drawables);
        } catch (Throwable e) {
            // ignored
        }
    }

    @SuppressWarnings("ResourceType")
    public static void ensureViewId(View view) {
        // Assigns a generated id only when the view has none and View.generateViewId exists, which
        // is JELLY_BEAN_MR1 and later.
        if (null == view || View.NO_ID != view.getId() || Build.VERSION_CODES.JELLY_BEAN_MR1 > Build.VERSION.SDK_INT) {
            return;
        }
        view.setId(View.generateViewId());
    }

    /**
     * isDestroyed is called only where it exists, JELLY_BEAN_MR1 and later; below that only
     * finishing counts as dead.
     */
    public static boolean isActivityDead(Activity activity) {
        return activity == null
                || activity.isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
    }

    /**
     * From Lollipop up to but not including M it tints the indeterminate drawable in place.
     * Otherwise it swaps in the BitmapUtil.tint result and keeps the old drawable when that result
     * is null.
     */
    public static void setProgressTint(ProgressBar progressBar, int color) {
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT
                && Build.VERSION_CODES.M > Build.VERSION.SDK_INT) {
            progressBar.getIndeterminateDrawable().setTint(color);
        } else {
            Drawable drawable = BitmapUtil.tint(progressBar.getIndeterminateDrawable(), color, PorterDuff.Mode.SRC_IN);
            if (null != drawable) {
                progressBar.setIndeterminateDrawable(drawable);
            }
        }
    }

    /**
     * Deferred with post so that the parent has been laid out and has a width when shrinkTextToFit
     * runs; the text is captured now.
     */
    public static void fitTextToWidth(final TextView v) {
        if (null == v || null == v.getParent() || null == v.getPaint() || TextUtils.isEmpty(v.getText())) {
            return;
        }
        final ViewGroup parent = (ViewGroup) v.getParent();
        final String text = v.getText().toString();
        v.post(new Runnable() {

            @Override
            public void run() {
                shrinkTextToFit(parent, v, text);
            }
        });
    }

    /**
     * Lowers the text size one pixel at a time until the string fits the parent's width minus its
     * padding. The loop relies on setTextSize updating the same paint it measures with. For
     * example, 40 px text measuring 330 px against 300 px available tries 39, 38 and so on until
     * the measure is at most 300. A parent with no positive width stops at once.
     */
    static void shrinkTextToFit(ViewGroup parent, TextView v, String str) {
        int availableWidth = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        if (availableWidth <= 0) {
            return;
        }
        TextPaint paint = v.getPaint();
        // pixels
        float fontSize = v.getTextSize();
        while (paint.measureText(str) > availableWidth) {
            fontSize--;
            v.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }
    }

    /**
     * Returns the view's id, generating one first where possible. A view still without an id falls
     * back to its hashCode, and a null view gives -1.
     */
    public static int getViewId(View view) {
        int id = -1;
        if (null != view) {
            // generate one if it's not defined in xml
            if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT
                    && View.NO_ID == view.getId()) {
                view.setId(View.generateViewId());
            }
            if (View.NO_ID != view.getId()) {
                id = view.getId();
            } else {
                id = view.hashCode();
            }
        }
        return id;
    }

    public static int[] getScreenSize(Context context) {
        if (null != ViewUtil.screenSize) {
            return ViewUtil.screenSize;
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        ViewUtil.screenSize = new int[]{dm.widthPixels, dm.heightPixels};
        return ViewUtil.screenSize;
    }

    /**
     * Screen height minus status bar height, cached like screenSize; for example, a 1920 px screen
     * with a 63 px status bar gives 1857.
     */
    public static int[] getContentSize(Context context) {
        if (null != ViewUtil.contentSize) {
            return ViewUtil.contentSize;
        }

        int[] size = getScreenSize(context);
        ViewUtil.contentSize = new int[]{size[0], size[1] - getStatusBarHeight(context)};
        return ViewUtil.contentSize;
    }

    public static int getStatusBarHeight(Context context) {
        if (statusBarHeight > 0) {
            return statusBarHeight;
        }

        Resources res = context.getResources();
        int statusBarId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarId > 0) {
            statusBarHeight = res.getDimensionPixelSize(statusBarId);
        }
        return statusBarHeight;
    }

    /**
     * The same lookup as getStatusBarHeight but uncached, so it is repeated on every KitKat status
     * bar call.
     */
    private static int readStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Hides the keyboard only when the input method manager reports itself active; failures are
     * ignored.
     */
    public static void hideKeyboard(View v) {
        try {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
        } catch (Throwable e) {
            // ignored
        }
    }

    public static void showKeyboard(View v) {
        try {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(v, 0);
        } catch (Throwable e) {
            //ignored
        }
    }

    /**
     * Returns 24 whatever the window's format is.
     */
    public static int getDefaultBitDepth(Activity activity) {
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        if (layoutParams.format == -1) {
        }
        return 24;
    }
}
