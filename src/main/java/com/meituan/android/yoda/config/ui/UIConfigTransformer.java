/*
 * Turns a business UI config into an ISDKUIConfig by reading attributes from the business theme
 * once, at construction, and overriding the default getters with them. A theme that sets
 * yoda_status_background_color is read as a business style through YodaUIBusinessConfig. Any other
 * theme is read as a Yoda base style through YodaBase and AppCompatTheme. Each getter returns the
 * value it read when one is set and falls back to the superclass otherwise. Drawables are stored
 * as resource-id-or-color entries, built on request, and held only weakly so they can be rebuilt
 * after collection.
 */
package com.meituan.android.yoda.config.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.util.SafeTypedArray;
import com.meituan.android.yoda.util.Utils;

import java.lang.ref.WeakReference;

final class UIConfigTransformer extends ISDKUIConfig.DefaultSDKUIConfig {
    private static final String TAG = UIConfigTransformer.class.getSimpleName();
    /**
     * Stays UNSET_VALUE until applyStyle records a different id. It drives getThemeId and
     * isCustomized.
     */
    private int styleId = UNSET_VALUE;
    private String title = null;
    private String subtitle = null;
    private String slideDialogTitle = null;
    /**
     * Starts true and is cleared only when a business style is detected. isEnabled returns it.
     */
    private boolean useDefaultStyle = true;

    /**
     * Each entry records where a drawable comes from, either a resource id or a color. It stays
     * null when the chosen style does not read that attribute.
     */
    private DrawableEntry statusBackgroundEntry = null;
    private DrawableEntry buttonDrawableEntry = null;
    private DrawableEntry containerBackgroundEntry = null;
    private DrawableEntry dialogBackgroundEntry = null;
    private DrawableEntry slideProgressEntry = null;
    private DrawableEntry slideKeyEntry;
    private DrawableEntry slideSuccessEntry;
    private DrawableEntry slideFailedEntry;

    /**
     * Cache for the drawable built from the matching entry. Because the reference is weak, a
     * collected drawable is simply rebuilt on the next call.
     */
    private WeakReference<Drawable> statusBackgroundRef;
    private WeakReference<Drawable> buttonDrawableRef;
    private WeakReference<Drawable> containerBackgroundRef;
    private WeakReference<Drawable> dialogBackgroundRef;
    private WeakReference<Drawable> slideProgressRef;
    private WeakReference<Drawable> slideKeyRef;
    private WeakReference<Drawable> slideSuccessRef;
    private WeakReference<Drawable> slideFailedRef;

    /**
     * Kept only so that getViewInfo can delegate on every call. release clears it.
     */
    private IBusinessUIConfig businessConfig;


    /**
     * A null business config leaves every field unset, so all getters return the superclass
     * defaults. The title and subtitle are copied once here, so later changes in the business
     * config are not seen.
     */
    public UIConfigTransformer(@NonNull Context context, IBusinessUIConfig businessConfig) {
        this.businessConfig = businessConfig;
        if (this.businessConfig != null) {
            this.title = this.businessConfig.getTitle();
            this.subtitle = this.businessConfig.getSubtitle();
            applyStyle(context, businessConfig.getThemeId());
        }
    }

    /**
     * The resource id wins. The color is used only when no id was read or the id lookup returned
     * null. Example: resId=-1 and color=0xFF336699 gives a ColorDrawable of that color. When both
     * are unset, the result is null.
     */
    private Drawable resolveDrawable(DrawableEntry entry) {
        if (entry != null) {

            Drawable drawable = null;
            if (entry.resId != UNSET_VALUE) {
                drawable = Utils.getDrawableSafe(entry.resId);
            }
            if (drawable == null && entry.color != UNSET_VALUE) {
                try {
                    drawable = new ColorDrawable(entry.color);
                } catch (Exception ignored) {
                    //ignored
                }
            }
            if (drawable != null) {
                return drawable;
            }
        }
        return null;
    }

    /**
     * A resource reference is looked up first, and the attribute is read as a color only when no
     * resource id was found. At most one of the two fields is set.
     */
    private DrawableEntry readDrawableEntry(SafeTypedArray safeTypedArray, int index) {
        final DrawableEntry entry = new DrawableEntry();
        entry.resId = safeTypedArray.getResourceId(index, UNSET_VALUE);
        if (entry.resId == UNSET_VALUE) {
            entry.color = safeTypedArray.getColor(index, UNSET_VALUE);
        }
        return entry;
    }

