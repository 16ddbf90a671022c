package com.dianping.titans.ui;

import android.view.View;

/**
 * The title bar of a web page, as pages change it from the bridge.
 */
public interface ITitleBar {

    void setRLButton(String text, String icon, boolean enable, View.OnClickListener clickListener);

    void setLRButton(String text, String icon, boolean enable, View.OnClickListener clickListener);

    void hideButtons();

    void showProgressBar(boolean show);

    void setBackgroundColor(int color);
}
