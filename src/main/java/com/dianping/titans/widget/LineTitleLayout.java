package com.dianping.titans.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A title bar laid out in one line, as an app's OnInflateTitleBarListener builds it.
 */
public class LineTitleLayout extends LinearLayout {

    public LineTitleLayout(Context context) {
        super(context);
    }
}
