/*
 * Builds and styles a Snackbar attached to an activity's content view, a dialog's decor view, a
 * plain view or a popup's content view, then shows or dismisses it. Each constructor goes through
 * showOn, which creates the snackbar and gives its background rounded corners. The chained setters
 * then reach into the snackbar's layout, its R.id.snackbar_text text view and R.id.snackbar_action
 * button, to change text, padding, margins, orientation and inserted icons. Every public method
 * checks the one shared snackbar field first, so a builder made with no view or an empty message
 * quietly does nothing.
 */
package com.sankuai.meituan.android.ui.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Snackbar的扩展
 */
public class SnackbarBuilder {

    /**
     * Stays null when the target view or message was missing at construction; each method checks
     * it and then does nothing, or returns 0, false or null.
     */
    private Snackbar snackbar;

    /**
     * -2, -1 and 0 are the values SnackbarManager.scheduleTimeout reads as no timeout, 2000 ms and
     * 3500 ms.
     */
    public static final int LENGTH_INDEFINITE = -2;

    public static final int LENGTH_SHORT = -1;

    public static final int LENGTH_LONG = 0;

    /**
     * PADDING_TOP to PADDING_LEFT select which single side setTextPadding replaces; other values
     * are ignored.
     */
    public static final int PADDING_TOP = 1;

    public static final int PADDING_LEFT = 2;

    public static final int PADDING_BOTTOM = 3;

    public static final int PADDING_RIGHT = 4;

    /**
     * Passed as is to LinearLayout.setOrientation, where 1 equals LinearLayout.VERTICAL;
     * addIconAbove and addIconBelow rely on it to stack the icon and text.
     */
    public static final int ORIENTATION_VERTICAL = 1;

    public static final int ORIENTATION_HORIZONTAL = 2;

    /**
     * Converted with dpToPx when applied, so on a display with density 2.0 the corners get a 12 px
     * radius.
     */
    private static final int CORNER_RADIUS_DP = 6;

    public SnackbarBuilder(@NonNull Activity activity, CharSequence message, int duration) {
        // Uses the activity's content frame as the parent view, so the snackbar sits inside the
        // window content.
        showOn(activity.findViewById(android.R.id.content), message, duration);
    }

    public SnackbarBuilder(@NonNull Dialog dialog, CharSequence message, int duration) {
        Window window = dialog.getWindow();
        // A dialog with no window, or a null message, leaves snackbar null and makes every later
        // call do nothing.
        if (window != null && window.getDecorView() != null && message != null) {
            showOn(window.getDecorView(), message, duration);
        }
    }

    public SnackbarBuilder(@NonNull View view, CharSequence message, int duration) {
        showOn(view, message, duration);
    }

    public SnackbarBuilder(@NonNull PopupWindow popupWindow, CharSequence message, int duration) {
        showOn(popupWindow.getContentView(), message, duration);
    }

    /**
     * applyDimension multiplies by the display density and the cast truncates, e.g. 6 dp at
     * density 1.5 gives 9 px.
     */
    public static int dpToPx(@NonNull Context context, float dp) {
        return (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                        context.getResources().getDisplayMetrics());
    }

