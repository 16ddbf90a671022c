package com.meituan.android.yoda;

import com.meituan.android.yoda.config.ui.IBusinessUIConfig;

/**
 * What the caller sets of the verification pages: the theme, the title, and a text shown to the
 * user when the page opens.
 */
public class YodaUIConfig implements IBusinessUIConfig {
    private int themeId = -1;
    private String title;
    private String toastText;

    public static YodaUIConfig getInstance() {
        return new YodaUIConfig();
    }

    public YodaUIConfig setThemeId(int themeId) {
        this.themeId = themeId;
        return this;
    }

    public YodaUIConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    public YodaUIConfig setToastText(String toastText) {
        this.toastText = toastText;
        return this;
    }

    @Override
    public int getUiMode() {
        return 1;
    }

    @Override
    public int getThemeId() {
        return themeId;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * The toast text, shown once when the verification page opens.
     */
    @Override
    public String getSubtitle() {
        return toastText;
    }

    @Override
    public ViewInfo getViewInfo() {
        return null;
    }
}
