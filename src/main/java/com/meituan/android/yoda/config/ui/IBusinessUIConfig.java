/*
 * Lists the UI settings a host business supplies: a UI mode, a theme style id, title texts, and an
 * optional custom view described by ViewInfo as a layout id or a ready view with its layout
 * params.
 */
package com.meituan.android.yoda.config.ui;

import android.view.View;
import android.view.ViewGroup;

public interface IBusinessUIConfig {

    int getUiMode();

    int getThemeId();

    String getTitle();

    String getSubtitle();

    ViewInfo getViewInfo();


    class ViewInfo {
        public int layoutId = -1;
        public View view;
        public ViewGroup.LayoutParams layoutParams;
    }
}
