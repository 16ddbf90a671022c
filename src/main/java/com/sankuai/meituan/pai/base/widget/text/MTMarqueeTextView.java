/*
 * A support-library TextView whose isFocused override always returns true, so marquee-ellipsized
 * text keeps animating even when the view holds no real input focus. The constructors only
 * delegate to the superclass, so all styling comes from the attributes and styles supplied.
 */
package com.sankuai.meituan.pai.base.widget.text;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class MTMarqueeTextView extends AppCompatTextView {
    public MTMarqueeTextView(Context context) {
        super(context);
    }

    public MTMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MTMarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MTMarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
    }

    // Always report focus so the marquee keeps scrolling
    @Override
    public boolean isFocused() {
        return true;
    }

}