    /**
     * Never returns null: a GradientDrawable is returned as the same instance and changed in
     * place, a ColorDrawable is copied by color, and anything else, including null, becomes a new
     * drawable with no color.
     */
    private GradientDrawable toGradientDrawable(Drawable drawable) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        if (drawable instanceof GradientDrawable) {
            gradientDrawable = (GradientDrawable) drawable;
        } else if (drawable instanceof ColorDrawable) {
            gradientDrawable.setColor(((ColorDrawable) drawable).getColor());
        }
        return gradientDrawable;
    }


    /**
     * @param activity attach的activity
     * @param message  的活动的显示信息
     * @param duration 显示活动的长度{@link #LENGTH_SHORT, #LENGTH_LONG, #LENGTH_INDEFINITE}
     * @return 构建活动的实例
     */
    public static SnackbarBuilder make(@NonNull Activity activity, CharSequence message, int duration) {
        return new SnackbarBuilder(activity, message, duration);
    }

    /**
     * @param dialog   {@link Dialog}
     * @param message  的活动的显示信息
     * @param duration 显示活动的长度{@link #LENGTH_SHORT, #LENGTH_LONG, #LENGTH_INDEFINITE}
     * @return 构建活动的实例
     */
    public static SnackbarBuilder make(@NonNull Dialog dialog, CharSequence message, int duration) {
        return new SnackbarBuilder(dialog, message, duration);
    }

    public static SnackbarBuilder make(View view, CharSequence message, int duration) {
        return new SnackbarBuilder(view, message, duration);
    }

    /**
     * @param popupWindow The popupWindow which user want to show on.
     * @param message     活动显示消息
     * @param duration    显示活动的长度{@link #LENGTH_SHORT, #LENGTH_LONG, #LENGTH_INDEFINITE}
     * @return Snackbar实例
     */
    public static SnackbarBuilder make(@NonNull PopupWindow popupWindow, CharSequence message, int duration) {
        return new SnackbarBuilder(popupWindow, message, duration);
    }

    /**
     * Sets text alignment to follow gravity so the centered gravity set next takes effect; it does
     * nothing below API 17.
     */
    @Deprecated
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public SnackbarBuilder centerText() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && snackbar != null) {
            TextView snackbarTextView = (TextView) snackbar
                    .getView().findViewById(R.id.snackbar_text);
            snackbarTextView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            snackbarTextView.setGravity(Gravity.CENTER);
        }
        return this;
    }



    private void showOn(View view, CharSequence message, int duration) {
        // A null or empty message creates no snackbar at all.
        if (view != null && !TextUtils.isEmpty(message)) {
            snackbar = Snackbar.make(view, message, duration, Gravity.CENTER);
            // Rounds the background at once, so each snackbar starts with 6 dp corners.
            setCornerRadius(dpToPx(view.getContext(), CORNER_RADIUS_DP));
        }
    }



    public SnackbarBuilder setBackgroundColor(int color) {
        if (snackbar != null) {
            // View.setBackgroundColor swaps a non-ColorDrawable background for a plain
            // ColorDrawable, dropping the rounded shape.
            snackbar.getView().setBackgroundColor(color);

            // Restores the corners by turning the new ColorDrawable into a GradientDrawable; this
            // also resets any custom radius to 6 dp, so call setCornerRadius after this method.
            setCornerRadius(dpToPx(snackbar.getView().getContext(), CORNER_RADIUS_DP));

        }
        return this;
    }

    public SnackbarBuilder setDuration(int duration) {
        if (snackbar != null) {
            // Passes the LENGTH_* value to the snackbar's setMode, unlike setAnimationDuration,
            // which uses its setDuration.
            snackbar.setMode(duration);
        }
        return this;
    }

    public SnackbarBuilder setAnimationDuration(int durationMs) {
        if (snackbar != null) {
            snackbar.setDuration(durationMs);
        }
        return this;
    }

    /**
     * @param singleLine 如果true, 表示文本只能在一行，否则不做限制
     */
    public SnackbarBuilder setSingleLine(boolean singleLine) {
        if (snackbar != null) {
            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text))
                    .setSingleLine(singleLine);
        }
        return this;
    }

    public SnackbarBuilder setTextSize(int sp) {
        if (snackbar != null) {
            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextSize(sp);
        }
        return this;
    }

    public SnackbarBuilder setTextColor(int color) {
        if (snackbar != null) {
            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text))
                    .setTextColor(color);
        }
        return this;
    }

    /**
     * Changes only the side chosen by orientation and copies the other three from the current
     * padding, e.g. PADDING_TOP with 10 keeps left, right and bottom and sets top to 10.
     */
    private void setTextPadding(int padding, int orientation) {
        if (snackbar != null) {
            View textView = snackbar.getView().findViewById(R.id.snackbar_text);
            switch (orientation) {
                case PADDING_TOP:
                    textView.setPadding(textView.getPaddingLeft(), padding, textView.getPaddingRight(), textView.getPaddingBottom());
                    break;
                case PADDING_LEFT:
                    textView.setPadding(padding, textView.getPaddingTop(), textView.getPaddingRight(), textView.getPaddingBottom());
                    break;
                case PADDING_BOTTOM:
                    textView.setPadding(textView.getPaddingLeft(), textView.getPaddingTop(), textView.getPaddingRight(), padding);
                    break;
                case PADDING_RIGHT:
                    textView.setPadding(textView.getPaddingLeft(), textView.getPaddingTop(), padding, textView.getPaddingBottom());
                    break;
                default:
                    break;
            }
        }
    }

    private SnackbarBuilder addViewAt(View view, int index) {
        if (snackbar != null) {
            // The cast assumes the snackbar's view is a SnackbarLayout; index 0 puts the view
            // before the text, and getViewCount() appends it as the last child.
            Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
            snackbarLayout.addView(view, index);
        }
        return this;
    }

    public SnackbarBuilder setOrientation(int orientation) {
        if (snackbar != null) {
            View view = snackbar.getView();
            // Layout changes happen only when the root is a SnackbarLayout, which is cast to
            // LinearLayout here.
            if (view instanceof Snackbar.SnackbarLayout) {
                LinearLayout snackbarLayout = (LinearLayout) view;
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) snackbarLayout.findViewById(R.id.snackbar_text).getLayoutParams();
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                snackbarLayout.findViewById(R.id.snackbar_text).setLayoutParams(layoutParams);
                snackbarLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                // Also centers the whole snackbar through setGravity, besides centering the text
                // and its children horizontally.
                setGravity(Gravity.CENTER);
                snackbarLayout.setOrientation(orientation);
            }
        }
        return this;
    }

    public SnackbarBuilder addIconAbove(View icon) {
        if (snackbar != null) {
            // Switches to vertical before inserting so the icon lands above the text rather than
            // beside it.
            setOrientation(ORIENTATION_VERTICAL);
            LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            iconLayoutParams.topMargin = icon.getContext().getResources().getDimensionPixelOffset(R.dimen.snackbar_design_icon_padding_vertical);
            iconLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            //Set the specific padding of the snackbar text
            setTextPadding(icon.getContext().getResources().getDimensionPixelOffset(R.dimen.snackbar_design_message_icon_padding), PADDING_TOP);
            setTextPadding(icon.getContext().getResources().getDimensionPixelOffset(R.dimen.snackbar_design_icon_padding_vertical), PADDING_BOTTOM);
            icon.setLayoutParams(iconLayoutParams);
            // A minimum width keeps the stacked icon layout from shrinking to a short message.
            snackbar.getView().setMinimumWidth(icon.getContext().getResources().getDimensionPixelOffset(R.dimen.snackbar_design_icon_minwidth));
            // Index 0 makes the icon the first child, above the text in the vertical layout.
            addViewAt(icon, 0);
        }
        return this;
    }

    public SnackbarBuilder addIconBelow(View icon) {
        if (snackbar != null) {
            setOrientation(ORIENTATION_VERTICAL);
            LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            iconLayoutParams.bottomMargin = icon.getContext().getResources().getDimensionPixelOffset(R.dimen.snackbar_design_icon_padding_vertical);
            iconLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            //Set the specific padding of the snackbar text
            setTextPadding(icon.getContext().getResources().getDimensionPixelOffset(R.dimen.snackbar_design_message_icon_padding), PADDING_BOTTOM);
            setTextPadding(icon.getContext().getResources().getDimensionPixelOffset(R.dimen.snackbar_design_icon_padding_vertical), PADDING_TOP);
            icon.setLayoutParams(iconLayoutParams);
            snackbar.getView().setMinimumWidth(icon.getContext().getResources().getDimensionPixelOffset(R.dimen.snackbar_design_icon_minwidth));
            // Appending at the current child count places the icon after every existing child,
            // below the text.
            addViewAt(icon, getViewCount());
        }
        return this;
    }

    public SnackbarBuilder setCornerRadius(float radius) {
        if (snackbar != null) {
            GradientDrawable gradientDrawable = toGradientDrawable(snackbar.getView().getBackground());
            if (gradientDrawable != null) {
                // Negative radii are clamped, so -3 becomes 0, giving square corners.
                gradientDrawable.setCornerRadius(radius <= 0 ? 0 : radius);
                // View.setBackground exists only from API 16, so older devices use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    snackbar.getView().setBackground(gradientDrawable);
                } else {
                    snackbar.getView().setBackgroundDrawable(gradientDrawable);
                }
            }
        }
        return this;
    }

    public SnackbarBuilder setActionTextColor(int color) {
        if (snackbar != null) {
            ((Button) snackbar.getView().findViewById(R.id.snackbar_action))
                    .setTextColor(color);
        }
        return this;
    }

    public SnackbarBuilder setMargins(int left, int top, int right, int bottom) {
        if (snackbar != null) {
            ViewGroup.LayoutParams layoutParams = snackbar.getView().getLayoutParams();
            ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(left, top, right, bottom);
            snackbar.getView().setLayoutParams(layoutParams);
        }
        return this;
    }

    public SnackbarBuilder setMarginAll(int margin) {
        // Sets the same margin on every side, e.g. 8 gives (8, 8, 8, 8).
        return snackbar != null ? setMargins(margin, margin, margin, margin) : this;
    }

    /**
     * Works without a snackbar check because setTextPadding and addViewAt check it, but the icon
     * still receives its layout params.
     */
    public SnackbarBuilder addIconLeft(View icon) {
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Left padding on the text is the gap between the icon and the message.
        setTextPadding(icon.getContext().getResources().getDimensionPixelOffset(R.dimen.snackbar_design_icon_message_margin), PADDING_LEFT);
        textLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        icon.setLayoutParams(textLayoutParams);
        // Index 0 puts the icon before the text in the horizontal row, vertically centered.
        addViewAt(icon, 0);
        return this;
    }

    public SnackbarBuilder addIconRight(View icon) {
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setTextPadding(icon.getContext().getResources().getDimensionPixelOffset(R.dimen.snackbar_design_icon_message_margin), PADDING_RIGHT);
        textLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        icon.setLayoutParams(textLayoutParams);
        // Appended as the last child, after the text and any other existing children.
        addViewAt(icon, getViewCount());
        return this;
    }

    public SnackbarBuilder setGravity(int gravity) {
        if (snackbar != null) {
            snackbar.setGravity(gravity);
        }
        return this;
    }

    public SnackbarBuilder setText(String message) {
        if (snackbar != null) {
            TextView snackbarMessage = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            snackbarMessage.setText(message);
        }
        return this;
    }

    /**
     * @param maxWidth the max width of the text
     */
    public SnackbarBuilder setMaxWidth(int maxWidth) {
        if (snackbar != null) {
            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setMaxWidth(maxWidth);
        }
        return this;
    }

    public int getViewCount() {
        // Counts the direct children of the snackbar's root, which grows as icons are added; 0
        // when there is no snackbar.
        return snackbar != null ? ((ViewGroup) snackbar.getView()).getChildCount() : 0;
    }

    public boolean isShown() {
        // Reports whether the snackbar is currently shown through its isCurrent check; false when
        // none was created.
        return snackbar != null ? snackbar.isCurrent() : false;
    }

    public SnackbarBuilder show() {
        if (snackbar != null) {
            snackbar.show();
        }
        return this;
    }

    public void dismiss() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    public View getView() {
        return snackbar != null ? snackbar.getView() : null;
    }

    public int getDuration() {
        // Returns 0 when no snackbar exists, the same number as LENGTH_LONG.
        return snackbar != null ? snackbar.getDuration() : 0;
    }

}