    /**
     * Calling it again with the same id does nothing. Because styleId starts as UNSET_VALUE, a
     * theme id of -1 is skipped entirely: nothing is loaded and useDefaultStyle stays true.
     */
    private void applyStyle(@NonNull Context context, int styleId) {
        if (styleId != this.styleId) {
            this.styleId = styleId;
            useDefaultStyle = isDefaultStyle(context, styleId);
            if (useDefaultStyle) {
                loadYodaBaseStyle(context, styleId);
            } else {
                loadBusinessStyle(context, styleId);
            }
        }
    }

    /**
     * The test is only whether the business-only status background color attribute is present. The
     * typed array is recycled before the method returns.
     */
    private boolean isDefaultStyle(Context context, int styleId) {
        if (styleId == UNSET_VALUE) return true;
        boolean isDefaultStyle = true;
        SafeTypedArray a = SafeTypedArray.obtain(context, null, R.styleable.YodaUIBusinessConfig, 0, styleId);
        int color = a.getColor(R.styleable.YodaUIBusinessConfig_yoda_status_background_color, UNSET_VALUE);
        a.recycle();
        if (color != UNSET_VALUE)
            isDefaultStyle = false;
        return isDefaultStyle;
    }

    /**
     * Reads the navigation arrow color, the cursor color, the slide dialog title and six drawable
     * entries. The status title color, frame color, button colors, status background and button
     * drawable are left unset, so those fall back to the defaults.
     */
    private void loadYodaBaseStyle(Context context, int styleId) {
        SafeTypedArray a = SafeTypedArray.obtain(context, null, R.styleable.YodaBase, 0, styleId);
        //status bar
        this.statusArrowColor = a.getColor(R.styleable.YodaBase_yodaToolbarNavigationIconColor, UNSET_VALUE);

        //effect
        this.cursorColor = a.getColor(R.styleable.YodaBase_yodaCursorColor, UNSET_VALUE);

        //texts
        this.slideDialogTitle = a.getString(R.styleable.YodaBase_yodaSlideDialogTitle);

        //drawable
        this.containerBackgroundEntry = readDrawableEntry(a, R.styleable.YodaBase_yodaContainerBackgroundDrawable);
        this.dialogBackgroundEntry = readDrawableEntry(a, R.styleable.YodaBase_yodaDialogBackgroundDrawable);
        this.slideProgressEntry = readDrawableEntry(a, R.styleable.YodaBase_yodaSlideProgressDrawable);
        this.slideKeyEntry = readDrawableEntry(a, R.styleable.YodaBase_yodaSlideKeyDrawable);
        this.slideSuccessEntry = readDrawableEntry(a, R.styleable.YodaBase_yodaSlideSuccessDrawable);
        this.slideFailedEntry = readDrawableEntry(a, R.styleable.YodaBase_yodaSlideFailedDrawable);
        // Recycled before the second array is obtained from the same style.
        a.recycle();

        SafeTypedArray b = SafeTypedArray.obtain(context, null, R.styleable.AppCompatTheme, 0, styleId);
        this.primaryColor = b.getColor(R.styleable.AppCompatTheme_colorPrimary, UNSET_VALUE);
        // Text takes the theme's colorPrimary as well. If that attribute is absent, both stay
        // unset and each falls back to its own default resource.
        this.textColor = primaryColor;
        b.recycle();
    }

    /**
     * Reads status bar, frame, text, cursor and button colors, and the status and button
     * background entries. Slide and container drawables and the slide title are not read, so those
     * getters return the superclass nulls.
     */
    private void loadBusinessStyle(Context context, int styleId) {
        SafeTypedArray a = SafeTypedArray.obtain(context, null, R.styleable.YodaUIBusinessConfig, 0, styleId);
        this.statusArrowColor = a.getColor(R.styleable.YodaUIBusinessConfig_yoda_status_backArrow_color, UNSET_VALUE);
        this.statusTitleColor = a.getColor(R.styleable.YodaUIBusinessConfig_yoda_status_title_color, UNSET_VALUE);
        // Read as an entry, so this attribute may hold either a drawable reference or a plain
        // color.
        this.statusBackgroundEntry = readDrawableEntry(a, R.styleable.YodaUIBusinessConfig_yoda_status_background_color);

        this.frameColor = a.getColor(R.styleable.YodaUIBusinessConfig_yoda_frame_color, UNSET_VALUE);
        this.textColor = a.getColor(R.styleable.YodaUIBusinessConfig_yoda_text_color, UNSET_VALUE);

        this.activeButtonColor = a.getColor(R.styleable.YodaUIBusinessConfig_yoda_background_active_color, UNSET_VALUE);
        this.normalButtonColor = a.getColor(R.styleable.YodaUIBusinessConfig_yoda_background_normal_color, UNSET_VALUE);
        this.cursorColor = a.getColor(R.styleable.YodaUIBusinessConfig_yoda_cursor_color, UNSET_VALUE);
        // Example: with no cursor color but a normal button color, the cursor takes the button
        // color. If both are absent, getCursorColor falls back to the primary color, which below
        // equals the text color.
        if (this.cursorColor == UNSET_VALUE) {
            this.cursorColor = this.normalButtonColor;
        }
        this.banButtonColor = a.getColor(R.styleable.YodaUIBusinessConfig_yoda_background_ban_color, UNSET_VALUE);
        this.buttonDrawableEntry = readDrawableEntry(a, R.styleable.YodaUIBusinessConfig_yoda_button_background_drawable);
        a.recycle();
        // This runs after recycling. When no text color was read, the primary color stays unset
        // and getPrimaryColor returns the resource default.
        this.primaryColor = this.textColor;//primaryColor沿用textColor
    }

