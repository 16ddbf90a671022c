/*
 * A button that freezes its width after its first layout. It writes its current on-screen width
 * into its layout params, so later changes to its text do not resize it.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class ConstantWidthButton extends BaseButton {
    private boolean laidOut = false;

    public ConstantWidthButton(Context context) {
        super(context);
    }

    public ConstantWidthButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConstantWidthButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    final void fixWidth() {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Only the params object changes and no layout is requested here, so the fixed width takes
        // effect at the next layout pass.
        params.width = getWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The flag limits this to the first layout of the instance; it is never reset, even across
        // detach and reattach.
        if (!laidOut) {
            laidOut = true;
            // Posted so the layout params are changed after the current layout pass rather than
            // during it.
            post(() -> {
                fixWidth();
            });
        }
    }
}
