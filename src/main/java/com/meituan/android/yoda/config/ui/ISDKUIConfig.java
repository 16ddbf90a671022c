/*
 * Defines the full set of UI values the SDK reads: colors for the status bar, frames, text, cursor
 * and buttons, drawables for containers, dialogs and the slider, plus texts and a JSON page
 * config. DefaultSDKUIConfig supplies the built-in values, and UIConfigTransformer subclasses it
 * to overlay values read from a business theme. Int color fields use UNSET_VALUE to mean that
 * nothing has been read yet.
 */
package com.meituan.android.yoda.config.ui;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.util.Utils;

public interface ISDKUIConfig extends IBusinessUIConfig {

    /**
     * Sentinel for an int field holding no value. Any getter that finds a field equal to it
     * resolves the value from somewhere else.
     */
    int UNSET_VALUE = -1;

    /**
     * DefaultSDKUIConfig returns true. UIConfigTransformer returns false once the applied theme
     * was classified as a business style.
     */
    boolean isEnabled();

    /**
     * UIConfigTransformer reports true whenever a theme id other than UNSET_VALUE was applied.
     */
    boolean isCustomized();

    int getPrimaryColor();

    //<!-- 标题栏配置 -->
    int getStatusArrowColor();

    int getStatusTitleColor();

    Drawable getStatusBackgroundDrawable();

    int getFrameColor();

    int getCursorColor();

    int getTextColor();

    int getActiveButtonColor();

    int getNormalButtonColor();

    int getBanButtonColor();

    Drawable getButtonDrawable();

    Drawable getContainerBackgroundDrawable();

    Drawable getDialogBackgroundDrawable();


    //<!-- 滑块配置 -->
    Drawable getSlideProgressDrawable();

    Drawable getSlideKeyDrawable();

    Drawable getSlideSuccessDrawable();

    Drawable getSlideFailedDrawable();

    String getSlideDialogTitle();

    //<!-- 九宫格弹窗配置 -->
    Drawable getDividerDrawable();

    Drawable getCloseDrawable();

    /**
     * The face page's settings (colours, titles, FAQ entry) as JSON; null for none.
     */
    org.json.JSONObject getUIConfig();


    /**
     * The built-in config. Each color is read from an SDK color resource on first request and
     * cached in its field. Most drawables and texts are null, and the title is an empty string.
     * The status background is the one drawable built from a color resource.
     */
    class DefaultSDKUIConfig implements ISDKUIConfig {

        /**
         * All colors start unset and are filled lazily by the getters below. A subclass may
         * overwrite a field first, and its value then wins.
         */
        protected int primaryColor = UNSET_VALUE;
        protected int statusArrowColor = UNSET_VALUE;
        protected int statusTitleColor = UNSET_VALUE;
        protected int frameColor = UNSET_VALUE;
        protected int cursorColor = UNSET_VALUE;
        protected int textColor = UNSET_VALUE;
        protected int activeButtonColor = UNSET_VALUE;
        protected int normalButtonColor = UNSET_VALUE;
        protected int banButtonColor = UNSET_VALUE;

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public int getUiMode() {
            return 1;
        }

        @Override
        public boolean isCustomized() {
            return false;
        }

        @Override
        public int getThemeId() {
            return R.style.YodaThemeBase;
        }

        @Override
        public String getTitle() {
            // Empty rather than null, so a caller that falls back here always gets a string. The
            // subtitle falls back to null instead.
            return "";
        }

        @Override
        public String getSubtitle() {
            return null;
        }

        @Override
        public ViewInfo getViewInfo() {
            return null;
        }

        @Override
        public int getPrimaryColor() {
            // On the first call the field is UNSET_VALUE, so the resource is read through
            // Utils.getColorSafe and stored. Every later call returns the stored value without
            // touching resources.
            return primaryColor != UNSET_VALUE ? primaryColor :
                    (primaryColor = Utils.getColorSafe(R.color.yoda_colorPrimary));
        }

        @Override
        public int getStatusArrowColor() {
            return statusArrowColor != UNSET_VALUE ? statusArrowColor
                    : (statusArrowColor = Utils.getColorSafe(R.color.yoda_default_status_arrow_color));
        }

        @Override
        public int getStatusTitleColor() {
            return statusTitleColor != UNSET_VALUE ? statusTitleColor
                    : (statusTitleColor = Utils.getColorSafe(R.color.yoda_default_status_title_color));
        }

        @Override
        public Drawable getStatusBackgroundDrawable() {
            // Not cached: every call builds a new ColorDrawable from the resource color.
            return new ColorDrawable(Utils.getColorSafe(R.color.yoda_default_status_background_color));
        }

        @Override
        public int getFrameColor() {
            return frameColor != UNSET_VALUE ? frameColor : (frameColor = Utils.getColorSafe(R.color.yoda_default_frame_color));
        }

        @Override
        public int getCursorColor() {
            // Reads and fills primaryColor, not cursorColor, so the default cursor color equals
            // the primary color. Calling this first also fills primaryColor for getPrimaryColor.
            return primaryColor != UNSET_VALUE ? primaryColor : (primaryColor = Utils.getColorSafe(R.color.yoda_colorPrimary));
        }

        @Override
        public int getTextColor() {
            return textColor != UNSET_VALUE ? textColor : (textColor = Utils.getColorSafe(R.color.yoda_default_text_color));
        }

        @Override
        public int getActiveButtonColor() {
            return activeButtonColor != UNSET_VALUE ? activeButtonColor : (activeButtonColor = Utils.getColorSafe(R.color.yoda_default_btn_background_active_color));
        }

        @Override
        public int getNormalButtonColor() {
            return normalButtonColor != UNSET_VALUE ? normalButtonColor : (normalButtonColor = Utils.getColorSafe(R.color.yoda_default_btn_background_normal_color));
        }

        @Override
        public int getBanButtonColor() {
            return banButtonColor != UNSET_VALUE ? banButtonColor : (banButtonColor = Utils.getColorSafe(R.color.yoda_default_btn_background_ban_color));
        }

        /**
         * Null means the built-in config has no drawable of this kind. The transformer returns
         * this null when its own entry yields nothing.
         */
        @Override
        public Drawable getButtonDrawable() {
            return null;
        }

        @Override
        public Drawable getContainerBackgroundDrawable() {
            return null;
        }

        @Override
        public Drawable getDialogBackgroundDrawable() {
            return null;
        }

        @Override
        public Drawable getSlideProgressDrawable() {
            return null;
        }

        @Override
        public Drawable getSlideKeyDrawable() {
            return null;
        }

        @Override
        public Drawable getSlideSuccessDrawable() {
            return null;
        }

        @Override
        public Drawable getSlideFailedDrawable() {
            return null;
        }

        @Override
        public String getSlideDialogTitle() {
            return null;
        }

        @Override
        public Drawable getDividerDrawable() {
            return null;
        }

        @Override
        public Drawable getCloseDrawable() {
            return null;
        }

        @Override
        public org.json.JSONObject getUIConfig() {
            return null;
        }
    }
}