    @Override
    public boolean isEnabled() {
        // False for a business style. True for a base style or when no style was applied.
        return useDefaultStyle;
    }

    @Override
    public int getThemeId() {
        // Unset when there is no business config or when its theme id was -1. Either case returns
        // the SDK base theme.
        return styleId != UNSET_VALUE ? styleId : super.getThemeId();
    }

    @Override
    public String getTitle() {
        return title == null ? super.getTitle() : title;
    }

    @Override
    public String getSubtitle() {
        return subtitle == null ? super.getSubtitle() : subtitle;
    }

    @Override
    public ViewInfo getViewInfo() {
        // Delegates on each call, so after release it returns the superclass null.
        return businessConfig != null ? businessConfig.getViewInfo() : super.getViewInfo();
    }

    @Override
    public boolean isCustomized() {
        // True for both base and business styles, as long as a real theme id was applied.
        return styleId != UNSET_VALUE;
    }

    @Override
    public int getPrimaryColor() {
        return primaryColor != UNSET_VALUE ? primaryColor : super.getPrimaryColor();
    }

    @Override
    public int getStatusArrowColor() {
        return this.statusArrowColor != UNSET_VALUE ? this.statusArrowColor : super.getStatusArrowColor();
    }

    @Override
    public int getStatusTitleColor() {
        return this.statusTitleColor != UNSET_VALUE ? this.statusTitleColor : super.getStatusTitleColor();
    }

    @Override
    public Drawable getStatusBackgroundDrawable() {
        // Builds the drawable only when there is no cached one or the cached one was collected.
        // Only a drawable resolved from the entry is cached. The superclass fallback is a new
        // ColorDrawable on every call and is never cached.
        if (statusBackgroundRef == null || statusBackgroundRef.get() == null) {
            Drawable drawable = null;
            if (statusBackgroundEntry != null) {
                if ((drawable = resolveDrawable(statusBackgroundEntry)) != null)
                    statusBackgroundRef = new WeakReference<>(drawable);
            }
            if (drawable == null)
                drawable = super.getStatusBackgroundDrawable();
            return drawable;
        }
        return statusBackgroundRef.get();
    }

    @Override
    public int getFrameColor() {
        return this.frameColor != UNSET_VALUE ? this.frameColor : super.getFrameColor();
    }

    @Override
    public int getCursorColor() {
        // An unset cursor color falls back to the superclass, which returns the shared
        // primaryColor field, not a separate cursor resource.
        return this.cursorColor != UNSET_VALUE ? this.cursorColor : super.getCursorColor();
    }

    @Override
    public int getTextColor() {
        return this.textColor != UNSET_VALUE ? this.textColor : super.getTextColor();
    }

    @Override
    public int getActiveButtonColor() {
        return this.activeButtonColor != UNSET_VALUE ? this.activeButtonColor : super.getActiveButtonColor();
    }

    @Override
    public int getNormalButtonColor() {
        return this.normalButtonColor != UNSET_VALUE ? this.normalButtonColor : super.getNormalButtonColor();
    }

    @Override
    public int getBanButtonColor() {
        return this.banButtonColor != UNSET_VALUE ? this.banButtonColor : super.getBanButtonColor();
    }

    @Override
    public Drawable getButtonDrawable() {
        // Only a business style sets this entry. Otherwise the result is the superclass null.
        if (buttonDrawableRef == null || buttonDrawableRef.get() == null) {
            Drawable drawable = null;
            if (buttonDrawableEntry != null) {
                if ((drawable = resolveDrawable(buttonDrawableEntry)) != null)
                    buttonDrawableRef = new WeakReference<>(drawable);
            }
            if (drawable == null)
                drawable = super.getButtonDrawable();
            return drawable;
        }
        return buttonDrawableRef.get();
    }

