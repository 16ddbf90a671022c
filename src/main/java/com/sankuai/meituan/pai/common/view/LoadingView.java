package com.sankuai.meituan.pai.common.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The steps of a flow in a row, one label each; the current step and those before it are
 * selected (shown as done), the later ones not.
 */
public class LoadingView extends LinearLayout {

    public LoadingView(Context context, List<String> steps) {
        super(context);
        setOrientation(HORIZONTAL);
        for (String step : steps) {
            TextView label = new TextView(context);
            label.setText(step);
            label.setGravity(Gravity.CENTER);
            label.setPadding(0, 16, 0, 16);
            addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        setStep(0);
    }

    public void setStep(int step) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView label = (TextView) getChildAt(i);
            label.setSelected(i <= step);
            label.setTextColor(i <= step ? 0xFFFF8800 : 0xFF999999);
        }
    }
}
