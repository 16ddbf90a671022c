package com.dianping.titans.ui;

import android.graphics.Bitmap;
import android.view.View;

import org.json.JSONObject;

/**
 * The title bar of a web page, as pages change it from the bridge.
 */
public interface ITitleBar {

    void setRLButton(String text, String icon, boolean disable, View.OnClickListener clickListener);

    void setLRButton(String text, String icon, boolean disable, View.OnClickListener clickListener);

    void setLLButton(String text, String icon, boolean disable, View.OnClickListener clickListener);

    void setRRButton(String text, String icon, boolean disable, View.OnClickListener clickListener);

    void setLLButton(Bitmap image, View.OnClickListener clickListener);

    void setLRButton(Bitmap image, View.OnClickListener clickListener);

    void setRLButton(Bitmap image, View.OnClickListener clickListener);

    void setRRButton(Bitmap image, View.OnClickListener clickListener);

    void hideButtons();

    /**
     * The page's description of the title content (its title, tabs or search box).
     */
    void setTitleContentParams(JSONObject params);

    void showProgressBar(boolean show);

    void setBackgroundColor(int color);

    /**
     * The title content when it can show an image title, else null.
     */
    ITitleContentV2 getTitleContentV2();
}
