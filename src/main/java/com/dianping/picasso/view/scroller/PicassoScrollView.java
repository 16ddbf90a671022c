/*
 * Makes the bounce container wrap a CustomizedScrollView by returning a new one from setInnerView
 * for the given context.
 */
package com.dianping.picasso.view.scroller;

import android.content.Context;

import com.dianping.picassocontroller.widget.BaseBounceView;

public class PicassoScrollView extends BaseBounceView<CustomizedScrollView> {

    public PicassoScrollView(Context context) {
        super(context);
    }

    @Override
    public CustomizedScrollView setInnerView(Context context) {
        return new CustomizedScrollView(context);
    }
}
