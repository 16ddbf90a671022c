/*
 * Mutable holder of title bar and page look settings: drawable and layout resource ids, two color
 * values, padding, title width, text size, navigation height, an optional background drawable and
 * an optional custom BaseTitleBar. The constructor fills every resource id from the library's R
 * and both colors from hex strings. Setters store values without checking them, and getters return
 * them unchanged.
 */
package com.dianping.titans.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.dianping.titans.widget.BaseTitleBar;
import com.sankuai.meituan.android.knb.R;

public class TitansUIManager {

    /**
     * The icon fields hold drawable resource ids; zero or any other int set later is stored as
     * given.
     */
    private int backIcon;
    private int shareIcon;
    private int searchIcon;
    private int backTextIcon;
    private int closeIcon;
    /**
     * Null until setBackgroundDrawable is called; the constructor gives it no default.
     */
    private Drawable backgroundDrawable;
    private int progressBackground;
    private int errorLayout;

    private int searchBoxIcon;

    /**
     * These hold packed color ints as Color.parseColor returns them, not resource ids.
     */
    private int textColor;
    private int backgroundColor;

    /**
     * The size and padding fields start at -1. The class never reads that value itself, so any
     * meaning it has lies with the callers of the getters.
     */
    private int maxTitleWidth;

    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    private int titleTextSize;
    private int navigationHeight;

    private int shadowDrawable;

    /**
     * Null until setTitleBar is called; the manager only stores the reference and never calls into
     * the bar.
     */
    private BaseTitleBar titleBar;

    public TitansUIManager() {
        this.backIcon = R.drawable.ic_web_back;
        this.shareIcon = R.drawable.icon_web_share;
        this.searchIcon = R.drawable.ic_web_search;
        this.backTextIcon = R.drawable.ic_web_back_text;
        this.closeIcon = R.drawable.ic_web_close;
        this.progressBackground = R.drawable.webview_progress_bg;
        this.errorLayout = R.layout.titans_error_item;
        this.searchBoxIcon = R.drawable.search_box_icon;
        this.textColor = Color.parseColor("#999999");
        this.backgroundColor = Color.parseColor("#f0f0f0");
        // A getter returning -1 means the default is still in place, unless -1 was set explicitly.
        this.maxTitleWidth = -1;
        this.paddingLeft = -1;
        this.paddingTop = -1;
        this.paddingRight = -1;
        this.paddingBottom = -1;
        this.titleTextSize = -1;
        this.navigationHeight = -1;
        this.shadowDrawable = R.drawable.titans_title_shadow;
    }

    public int getBackIcon() {
        return backIcon;
    }

    public void setBackIcon(int backIcon) {
        this.backIcon = backIcon;
    }

    /**
     * Replaces all four paddings together. There is no per-side setter, so changing one side means
     * passing the current values of the others from the getters.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    /**
     * Stores the given reference; a null argument returns it to the constructor state.
     */
    public void setBackgroundDrawable(Drawable d) {
        backgroundDrawable = d;
    }

    public void setTitleBar(BaseTitleBar bar) {
        titleBar = bar;
    }

    public int getShareIcon() {
        return shareIcon;
    }

    public void setShareIcon(int shareIcon) {
        this.shareIcon = shareIcon;
    }

    public int getSearchIcon() {
        return searchIcon;
    }

    public void setSearchIcon(int searchIcon) {
        this.searchIcon = searchIcon;
    }

    public int getBackTextIcon() {
        return backTextIcon;
    }

    public void setBackTextIcon(int backTextIcon) {
        this.backTextIcon = backTextIcon;
    }

    public int getCloseIcon() {
        return closeIcon;
    }

    public void setCloseIcon(int closeIcon) {
        this.closeIcon = closeIcon;
    }

    public int getProgressBackground() {
        return progressBackground;
    }

    public void setProgressBackground(int progressBackground) {
        this.progressBackground = progressBackground;
    }

    public int getErrorLayout() {
        return errorLayout;
    }

    public void setErrorLayout(int errorLayout) {
        this.errorLayout = errorLayout;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getSearchBoxIcon() {
        return searchBoxIcon;
    }

    public void setSearchBoxIcon(int searchBoxIcon) {
        this.searchBoxIcon = searchBoxIcon;
    }

    public int getMaxTitleWidth() {
        return maxTitleWidth;
    }

    public void setMaxTitleWidth(int maxTitleWidth) {
        this.maxTitleWidth = maxTitleWidth;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public void setTitleTextSize(int size) {
        this.titleTextSize = size;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public void setNavigationHeight(int h) {
        this.navigationHeight = h;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public void setShadowDrawable(int res) {
        this.shadowDrawable = res;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public Drawable getBackgroundDrawable() {
        return backgroundDrawable;
    }

    public int getTitleTextSize() {
        return titleTextSize;
    }

    public BaseTitleBar getTitleBar() {
        return titleBar;
    }

    public int getNavigationHeight() {
        return navigationHeight;
    }

    /**
     * Defaults to the library's title shadow drawable id; setShadowDrawable replaces it with any
     * int.
     */
    public int getShadowDrawable() {
        return shadowDrawable;
    }
}
