/*
 * Chooses and applies the navigation icon and the background of a support Toolbar for an Activity.
 * It prefers the UI configuration from UIConfigEntrance when that configuration is customized, and
 * otherwise uses the theme. create binds the activity and toolbar, and the apply methods return
 * the helper so calls can be chained.
 */
package com.meituan.android.yoda.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.widget.drawable.ArrowDrawable;

public class ToolbarHelper {

    private Activity activity;
    private Toolbar toolbar;

    private ToolbarHelper(Activity activity, Toolbar toolbar) {
        this.activity = activity;
        this.toolbar = toolbar;
    }

    public static ToolbarHelper create(Activity activity, Toolbar toolbar) {
        return new ToolbarHelper(activity, toolbar);
    }

    public ToolbarHelper applyNavigationIcon() {
        toolbar.setNavigationIcon(resolveNavigationIcon());
        return this;
    }

    /**
     * Tries three sources in order: a customized UI config wins outright, then the theme's Toolbar
     * navigationIcon, then an arrow coloured by the theme's yodaToolbarNavigationIconColor, or by
     * the config's status arrow color when that attribute is absent.
     */
    public Drawable resolveNavigationIcon() {
        Drawable drawable;
        if (UIConfigEntrance.getUiConfig().isCustomized()) {
            drawable = new ArrowDrawable().setColor(UIConfigEntrance.getUiConfig().getStatusArrowColor()).setArrowLength(20.0F);
            return drawable;
        }
        SafeTypedArray toolbarAttrs = SafeTypedArray.obtain(activity, R.styleable.Toolbar);
        drawable = toolbarAttrs.getDrawable(R.styleable.Toolbar_navigationIcon);
        toolbarAttrs.recycle();
        if (drawable == null) {
            SafeTypedArray themeAttrs = SafeTypedArray.obtain(activity, R.styleable.YodaBase);
            // -1 marks the attribute as unset, so a stored value of -1 also takes the config
            // fallback.
            int color = themeAttrs.getInt(R.styleable.YodaBase_yodaToolbarNavigationIconColor, -1);
            themeAttrs.recycle();
            if (-1 != color) {
                drawable = new ArrowDrawable().setColor(color).setArrowLength(20.0F);
            } else {
                drawable = new ArrowDrawable().setColor(UIConfigEntrance.getUiConfig().getStatusArrowColor()).setArrowLength(20.0F);
            }
        }
        return drawable;
    }

    public ToolbarHelper applyBackground() {
        // Without a customized config the toolbar keeps whatever background it already has.
        if (UIConfigEntrance.getUiConfig().isCustomized()) {
            toolbar.setBackground(UIConfigEntrance.getUiConfig().getStatusBackgroundDrawable());
        }
        return this;
    }
}
