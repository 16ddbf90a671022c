// Stand-in for the Picasso dynamic-view engine's view (an outside SDK, a renderer): keeps the
// input it is given and draws nothing of it.
package com.dianping.picasso;

import android.content.Context;
import android.widget.FrameLayout;

public class PicassoView extends FrameLayout {
    private PicassoInput picassoInput;

    public PicassoView(Context context) {
        super(context);
    }

    public void setPicassoInput(PicassoInput picassoInput) {
        this.picassoInput = picassoInput;
    }
}
