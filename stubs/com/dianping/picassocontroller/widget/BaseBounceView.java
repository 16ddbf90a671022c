// Stand-in for the Picasso controller's bounce container, a widget of the dynamic-view engine (a host):
// it holds, filling it, the inner view that its subclass makes; the engine's over-scroll bounce is not
// in the code.
package com.dianping.picassocontroller.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public abstract class BaseBounceView<T extends View> extends FrameLayout {

    public BaseBounceView(Context context) {
        super(context);
        addView(setInnerView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public abstract T setInnerView(Context context);
}
