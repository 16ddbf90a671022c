// Stand-in for the Picasso controller's navigation bar (an engine host's widget): a plain bar
// that shows or hides.
package com.dianping.picassocontroller.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class BaseNavBar extends FrameLayout implements INavBar {

    public BaseNavBar(Context context) {
        super(context);
        setMinimumHeight((int) (48 * context.getResources().getDisplayMetrics().density));
        setBackgroundColor(0xFFFFFFFF);
    }

    @Override
    public void setHidden(boolean hidden) {
        setVisibility(hidden ? View.GONE : View.VISIBLE);
    }
}
