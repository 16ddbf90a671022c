/*
 * A ScrollView whose height is capped at 68% of the screen height, so that long content scrolls
 * instead of growing past that size. For example, on a 2000 px screen the cap is 1360, and a
 * height spec of 1800 is measured as 1360 with the same mode.
 */
package com.meituan.qcs.r.dart_exception_hint.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.meituan.qcs.r.dart_exception_hint.utils.CommonUtils;

/**
 * @description: 限制高度的ScrollView，测量高度最高不能超过{@link #maxHeight}
 */
public class QcsInflateAreaLayout extends ScrollView {

    /**
     * Static, so all instances share one value, and each construction computes it again.
     */
    private static int maxHeight;

    public QcsInflateAreaLayout(@NonNull Context context) {
        this(context, null);
    }

    public QcsInflateAreaLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QcsInflateAreaLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateMaxHeight();
    }

    private void updateMaxHeight() {
        maxHeight = (int) (CommonUtils.getScreenHeight(getContext()) * 0.68);
        setScrollBarStyle(LAYOUT_DIRECTION_LTR);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        final int height = MeasureSpec.getSize(heightMeasureSpec);
        final int mode = MeasureSpec.getMode(heightMeasureSpec);
        // Keeps the original mode and lowers only the size, so a smaller size from the parent is
        // left unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height > maxHeight ? maxHeight : height, mode));
    }

}