    @Override
    public Drawable getContainerBackgroundDrawable() {
        // Only a base style sets this entry. Under a business style this returns null.
        if (containerBackgroundRef == null || containerBackgroundRef.get() == null) {
            Drawable drawable = null;
            if (containerBackgroundEntry != null) {
                if ((drawable = resolveDrawable(containerBackgroundEntry)) != null)
                    containerBackgroundRef = new WeakReference<>(drawable);
            }
            if (drawable == null)
                drawable = super.getContainerBackgroundDrawable();
            return drawable;
        }
        return containerBackgroundRef.get();
    }

    @Override
    public Drawable getDialogBackgroundDrawable() {
        // Same as the container background: the entry is read only from a base style.
        if (dialogBackgroundRef == null || dialogBackgroundRef.get() == null) {
            Drawable drawable = null;
            if (dialogBackgroundEntry != null) {
                if ((drawable = resolveDrawable(dialogBackgroundEntry)) != null)
                    dialogBackgroundRef = new WeakReference<>(drawable);
            }
            if (drawable == null)
                drawable = super.getDialogBackgroundDrawable();
            return drawable;
        }
        return dialogBackgroundRef.get();
    }

    @Override
    public Drawable getSlideProgressDrawable() {
        // The four slide drawables below come only from a base style and follow the same weak
        // caching.
        if (slideProgressRef == null || slideProgressRef.get() == null) {
            Drawable drawable = null;
            if (slideProgressEntry != null) {
                if ((drawable = resolveDrawable(slideProgressEntry)) != null)
                    slideProgressRef = new WeakReference<>(drawable);
            }
            if (drawable == null)
                drawable = super.getSlideProgressDrawable();
            return drawable;
        }
        return slideProgressRef.get();
    }

    @Override
    public Drawable getSlideKeyDrawable() {
        if (slideKeyRef == null || slideKeyRef.get() == null) {
            Drawable drawable = null;
            if (slideKeyEntry != null) {
                if ((drawable = resolveDrawable(slideKeyEntry)) != null)
                    slideKeyRef = new WeakReference<>(drawable);
            }
            if (drawable == null)
                drawable = super.getSlideKeyDrawable();
            return drawable;
        }
        return slideKeyRef.get();
    }

    @Override
    public Drawable getSlideSuccessDrawable() {
        if (slideSuccessRef == null || slideSuccessRef.get() == null) {
            Drawable drawable = null;
            if (slideSuccessEntry != null) {
                if ((drawable = resolveDrawable(slideSuccessEntry)) != null)
                    slideSuccessRef = new WeakReference<>(drawable);
            }
            if (drawable == null)
                drawable = super.getSlideSuccessDrawable();
            return drawable;
        }
        return slideSuccessRef.get();
    }

    @Override
    public Drawable getSlideFailedDrawable() {
        if (slideFailedRef == null || slideFailedRef.get() == null) {
            Drawable drawable = null;
            if (slideFailedEntry != null) {
                if ((drawable = resolveDrawable(slideFailedEntry)) != null)
                    slideFailedRef = new WeakReference<>(drawable);
            }
            if (drawable == null)
                drawable = super.getSlideFailedDrawable();
            return drawable;
        }
        return slideFailedRef.get();
    }

    @Override
    public String getSlideDialogTitle() {
        // getString leaves this null when the base style lacks the attribute, and a business style
        // never reads it. Either way the superclass null is returned.
        return slideDialogTitle == null ? super.getSlideDialogTitle() : slideDialogTitle;
    }

    /**
     * Clears the business config and the entries and caches for the status, button, container,
     * dialog and slide progress drawables, so those getters return the superclass values. Colors,
     * texts, the style id and the other slide entries are kept.
     */
    public void release() {
        businessConfig = null;

        statusBackgroundEntry = null;
        statusBackgroundRef = null;

        buttonDrawableEntry = null;
        buttonDrawableRef = null;

        containerBackgroundEntry = null;
        containerBackgroundRef = null;

        dialogBackgroundEntry = null;
        dialogBackgroundRef = null;

        slideProgressEntry = null;
        slideProgressRef = null;
    }

    /**
     * Both fields start unset. readDrawableEntry fills at most one of them, and resolveDrawable
     * prefers resId.
     */
    private static class DrawableEntry {
        int resId;
        int color;

        DrawableEntry() {
            resId = UNSET_VALUE;
            color = UNSET_VALUE;
        }
    }


}
