package com.sankuai.meituan.pai.base.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A popup window over a layout: the subclass finds its views in {@link #initView}, fills them in
 * {@link #initData} and sets its listeners in {@link #initListeners}, in that order, once the
 * content is inflated; {@link #initWindow} then sets the window up (a subclass adds to it).
 */
public abstract class CommonPopupWindow {

    protected Context context;
    private final View contentView;
    private final PopupWindow popupWindow;

    public CommonPopupWindow(Context context, int layoutRes, int width, int height) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(layoutRes, null, false);
        popupWindow = new PopupWindow(contentView, width, height, true);
        initView();
        initData();
        initListeners();
        initWindow();
    }

    protected abstract void initView();

    protected void initData() {
    }

    protected void initListeners() {
    }

    protected void initWindow() {
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    }

    public View getContentView() {
        return contentView;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }
}
