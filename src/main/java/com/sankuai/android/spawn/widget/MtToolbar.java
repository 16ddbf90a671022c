/*
 * Extends the support Toolbar to apply custom padding to its navigation button and title, reaching
 * both private child views by reflection. Padding attributes are read from the style in the
 * constructor. onMeasure applies them once, after the children have widths, and setNavigationIcon,
 * setTitle and addView clear the paddingApplied flag so the next measure applies them again. With
 * navUseTitle set, the nav button is hidden, its icon is drawn as the title's left compound
 * drawable, and the title takes the navigation click listener so it acts as the button.
 */
package com.sankuai.android.spawn.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sankuai.android.spawn.ResourceIds;

import java.lang.reflect.Field;

public class MtToolbar extends Toolbar {
    /**
     * Kept so applyTitleStyle can give the title the same click listener as the navigation button.
     */
    private View.OnClickListener navClickListener;
    /**
     * -1 when the attribute is absent; onMeasure applies padding only when both values are 0 or
     * more.
     */
    private int navPaddingLeft;
    private int navPaddingRight;
    private boolean useTitle;
    /**
     * Set after one padding pass in onMeasure and cleared by invalidatePadding, so padding is not
     * reapplied on every measure.
     */
    private boolean paddingApplied;
    /**
     * Makes the title styling run at most once per instance.
     */
    private boolean titleStyled;
    // Private Toolbar fields, read by reflection
    static Field navButtonField;
    /**
     * Looked up on first use and shared by all instances; if the lookup fails the field stays
     * null, each later call retries, and the getter returns null.
     */
    static Field titleField;
    static Field tempMarginsField;

    public MtToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readStyle(context, attrs, defStyle);
    }

    public MtToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStyle(context, attrs, 0);
    }

    public MtToolbar(Context context) {
        super(context);
        readStyle(context, null, 0);
    }

    private void readStyle(Context context, AttributeSet attrs, int defStyle) {
        // attrs is null for the one-argument constructor; values then come from defStyle or the
        // defaults -1, -1 and false.
        TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds.styleable.MtToolbar, defStyle, 0);
        navPaddingLeft = array.getDimensionPixelSize(ResourceIds.styleable.MtToolbar_navPaddingLeft, -1);
        navPaddingRight = array.getDimensionPixelSize(ResourceIds.styleable.MtToolbar_navPaddingRight, -1);
        useTitle = array.getBoolean(ResourceIds.styleable.MtToolbar_navUseTitle, false);
        // TypedArray must be recycled after reading.
        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Skipped when padding is already applied or either padding attribute is unset.
        if (!paddingApplied && navPaddingLeft >= 0 && navPaddingRight >= 0) {
            TextView title = getTitleView();
            ImageButton navButton = getNavButton();
            // A null or zero-width view is treated as absent.
            boolean titleMeasured = title != null && title.getMeasuredWidth() > 0;
            boolean navMeasured = navButton != null && navButton.getMeasuredWidth() > 0;
            if (titleMeasured && navMeasured) {
                // E.g. left 16 and right 8 without useTitle give the nav button left padding 16
                // and the title right padding 8; every other side is set to 0.
                if (useTitle) {
                    navButton.setVisibility(GONE);
                    title.setPadding(navPaddingLeft, 0, navPaddingRight, 0);
                    // Moves the nav icon onto the title, so the title alone shows the icon and
                    // text.
                    title.setCompoundDrawablesWithIntrinsicBounds(navButton.getDrawable(), null, null, null);
                } else {
                    navButton.setPadding(navPaddingLeft, 0, 0, 0);
                    title.setPadding(0, 0, navPaddingRight, 0);
                }
            } else if (titleMeasured) {
                title.setPadding(navPaddingLeft, 0, navPaddingRight, 0);
            } else if (navMeasured) {
                navButton.setPadding(navPaddingLeft, 0, navPaddingRight, 0);
            }
            // Marked done even when neither view has a width, so nothing is retried until a setter
            // or addView clears the flag.
            paddingApplied = true;
            // Measures again so the new padding counts toward the toolbar's size.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setNavigationIcon(Drawable icon) {
        super.setNavigationIcon(icon);
        // A new icon can create or resize the nav button, so padding is reapplied on the next
        // measure.
        invalidatePadding();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        invalidatePadding();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Runs for every child added; applyTitleStyle does nothing until the title view exists,
        // then styles it once.
        if (useTitle) {
            applyTitleStyle();
        }
        invalidatePadding();
    }

    @Override
    public void setNavigationOnClickListener(View.OnClickListener listener) {
        super.setNavigationOnClickListener(listener);
        this.navClickListener = listener;
    }

    private void invalidatePadding() {
        paddingApplied = false;
    }

    private ImageButton getNavButton() {
        if (navButtonField == null) {
            try {
                // Name of the support Toolbar's private field; if it is missing, the trace is
                // printed, null is returned, and onMeasure treats the button as absent.
                navButtonField = Toolbar.class.getDeclaredField("mNavButtonView");
                navButtonField.setAccessible(true);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        if (navButtonField != null) {
            try {
                return (ImageButton) navButtonField.get(this);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private TextView getTitleView() {
        if (titleField == null) {
            try {
                titleField = Toolbar.class.getDeclaredField("mTitleTextView");
                titleField.setAccessible(true);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        if (titleField != null) {
            try {
                return (TextView) titleField.get(this);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void applyTitleStyle() {
        if (titleStyled) {
            return;
        }
        TextView title = getTitleView();
        if (title != null) {
            ViewGroup.LayoutParams layoutParams = title.getLayoutParams();
            // Fills the toolbar's height so CENTER_VERTICAL centres the text across the whole bar.
            layoutParams.height = LayoutParams.MATCH_PARENT;
            title.setLayoutParams(layoutParams);
            title.setGravity(Gravity.CENTER_VERTICAL);
            // Takes navClickListener as it is at this moment; a listener set later through
            // setNavigationOnClickListener does not reach the title.
            title.setOnClickListener(navClickListener);
            titleStyled = true;
        }
    }

    private void clearTempMargins() {
        if (tempMarginsField == null) {
            try {
                tempMarginsField = Toolbar.class.getDeclaredField("mTempMargins");
                tempMarginsField.setAccessible(true);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        if (tempMarginsField != null) {
            try {
                int[] tempMargins = (int[]) tempMarginsField.get(this);
                tempMargins[0] = 0;
                tempMargins[1] = 0;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
